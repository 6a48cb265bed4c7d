package com.calmevio.qeon.packet;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * IQ with <query xmlns="jabber:iq:game">. The query carries request_status and the jid whose games
 * are asked for; each <item> is one game. now_playing is written only when true.
 */
public class QeonGameStanza extends IQ {

    private String requestStatus;
    private String jid;
    private ArrayList<Item> listGames = new ArrayList<>();

    public QeonGameStanza() {
        super("query", "jabber:iq:game");
    }

    public QeonGameStanza(IQ iq) {
        super(iq);
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public ArrayList<Item> getListGames() {
        return listGames;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("request_status", requestStatus);
        xml.optAttribute("jid", jid);
        xml.rightAngleBracket();
        synchronized (listGames) {
            for (Item item : listGames) {
                xml.append(item.toXML());
            }
        }
        return xml;
    }

    public static class Item {

        private String game_id;
        private String name;
        private String link;
        private String logo;
        private String lastPlayed; // epoch ms
        private boolean nowPlaying;

        public XmlStringBuilder toXML() {
            return new XmlStringBuilder().halfOpenElement("item").optAttribute("game_id", game_id)
                    .optAttribute("name", name).optAttribute("link", link).optAttribute("logo", logo)
                    .optAttribute("last_played", lastPlayed).optBooleanAttribute("now_playing", nowPlaying)
                    .rightAngleBracket().closeElement("item");
        }

        public String getGame_id() {
            return game_id;
        }

        public void setGame_id(String game_id) {
            this.game_id = game_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getLastPlayed() {
            return lastPlayed;
        }

        public void setLastPlayed(String lastPlayed) {
            this.lastPlayed = lastPlayed;
        }

        public boolean isNowPlaying() {
            return nowPlaying;
        }

        public void setNowPlaying(boolean nowPlaying) {
            this.nowPlaying = nowPlaying;
        }
    }
}
