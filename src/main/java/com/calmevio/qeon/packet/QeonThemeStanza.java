/*
 * Builds the child element of a Smack IQ in the jabber:iq:themes namespace. The element is a query
 * element with no attributes that holds one empty item element per theme in listItem. Each Item
 * writes its non-null fields as attributes through its own toXML. The stanza appends those
 * fragments in list order.
 */
package com.calmevio.qeon.packet;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class QeonThemeStanza extends IQ {

    private ArrayList<Item> listItem = new ArrayList<>();

    public QeonThemeStanza() {
        super("query", "jabber:iq:themes");
    }

    public QeonThemeStanza(IQ iq) {
        super(iq);
    }

    /**
     * Ends the opening query tag at once because no attributes are written. An empty list yields
     * an empty query element, and Smack adds the closing tag.
     */
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

        xml.rightAngleBracket();

        // setListItem can replace this list with null, and synchronizing on a null reference
        // throws NullPointerException.
        synchronized (listItem) {

            for (Item bg : listItem) {
                xml.append(bg.toXML());
            }
            return xml;
        }
    }

    public ArrayList<Item> getListItem() {
        return listItem;
    }


    public void setListItem(ArrayList<Item> listItem) {
        this.listItem = listItem;
    }


    public static class Item {

        private String name; // theme name
        private String theme_id; // theme id
        private String thumbnail;
        private String order;
        private Boolean is_local;
        private String theme_description;
        private String theme_version;


        /**
         * Writes theme_id under the attribute name themes_id, and writes theme_description and
         * theme_version as description and version.
         */
        public XmlStringBuilder toXML() {

            XmlStringBuilder buf = new XmlStringBuilder();

            buf.halfOpenElement("item").optAttribute("name", name).optAttribute("themes_id", theme_id).optAttribute("thumbnail", thumbnail)
                    .optAttribute("order", order).optAttribute("description", theme_description)
                    .optAttribute("version", theme_version);

            // is_local is a Boolean that optBooleanAttribute unboxes to boolean; the null check
            // keeps a null value from throwing during unboxing.
            if (is_local != null) buf.optBooleanAttribute("is_local", is_local);

            buf.rightAngleBracket();

            buf.closeElement("item");

            return buf;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTheme_id() {
            return theme_id;
        }

        public void setTheme_id(String theme_id) {
            this.theme_id = theme_id;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public Boolean isIs_local() {
            return is_local;
        }

        public void setIs_local(Boolean is_local) {
            this.is_local = is_local;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public String getTheme_description() {
            return theme_description;
        }

        public void setTheme_description(String theme_description) {
            this.theme_description = theme_description;
        }

        public String getTheme_version() {
            return theme_version;
        }

        public void setTheme_version(String theme_version) {
            this.theme_version = theme_version;
        }
    }
}
