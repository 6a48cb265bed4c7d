package com.calmevio.qeon.packet;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * IQ with <query xmlns="jabber:iq:news">. A request pages with category_id, last_date and
 * last_created_date; the answer holds one <item> per article. Items are equal when their
 * article_id is, so a page that repeats an article adds nothing to a set.
 */
public class QeonNewsStanza extends IQ {

    private String category_id;
    private String last_date;
    private String last_created_date;
    private ArrayList<Item> listItem = new ArrayList<>();

    public QeonNewsStanza() {
        super("query", "jabber:iq:news");
    }

    public QeonNewsStanza(IQ iq) {
        super(iq);
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setLast_date(String last_date) {
        this.last_date = last_date;
    }

    public void setLast_created_date(String last_created_date) {
        this.last_created_date = last_created_date;
    }

    public ArrayList<Item> getListItem() {
        return listItem;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("category_id", category_id);
        xml.optAttribute("last_date", last_date);
        xml.optAttribute("last_created_date", last_created_date);
        xml.rightAngleBracket();
        synchronized (listItem) {
            for (Item item : listItem) {
                xml.append(item.toXML());
            }
        }
        return xml;
    }

    public static class Item {

        private boolean is_featured;
        private String article_id;
        private String article_type_id;
        private String article_type_name;
        private String category_id;
        private String category_name;
        private String date; // epoch s
        private String created_date;
        private String image_featured;
        private String image_thumb;
        private String short_desc;
        private String title;

        public XmlStringBuilder toXML() {
            return new XmlStringBuilder().halfOpenElement("item").optAttribute("article_id", article_id)
                    .optAttribute("article_type_id", article_type_id).optAttribute("article_type_name", article_type_name)
                    .optAttribute("category_id", category_id).optAttribute("category_name", category_name)
                    .optAttribute("date", date).optAttribute("created_date", created_date)
                    .optAttribute("image_featured", image_featured).optAttribute("image_thumb", image_thumb)
                    .optAttribute("short_desc", short_desc).optAttribute("title", title)
                    .optBooleanAttribute("is_featured", is_featured).rightAngleBracket().closeElement("item");
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Item)) return false;
            String other = ((Item) o).article_id;
            return article_id == null ? other == null : article_id.equals(other);
        }

        @Override
        public int hashCode() {
            return article_id == null ? 0 : article_id.hashCode();
        }

        public boolean getIs_featured() {
            return is_featured;
        }

        public void setIs_featured(boolean is_featured) {
            this.is_featured = is_featured;
        }

        public String getArticle_id() {
            return article_id;
        }

        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }

        public String getArticle_type_id() {
            return article_type_id;
        }

        public void setArticle_type_id(String article_type_id) {
            this.article_type_id = article_type_id;
        }

        public String getArticle_type_name() {
            return article_type_name;
        }

        public void setArticle_type_name(String article_type_name) {
            this.article_type_name = article_type_name;
        }

        public String getCategory_id() {
            return category_id;
        }

        public void setCategory_id(String category_id) {
            this.category_id = category_id;
        }

        public String getCategory_name() {
            return category_name;
        }

        public void setCategory_name(String category_name) {
            this.category_name = category_name;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getCreated_date() {
            return created_date;
        }

        public void setCreated_date(String created_date) {
            this.created_date = created_date;
        }

        public String getImage_featured() {
            return image_featured;
        }

        public void setImage_featured(String image_featured) {
            this.image_featured = image_featured;
        }

        public String getImage_thumb() {
            return image_thumb;
        }

        public void setImage_thumb(String image_thumb) {
            this.image_thumb = image_thumb;
        }

        public String getShort_desc() {
            return short_desc;
        }

        public void setShort_desc(String short_desc) {
            this.short_desc = short_desc;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
