/*
 * Phone entries carry a type label and a private flag. The class also converts to and from flat
 * string lists in which a "$"-prefixed entry separates private numbers from public ones.
 */
package com.valrabex.chat.alpha.model;

import java.util.ArrayList;

public class PhoneData extends BaseData {

    private static final long serialVersionUID = -5954654350059469146L;

    public enum Type {

        /**
         * Each constant carries a display label, which toString returns and matchType compares
         * against.
         */
        MOBILE("Mobile"), HOME("Home"), FAX("Fax"), WORK("Work"), OTHER("Other");

        private String value;

        private Type(String val) {
            this.value = val;
        }

        public String toString() {
            return this.value;
        }
    }

    private Type type = Type.MOBILE;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }


    /**
     * The first loop stops at the marker, and the extra i++ skips it so the second loop resumes
     * just after it. For ["111", "$", "222"] the result is 111 private and 222 public. With no
     * marker everything is private, and a null list gives an empty result. Later "$" entries are
     * kept as public numbers.
     */
    public static ArrayList<PhoneData> getDataFromItemArray(ArrayList<String> dataArray, Type targetType) {
        ArrayList<PhoneData> phone = new ArrayList<PhoneData>();

        // entries before the "$" marker are private, the ones after it are public
        int i = 0;
        for (; dataArray != null && i < dataArray.size(); i++) {
            if (dataArray.get(i).startsWith("$")) {
                i++;
                break;
            }

            PhoneData data = new PhoneData();
            data.setType(targetType);
            data.setPrivateData(true);
            data.setData(dataArray.get(i));
            phone.add(data);
        }

        for (; dataArray != null && i < dataArray.size(); i++) {
            PhoneData data = new PhoneData();
            data.setType(targetType);
            data.setPrivateData(false);
            data.setData(dataArray.get(i));
            phone.add(data);
        }

        return phone;
    }

    /**
     * Keeps, in list order, the data of the given type whose private flag equals privates. No "$"
     * marker is added.
     */
    public static ArrayList<String> getItemArrayFromData(ArrayList<PhoneData> dataArray, Type targetType, boolean privates) {
        ArrayList<String> phone = new ArrayList<String>();

        if (dataArray != null) {
            for (PhoneData phoneData : dataArray) {
                if (phoneData.isPrivateData() == privates && phoneData.getType() == targetType) {
                    phone.add(phoneData.getData());
                }
            }
        }
        return phone;
    }

    /**
     * Matches against the labels without regard to case: "work" gives WORK, and any unknown text
     * gives OTHER. type must not be null.
     */
    public static Type matchType(String type) {
        return ((type.toLowerCase().equals((Type.HOME.toString().toLowerCase()))) ? Type.HOME
               : ((type.toLowerCase().equals((Type.MOBILE.toString().toLowerCase()))) ? Type.MOBILE
                  : (type.toLowerCase().equals((Type.FAX.toString().toLowerCase())) ? Type.FAX
                     : (type.toLowerCase().equals((Type.WORK.toString().toLowerCase())) ? Type.WORK : Type.OTHER))));
    }
}
