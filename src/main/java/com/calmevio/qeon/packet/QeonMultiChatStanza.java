package com.calmevio.qeon.packet;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * IQ with <query xmlns="jabber:iq:multichat">: request_status and one <item> per group chat room,
 * each holding one <participant> per member.
 */
public class QeonMultiChatStanza extends IQ {

    private String request_status;
    private ArrayList<Item> items = new ArrayList<>();

    public QeonMultiChatStanza() {
        super("query", "jabber:iq:multichat");
    }

    public QeonMultiChatStanza(IQ iq) {
        super(iq);
    }

    public String getRequest_status() {
        return request_status;
    }

    public void setRequest_status(String request_status) {
        this.request_status = request_status;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("request_status", request_status);
        xml.rightAngleBracket();
        synchronized (items) {
            for (Item item : items) {
                xml.append(item.toXML());
            }
        }
        return xml;
    }

    public static class Item {

        private String jid;
        private String name;
        private String created_date; // epoch ms
        private String image;
        private ArrayList<Participant> participants = new ArrayList<>();

        public XmlStringBuilder toXML() {
            XmlStringBuilder buf = new XmlStringBuilder();
            buf.halfOpenElement("item").optAttribute("jid", jid).optAttribute("name", name)
                    .optAttribute("created_date", created_date).optAttribute("image", image).rightAngleBracket();
            for (Participant participant : participants) {
                buf.append(participant.toXML());
            }
            return buf.closeElement("item");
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

        public String getCreated_date() {
            return created_date;
        }

        public void setCreated_date(String created_date) {
            this.created_date = created_date;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public ArrayList<Participant> getParticipants() {
            return participants;
        }

        public static class Participant {

            private String room_jid;
            private String participant_jid;
            private String qeon_id;
            private String photo;
            private Boolean owner;

            public XmlStringBuilder toXML() {
                XmlStringBuilder buf = new XmlStringBuilder();
                buf.halfOpenElement("participant").optAttribute("room_jid", room_jid)
                        .optAttribute("participant_jid", participant_jid).optAttribute("qeon_id", qeon_id)
                        .optAttribute("photo", photo);
                if (owner != null) buf.attribute("owner", owner.toString());
                return buf.rightAngleBracket().closeElement("participant");
            }

            public String getRoom_jid() {
                return room_jid;
            }

            public void setRoom_jid(String room_jid) {
                this.room_jid = room_jid;
            }

            public String getParticipant_jid() {
                return participant_jid;
            }

            public void setParticipant_jid(String participant_jid) {
                this.participant_jid = participant_jid;
            }

            public String getQeon_id() {
                return qeon_id;
            }

            public void setQeon_id(String qeon_id) {
                this.qeon_id = qeon_id;
            }

            public String getPhoto() {
                return photo;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public Boolean getOwner() {
                return owner;
            }

            public void setOwner(Boolean owner) {
                this.owner = owner;
            }
        }
    }
}
