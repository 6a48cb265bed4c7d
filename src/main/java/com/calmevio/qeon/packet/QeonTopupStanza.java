/*
 * Builds the child element of a Smack IQ in the jabber:iq:topup namespace. Scalar top-up fields
 * become optional attributes on the query element. Each carrier Item becomes an item element that
 * holds its Denom entries as denom children, and an optional instruction element follows the
 * carriers. Callers set the fields and the carrier list before serialization. getListCarrier
 * returns the live list, so additions through it are serialized.
 */
package com.calmevio.qeon.packet;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class QeonTopupStanza extends IQ {

    private String method_code;
    private String phone;
    private String nominal;
    private String request_status;
    private String success;

    private String current_qash;

    private String topup_code;
    private String qash;

    private String instruction;

    /**
     * Carrier entries are written as item elements in list order. setListCarrier replaces the
     * reference, and a null list makes serialization throw when it synchronizes on it.
     */
    private ArrayList<Item> listCarrier = new ArrayList<>();

    public QeonTopupStanza() {
        super("query", "jabber:iq:topup");
    }

    public QeonTopupStanza(IQ iq) {
        super(iq);
    }


    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getInstruction() {
        return instruction;
    }

    public ArrayList<Item> getListCarrier() {
        return this.listCarrier;
    }

    public void setListCarrier(ArrayList<Item> list) {
        this.listCarrier = list;
    }


    public String getMethod_code() {
        return method_code;
    }

    public void setMethod_code(String method_code) {
        this.method_code = method_code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNominal() {
        return nominal;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public String getRequest_status() {
        return request_status;
    }

    public void setRequest_status(String request_status) {
        this.request_status = request_status;
    }

    public String getTopup_code() {
        return topup_code;
    }

    public void setTopup_code(String topup_code) {
        this.topup_code = topup_code;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getQash() {
        return qash;
    }

    public void setQash(String qash) {
        this.qash = qash;
    }

    public String getCurrent_qash() {
        return current_qash;
    }

    public void setCurrent_qash(String current_qash) {
        this.current_qash = current_qash;
    }

    /**
     * The builder starts as the half-open query tag, so all eight attributes must be written
     * before rightAngleBracket; null fields are left out. Content order is fixed: carriers come
     * first, then instruction, which optElement writes only when it is non-null.
     */
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder
            (IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("request_status", request_status);
        xml.optAttribute("topup_code", topup_code);
        xml.optAttribute("success", success);

        xml.optAttribute("qash", qash);
        xml.optAttribute("current_qash", current_qash);

        xml.optAttribute("method_code", method_code);
        xml.optAttribute("nominal", nominal);
        xml.optAttribute("phone", phone);

        xml.rightAngleBracket();

        // Holds the list's monitor during iteration, which excludes only code that synchronizes on
        // the same list.
        synchronized (listCarrier) {

            for (Item carrier : listCarrier) {
                xml.append(carrier.toXML());
            }
        }

        xml.optElement("instruction", instruction);
        return xml;
    }

    /**
     * One carrier. type, name_carrier and label_carrier become the type, name and label
     * attributes, and listDenom supplies the child denom elements. The fields are public, so they
     * can be set directly as well as through the setters.
     */
    public static class Item {

        public ArrayList<Denom> listDenom = new ArrayList<>();
        public String type;
        public String label_carrier;
        public String name_carrier;

        public ArrayList<Denom> getListDenom() {
            return listDenom;
        }

        public void setListDenom(ArrayList<Denom> ListDenom) {
            this.listDenom = ListDenom;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName_carrier() {
            return name_carrier;
        }

        public void setName_carrier(String name) {
            this.name_carrier = name;
        }

        public String getLabel_carrier() {
            return label_carrier;
        }

        public void setLabel_carrier(String label_carrier) {
            this.label_carrier = label_carrier;
        }

        public XmlStringBuilder toXML() {

            XmlStringBuilder buf = new XmlStringBuilder();
            buf.halfOpenElement("item").optAttribute("type", type)
                    .optAttribute("name", name_carrier)
                    .optAttribute("label", label_carrier)
                    .rightAngleBracket();

            // The lock is on listDenom itself, so a null list set through setListDenom makes this
            // throw NullPointerException.
            synchronized (listDenom) {

                for (Denom denom : listDenom) {

                    buf.append(denom.toXML());
                }
            }

            buf.closeElement("item");
            return buf;
        }


        /**
         * One denomination of a carrier, written by toXML as an empty denom element. nominal_denom
         * maps to the nominal attribute, nominal_qash to qash and label_denom to label, and null
         * values are omitted.
         */
        public static class Denom {
            public String nominal_denom;
            public String nominal_qash;
            public String bonus_qash;

            public String label_denom;

            public String getNominal_denom() {
                return nominal_denom;
            }

            public void setNominal_denom(String nominal_denom) {
                this.nominal_denom = nominal_denom;
            }

            public String getNominal_qash() {
                return nominal_qash;
            }

            public void setNominal_qash(String nominal_qash) {
                this.nominal_qash = nominal_qash;
            }

            public String getBonus_qash() {
                return bonus_qash;
            }

            public void setBonus_qash(String bonus_qash) {
                this.bonus_qash = bonus_qash;
            }

            public String getLabel_denom() {
                return label_denom;
            }

            public void setLabel_denom(String label_denom) {
                this.label_denom = label_denom;
            }

            public XmlStringBuilder toXML() {
                XmlStringBuilder buf = new XmlStringBuilder();
                buf.halfOpenElement("denom")
                        .optAttribute("nominal", nominal_denom)
                        .optAttribute("qash", nominal_qash)
                        .optAttribute("bonus_qash", bonus_qash)
                        .optAttribute("label", label_denom)
                        .rightAngleBracket();
                buf.closeElement("denom");
                return buf;
            }
        }
    }
}
