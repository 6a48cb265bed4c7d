package com.calmevio.qeon.packet;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * IQ with <query xmlns="jabber:iq:favourite">. The query carries request_status, the username to
 * fave or unfave, the user_id whose favourites are asked for and, in an answer, the fav_id that
 * was faved or unfaved; each <item> is one favourite (official account) board.
 */
public class QeonFavouriteStanza extends IQ {

    private String requestStatus;
    private String username;
    private String user_id;
    private String fav_id;
    private ArrayList<Item> listFave = new ArrayList<>();

    public QeonFavouriteStanza() {
        super("query", "jabber:iq:favourite");
    }

    public QeonFavouriteStanza(IQ iq) {
        super(iq);
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFav_id() {
        return fav_id;
    }

    public void setFav_id(String fav_id) {
        this.fav_id = fav_id;
    }

    public ArrayList<Item> getListFave() {
        return listFave;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("request_status", requestStatus);
        xml.optAttribute("username", username);
        xml.optAttribute("user_id", user_id);
        xml.optAttribute("fav_id", fav_id);
        xml.rightAngleBracket();
        synchronized (listFave) {
            for (Item item : listFave) {
                xml.append(item.toXML());
            }
        }
        return xml;
    }

    public static class Item {

        private String favourite_id;
        private String jid;
        private String name;
        private String description;
        private String genre;
        private Integer position;
        private Boolean follow_status;
        private String image_url;
        private String username;
        private String category;

        public XmlStringBuilder toXML() {
            XmlStringBuilder buf = new XmlStringBuilder();
            buf.halfOpenElement("item").optAttribute("favourite_id", favourite_id).optAttribute("jid", jid)
                    .optAttribute("name", name).optAttribute("description", description).optAttribute("genre", genre);
            if (position != null) buf.attribute("position", position);
            if (follow_status != null) buf.attribute("follow_status", follow_status.toString());
            return buf.optAttribute("image_url", image_url).optAttribute("username", username)
                    .optAttribute("category", category).rightAngleBracket().closeElement("item");
        }

        public String getFavourite_id() {
            return favourite_id;
        }

        public void setFavourite_id(String favourite_id) {
            this.favourite_id = favourite_id;
        }

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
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

        public String getGenre() {
            return genre;
        }

        public void setGenre(String genre) {
            this.genre = genre;
        }

        public Integer getPosition() {
            return position;
        }

        public void setPosition(Integer position) {
            this.position = position;
        }

        public Boolean getFollow_status() {
            return follow_status;
        }

        public void setFollow_status(Boolean follow_status) {
            this.follow_status = follow_status;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }
    }
}
