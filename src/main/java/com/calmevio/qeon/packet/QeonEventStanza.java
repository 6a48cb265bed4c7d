package com.calmevio.qeon.packet;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * IQ with <query xmlns="jabber:iq:event">: an optional request_status attribute and one empty
 * <item> per event, which the app shows as a pop-up.
 */
public class QeonEventStanza extends IQ {

    private String requestStatus;
    private ArrayList<Item> listItem = new ArrayList<>();

    public QeonEventStanza() {
        super("query", "jabber:iq:event");
    }

    public QeonEventStanza(IQ iq) {
        super(iq);
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public ArrayList<Item> getListItem() {
        return listItem;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("request_status", requestStatus);
        xml.rightAngleBracket();
        synchronized (listItem) {
            for (Item item : listItem) {
                xml.append(item.toXML());
            }
        }
        return xml;
    }

    public static class Item {

        private String event_id;
        private String title;
        private String content;
        private String image;
        private String type;

        public XmlStringBuilder toXML() {
            return new XmlStringBuilder().halfOpenElement("item").optAttribute("event_id", event_id)
                    .optAttribute("title", title).optAttribute("content", content)
                    .optAttribute("image", image).optAttribute("type", type)
                    .rightAngleBracket().closeElement("item");
        }

        public String getEvent_id() {
            return event_id;
        }

        public void setEvent_id(String event_id) {
            this.event_id = event_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
