package com.calmevio.qeon.packet;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * IQ with <query xmlns="jabber:iq:location">: request_status (get_province or get_city) and one
 * <item> per province or city.
 */
public class QeonLocationStanza extends IQ {

    private String requestStatus;
    private ArrayList<Item> listItem = new ArrayList<>();

    public QeonLocationStanza() {
        super("query", "jabber:iq:location");
    }

    public QeonLocationStanza(IQ iq) {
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

        private int city_id;
        private String city_name;
        private int province_id;
        private String province_name;

        public XmlStringBuilder toXML() {
            return new XmlStringBuilder().halfOpenElement("item").attribute("city_id", city_id)
                    .optAttribute("city_name", city_name).attribute("province_id", province_id)
                    .optAttribute("province_name", province_name).rightAngleBracket().closeElement("item");
        }

        public int getCity_id() {
            return city_id;
        }

        public void setCity_id(int city_id) {
            this.city_id = city_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public int getProvince_id() {
            return province_id;
        }

        public void setProvince_id(int province_id) {
            this.province_id = province_id;
        }

        public String getProvince_name() {
            return province_name;
        }

        public void setProvince_name(String province_name) {
            this.province_name = province_name;
        }
    }
}
