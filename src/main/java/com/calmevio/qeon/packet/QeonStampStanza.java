/*
 * Builds the child element of a Smack IQ in the jabber:iq:stamp namespace. The element is a query
 * element with an optional request_status attribute and one item element per collected Item. Each
 * Item serializes itself with toXML, writing its scalar fields as attributes and each stampList
 * entry as a nested detail element. Callers fill the stanza through addStampCategoryItem and
 * setRequestStatus before Smack serializes it. Serialization reads the lists at that moment, so
 * changes made through the returned lists also show up.
 */
package com.calmevio.qeon.packet;

import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class QeonStampStanza extends IQ {

    /**
     * Backing list handed out by getStampCategoryItem; its insertion order is the order in which
     * item elements appear in the XML.
     */
    private ArrayList<Item> stampCategoryItem = new ArrayList<>();
    /**
     * Written as the optional request_status attribute; when it is null the attribute is left out
     * entirely.
     */
    private String requestStatus;

    /**
     * Sets the child element name and namespace that Smack writes as the opening query tag before
     * getIQChildElementBuilder runs.
     */
    public QeonStampStanza() {
        super("query", "jabber:iq:stamp");
    }

    /**
     * Copies the base IQ fields from an existing IQ; the stamp list still starts empty and
     * requestStatus stays null.
     */
    public QeonStampStanza(IQ iq) {
        super(iq);
    }

    /**
     * The builder arrives as the half-open query tag, so request_status must be added before
     * rightAngleBracket; anything appended after that becomes element content. Smack appends the
     * closing tag after this returns. With an empty list the result is a query element carrying
     * only the optional attribute.
     */
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("request_status", this.requestStatus);
        xml.rightAngleBracket();

        // Holds the list's own monitor while iterating, which excludes only other code that also
        // synchronizes on this same list.
        synchronized (stampCategoryItem) {
            for (Item item : stampCategoryItem) {
                xml.append(item.toXML());
            }
            return xml;
        }
    }

    public void addStampCategoryItem(Item item) {
        this.stampCategoryItem.add(item);
    }

    /**
     * Returns the backing list itself rather than a copy, so additions through it are serialized
     * too.
     */
    public ArrayList<Item> getStampCategoryItem() {
        return stampCategoryItem;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    /**
     * One stamp inside an Item. Only id, name, serverURL and serverURLThumb reach the XML, through
     * the detail element in Item.toXML. localURL, localURLThumb and categoryId are never written
     * by the shown serialization.
     */
    public static class ItemDetail {

        private String id;
        private String name;
        private String localURL;
        private String serverURL;
        private String localURLThumb;
        private String serverURLThumb;
        private String categoryId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getServerURL() {
            return serverURL;
        }

        public void setServerURL(String serverURL) {
            this.serverURL = serverURL;
        }

        public String getLocalURL() {
            return localURL;
        }

        public void setLocalURL(String localURL) {
            this.localURL = localURL;
        }

        public String getServerURLThumb() {
            return serverURLThumb;
        }

        public void setServerURLThumb(String serverURLThumb) {
            this.serverURLThumb = serverURLThumb;
        }

        public String getLocalURLThumb() {
            return localURLThumb;
        }

        public void setLocalURLThumb(String localURLThumb) {
            this.localURLThumb = localURLThumb;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }
    }

    /**
     * One stamp category. toXML turns it into an item element whose attributes mirror these fields
     * and whose children come from stampList.
     */
    public static class Item {

        private String id;
        private String name;
        private String url;
        private String urlTabIcon;
        private String urlThumb;
        private String price;
        private Date promoStartDate;
        private Date promoEndDate;
        private Date createdDate;
        private Date expiredDate;
        private boolean defaultStatus = false;
        private boolean activeStatus;
        /**
         * Starts empty so that addStampList works without a prior setStampList call.
         */
        private ArrayList<ItemDetail> stampList = new ArrayList<>();
        private String description;
        /**
         * Autoboxed to Long when passed to optLongAttribute as last_update.
         */
        private long lastUpdate;
        private boolean canExpired;
        private boolean canTried;
        private boolean free;
        private boolean downloaded;
        private String device;
        private String by;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrlThumb() {
            return urlThumb;
        }

        public void setUrlThumb(String urlThumb) {
            this.urlThumb = urlThumb;
        }

        public String getUrlTabIcon() {
            return urlTabIcon;
        }

        public void setUrlTabIcon(String urlTabIcon) {
            this.urlTabIcon = urlTabIcon;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public Date getPromoStartDate() {
            return promoStartDate;
        }

        public void setPromoStartDate(Date promoStartDate) {
            this.promoStartDate = promoStartDate;
        }

        public Date getPromoEndDate() {
            return promoEndDate;
        }

        public void setPromoEndDate(Date promoEndDate) {
            this.promoEndDate = promoEndDate;
        }

        public Date getCreatedDate() {
            return createdDate;
        }

        public void setCreatedDate(Date createdDate) {
            this.createdDate = createdDate;
        }

        public Date getExpiredDate() {
            return expiredDate;
        }

        public void setExpiredDate(Date expiredDate) {
            this.expiredDate = expiredDate;
        }

        public boolean isDefaultStatus() {
            return defaultStatus;
        }

        public void setDefaultStatus(boolean defaultStatus) {
            this.defaultStatus = defaultStatus;
        }

        public boolean isActiveStatus() {
            return activeStatus;
        }

        public void setActiveStatus(boolean activeStatus) {
            this.activeStatus = activeStatus;
        }

        public long getLastUpdate() {
            return lastUpdate;
        }

        public void setLastUpdate(long lastUpdate) {
            this.lastUpdate = lastUpdate;
        }

        public boolean isCanExpired() {
            return canExpired;
        }

        public void setCanExpired(boolean canExpired) {
            this.canExpired = canExpired;
        }

        public boolean isCanTried() {
            return canTried;
        }

        public void setCanTried(boolean canTried) {
            this.canTried = canTried;
        }

        public boolean isFree() {
            return free;
        }

        public void setFree(boolean free) {
            this.free = free;
        }

        public boolean isDownloaded() {
            return downloaded;
        }

        public void setDownloaded(boolean downloaded) {
            this.downloaded = downloaded;
        }

        public ArrayList<ItemDetail> getStampList() {
            return stampList;
        }

        /**
         * Replaces the list reference, so later addStampList calls go to the new list. A null list
         * makes addStampList throw NullPointerException, while toXML skips the detail elements.
         */
        public void setStampList(ArrayList<ItemDetail> stampList) {
            this.stampList = stampList;
        }

        public void addStampList(ItemDetail stamp) {
            this.stampList.add(stamp);
        }

        /**
         * Builds a standalone fragment that the enclosing stanza appends inside its query element.
         * id goes through attribute rather than optAttribute, so it is expected to be set. The
         * other string fields are dropped when null, and the boolean flags go through
         * optBooleanAttribute.
         */
        public XmlStringBuilder toXML() {
            XmlStringBuilder buf = new XmlStringBuilder();
            buf.halfOpenElement("item")
                    .attribute("id", id)
                    .optAttribute("device", device)
                    .optAttribute("name", name)
                    .optAttribute("by",by)
                    .optAttribute("description", description)
                    .optAttribute("url", url)
                    .optAttribute("url_thumb", urlThumb)
                    .optAttribute("tab_icon", urlTabIcon)
                    .optAttribute("price", price)
                    .optBooleanAttribute("default_status", defaultStatus)
                    .optBooleanAttribute("active_status", activeStatus)
                    .optLongAttribute("last_update",lastUpdate)
                    .optBooleanAttribute("can_be_expired", canExpired)
                    .optBooleanAttribute("can_be_tried", canTried)
                    .optBooleanAttribute("is_free",free)
                    .optBooleanAttribute("is_downloaded",downloaded);

            // Dates are sent as epoch milliseconds from getTime(). The null checks are required
            // because calling getTime() on a null Date would throw.
            if (promoStartDate != null)
                buf.optLongAttribute("promo_start_date", promoStartDate.getTime());
            if (promoEndDate != null)
                buf.optLongAttribute("promo_end_date", promoEndDate.getTime());

            if (createdDate != null)
                buf.optLongAttribute("created_date", createdDate.getTime());
            if (expiredDate != null)
                buf.optLongAttribute("expired_date", expiredDate.getTime());

            // Ends the opening tag only after every attribute, including the optional dates, has
            // been written.
            buf.rightAngleBracket();

            // Each stamp becomes an empty detail element. Its four values use attribute rather
            // than optAttribute, so all four are expected to be non-null.
            if (stampList != null) {
                for (ItemDetail stamp : stampList) {
                    buf.halfOpenElement("detail")
                            .attribute("id", stamp.getId())
                            .attribute("name", stamp.getName())
                            .attribute("url", stamp.getServerURL())
                            .attribute("url_thumb", stamp.getServerURLThumb())
                            .rightAngleBracket()
                            .closeElement("detail");
                }
            }

            // Closes the item element after its detail children.
            buf.closeElement("item");
            return buf;
        }
        public String getDevice() {
            return device;
        }

        public void setDevice( String device ) {
            this.device = device;
        }
        public String getBy() {
            return by;
        }

        public void setBy( String by ) {
            this.by = by;
        }
    }

}
