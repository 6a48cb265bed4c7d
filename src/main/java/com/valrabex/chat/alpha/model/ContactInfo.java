/*
 * Holds one chat contact: the parts of its XMPP address, its names, its profile picture and cover,
 * typed lists of phone, email, website, address and custom entries, and its roster relationship
 * state. Roster item type and status are turned into a FriendType and RequestType by
 * setFriendType, and changeGroup copies that state into named Smack roster groups on the live
 * connection. Instances travel through Android Parcels, with writeToParcel and the Parcel
 * constructor kept in the same field order, and clone() copies through that same path. The class
 * also sorts contacts as a Comparator, renders one contact as an XML item element that splits
 * private and public entries, and merges another contact in through synchronize. Inner AsyncTasks
 * delete or download the local picture and cover files whose names are kept in photo and cover.
 */
package com.valrabex.chat.alpha.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.util.FileExternalStorageUtil;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.jivesoftware.smack.packet.Presence.Mode;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.roster.packet.RosterPacket.ItemStatus;
import org.jivesoftware.smack.roster.packet.RosterPacket.ItemType;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The class is both the contact record and its own Comparator, so any instance can be passed where
 * a Comparator<ContactInfo> is needed; compare never reads the fields of the instance it is called
 * on.
 */
public class ContactInfo implements Serializable, Parcelable, Comparator<ContactInfo> {
    /**
     * Android uses CREATOR to rebuild contacts from a Parcel, both when unparceling and inside
     * clone(); each element goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<ContactInfo>
            CREATOR = new Parcelable.Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
    /**
     * A fixed UID means Java deserialization does not reject stored data after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 7001321258418350823L;
    /**
     * These start empty, the same value setServiceName and setResource store when the given string
     * has no domain or resource part.
     */
    private String serviceName = "";
    private String resource = "";
    /**
     * NONE also serves as "no value" in synchronize, which never copies a NONE request type over
     * an existing one.
     */
    private RequestType requestType = RequestType.NONE;
    private ItemType itemType;
    private FriendType friendType;
    /**
     * Defaults to Smack's extended-away mode; it can be null after unparceling.
     */
    private Mode presenceMode = Mode.xa;
    private boolean chatable = true;
    private boolean self = false;
    /**
     * Set only by the boolean constructor or setNonPrivate, and read only by toXML. It is not
     * written to the parcel, so clones and unparceled copies have it false.
     */
    private boolean setData = false;
    private boolean getData = false;
    /**
     * Only the bare user@domain form is stored here; setJID cuts off any resource.
     */
    private String jid;
    private String userName;
    private String fullName;
    private String nickName;
    private String photo;
    private String cover;
    private String status;
    private String hp;
    /**
     * Each list may be null, and toXML and synchronize test for null before use. Each entry
     * carries its own private flag, which toXML and synchronize read.
     */
    private ArrayList<PhoneData> phone;
    private ArrayList<EmailData> email;
    private ArrayList<WebsiteData> website;
    private ArrayList<AddressData> address;
    private ArrayList<CustomData> custom;
    private ItemStatus subscriptionStatus;
    /**
     * Starts true, and synchronize always overwrites it with the other contact's value.
     */
    private boolean isReg = true;
    private boolean newMessage;
    private ContactQuery contactQuery;
    private String contactID;
    private String serverPhoto;
    private String serverCover;
    /**
     * Parceled as epoch milliseconds; a null value is written as 0 and so comes back as a Date at
     * epoch zero, not as null.
     */
    private Date lastUpdate;

    public ContactInfo() {
    }

    /**
     * Fills jid, userName, serviceName and resource together through setJID, so the argument must
     * not be null.
     */
    public ContactInfo(String jid) {
        setJID(jid);
    }

    public ContactInfo(boolean setData) {
        this.setData = setData;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; a new field has to be added
     * at the same position in both methods. itemType, setData and getData are not in the parcel
     * and keep their defaults here.
     */
    public ContactInfo(Parcel in) {
        jid = in.readString();
        userName = in.readString();
        serviceName = in.readString();
        resource = in.readString();
        fullName = in.readString();
        nickName = in.readString();
        status = in.readString();

        // The writer sends enum constants as their toString text; fromString lowercases it and
        // matches it, and null or unknown text gives null.
        friendType = FriendType.fromString(in.readString());
        requestType = RequestType.fromString(in.readString());
        // The writer sends an empty string, not null, when the subscription status is missing.
        subscriptionStatus = ItemStatus.fromString(in.readString());

        String modeString = in.readString();
        // A missing mode can arrive as real null or as the text "null"; both give a null mode
        // instead of an exception from Mode.valueOf.
        if (modeString == null || "null".equals(modeString)) {
            presenceMode = null;
        } else {
            presenceMode = Mode.valueOf(modeString);
        }

        // Booleans travel as the ints 1 and 0; only self is sent as a byte.
        chatable = in.readInt() != 0;
        newMessage = in.readInt() != 0;
        hp = in.readString();
        // The lists go through Java serialization, so a null list comes back null and a non-null
        // one comes back as a new list object.
        phone = (ArrayList<PhoneData>) in.readSerializable();
        website = (ArrayList<WebsiteData>) in.readSerializable();
        custom = (ArrayList<CustomData>) in.readSerializable();
        address = (ArrayList<AddressData>) in.readSerializable();
        email = (ArrayList<EmailData>) in.readSerializable();

        photo = in.readString();
        cover = in.readString();
        // ContactQuery's own class loader is passed so that the Parcelable class can be found when
        // the value is read.
        contactQuery = in.readParcelable(ContactQuery.class.getClassLoader());

        self = in.readByte() == 1;
        contactID = in.readString();

        serverPhoto = in.readString();
        serverCover = in.readString();
        // A 0 written for a null lastUpdate becomes a Date at epoch zero here.
        lastUpdate = new Date(in.readLong());

        isReg = in.readInt() != 0;
    }

    public String getJID() {
        return jid;
    }

    public void setJID(String JID) {
        String current = JID;

        setUserName(current);
        setServiceName(current);
        setResource(current);
        current = current.substring(0, current.indexOf("/") > 0 ? current.indexOf("/") :
                current.length());

        jid = current;
    }

    public String getUserName() {
        // Trims the value and maps null to "", so equals, compare, toXML and getCaller get a
        // non-null name from it.
        return userName == null ? "" : userName.trim();
    }

    public void setUserName(String userName) {
        String current = userName;
        String temp = current.substring(0, current.indexOf("@") > 0 ? current.indexOf("@") :
                current.length());
        current = temp;
        this.userName = current;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        String current = serviceName;
        if (!current.contains("@")) {
            current = "";
        } else {
            current = current.substring(current.indexOf("@") + 1, current.indexOf("/") > 0 ? current.indexOf("/") : current.length());
        }
        this.serviceName = current;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        String current = resource;

        if (!current.contains("/")) {
            if (current.matches("[0-9]+")) {
                this.resource = current;
            } else {
                current = "";
            }
        } else {
            current = current.substring(current.indexOf("/") + 1, current.length());
        }
        this.resource = current;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName == null ? "" : fullName.trim();
    }

    /**
     * Splits the untrimmed full name on single spaces and takes the first piece: "Ann Lee" gives
     * "Ann", but " Ann" gives "" because of the leading space.
     */
    public String getFirstName() {
        return fullName == null ? "" : fullName.split(" ")[0];
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName == null ? "" : nickName.trim();
    }

    /**
     * Prefers the nickname, then the full name, then the user name. The trimmed getters are used,
     * so a name made only of spaces counts as empty. For example, full name "Ann Lee" with an
     * empty nickname gives "Ann Lee".
     */
    public String getCaller() {
        String result = "";

        if ((getFullName().equals("")) && (getNickName().equals("")))
            result = result + getUserName();
        else if (getNickName().equals(""))
            result = result + getFullName();
        else
            result = result + getNickName();

        return result;
    }

    /**
     * status, hp, photo and cover all come back as "" when unset, so synchronize and callers never
     * get null from these getters.
     */
    public String getStatus() {
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHp() {
        return hp == null ? "" : hp;
    }

    public void setHp(String hp) {
        this.hp = hp;
    }

    /**
     * The list getters return the stored list itself, so changes made through the result change
     * this contact, and null is returned when the list is unset.
     */
    public ArrayList<PhoneData> getPhone() {
        return phone;
    }

    public void setPhone(ArrayList<PhoneData> phone) {
        this.phone = phone;
    }

    public ArrayList<WebsiteData> getWebsite() {
        return website;
    }

    public void setWebsite(ArrayList<WebsiteData> website) {
        this.website = website;
    }

    public ArrayList<AddressData> getAddress() {
        return address;
    }

    public void setAddress(ArrayList<AddressData> address) {
        this.address = address;
    }

    public ArrayList<CustomData> getCustom() {
        return custom;
    }

    public void setCustom(ArrayList<CustomData> custom) {
        this.custom = custom;
    }

    public ArrayList<EmailData> getEmail() {
        return email;
    }

    public void setEmail(ArrayList<EmailData> email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo == null ? "" : photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCover() {
        return cover == null ? "" : cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Unlike getPhoto, the server photo and server cover getters return null when unset; the
     * download tasks check for both null and empty.
     */
    public String getServerPhoto() {
        return serverPhoto;
    }

    public void setServerPhoto(String serverPhoto) {
        this.serverPhoto = serverPhoto;
    }

    public String getServerCover() {
        return serverCover;
    }

    public void setServerCover(String serverCover) {
        this.serverCover = serverCover;
    }

    public void setFriendType(FriendType friendType) {
        this.friendType = friendType;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getContactID() {
        return contactID;
    }

    public void setContactQuery(ContactQuery contactQuery) {
        this.contactQuery = contactQuery;
    }

    public ContactQuery getContactQuery() {
        return contactQuery;
    }

    public FriendType getFriendType() {
        return friendType;
    }

    /**
     * Maps the Smack roster item type to a FriendType: both and to give LINK, from and none give
     * CONTACT_ONLY_REGIS, and remove gives REMOVE.
     */
    public void setFriendType(ItemType itemType, ItemStatus itemStatus) {
        this.itemType = itemType;
        // With a null itemType, the item type is stored as null and friendType and requestType
        // stay as they were.
        if (itemType != null) {
            switch (itemType) {
                case both:
                    friendType = FriendType.LINK;
                    break;
                case from:
                    friendType = FriendType.CONTACT_ONLY_REGIS;
                    break;
                case to:
                    friendType = FriendType.LINK;
                    break;
                case remove:
                    friendType = FriendType.REMOVE;
                    break;
                // Only the none type also rewrites requestType: a pending subscription gives
                // PENDING_LINK, and any other status resets it to NONE.
                case none:
                    friendType = FriendType.CONTACT_ONLY_REGIS;
                    if (itemStatus == ItemStatus.SUBSCRIPTION_PENDING)
                        requestType = RequestType.PENDING_LINK;
                    else
                        requestType = RequestType.NONE;
                    break;
                default:
                    friendType = FriendType.NONE;
                    break;
            }
        }
    }

    /**
     * requestType is assigned before the two-argument call, so that call can still overwrite it
     * for ItemType.none. For example, REQUEST_LINK with item type none and no pending status ends
     * as NONE.
     */
    public void setFriendType(ItemType itemType, ItemStatus itemStatus, RequestType requestType) {
        this.requestType = requestType;
        this.setFriendType(itemType, itemStatus);
    }

    /**
     * Only requestType is affected, and only when friendType is NONE, using the same pending rule
     * as the none item type. A null friendType throws, because it is used as a switch key.
     */
    public void setFriendType(FriendType friendType, ItemStatus itemStatus) {
        FriendType type;
        switch (friendType) {
            case NONE:
                type = FriendType.CONTACT_ONLY_REGIS;
                if (itemStatus == ItemStatus.SUBSCRIPTION_PENDING)
                    requestType = RequestType.PENDING_LINK;
                else
                    requestType = RequestType.NONE;
                break;
            default:
                break;
        }
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public boolean isReg() {
        return isReg;
    }

    public void setReg(boolean isReg) {
        this.isReg = isReg;
    }

    /**
     * Moves the roster entry into the group that matches friendType. NONE and both CONTACT_ONLY
     * types put it in "Contacts", and LINK puts it in "Links"; in every handled case it is taken
     * out of the other two groups.
     */
    public void changeGroup(FriendType friendType) {
        // With no open connection the method does nothing.
        if (QeonChatActivity.getConnection() != null) {
            Roster roster = Roster.getInstanceFor(QeonChatActivity.getConnection());
            // The entry is looked up by the bare address built from userName and serviceName, not
            // from the jid field.
            RosterEntry user = roster.getEntry(userName + "@" + serviceName);
            // Groups are looked up by exact name. If a group or the entry is missing, the group
            // calls fail, and the exception is only logged by the catch below.
            RosterGroup contactGroup = roster.getGroup("Contacts"), linkGroup = roster.getGroup("Links"),
                    requestGroup = roster.getGroup("Friend Request");
            try {
                // Each case checks contains before it adds or removes, so an entry is never added
                // twice or removed from a group it is not in. BLOCK and REMOVE leave the groups
                // unchanged.
                switch (friendType) {
                    case NONE:
                        if (!contactGroup.contains(user))
                            contactGroup.addEntry(user);
                        if (linkGroup.contains(user))
                            linkGroup.removeEntry(user);
                        if (requestGroup.contains(user))
                            requestGroup.removeEntry(user);
                        break;
                    case CONTACT_ONLY_NOT_REGIS:
                        if (!contactGroup.contains(user))
                            contactGroup.addEntry(user);
                        if (linkGroup.contains(user))
                            linkGroup.removeEntry(user);
                        if (requestGroup.contains(user))
                            requestGroup.removeEntry(user);
                        break;
                    case CONTACT_ONLY_REGIS:
                        if (!contactGroup.contains(user))
                            contactGroup.addEntry(user);
                        if (linkGroup.contains(user))
                            linkGroup.removeEntry(user);
                        if (requestGroup.contains(user))
                            requestGroup.removeEntry(user);
                        break;
                    case LINK:
                        if (contactGroup.contains(user))
                            contactGroup.removeEntry(user);
                        if (!linkGroup.contains(user))
                            linkGroup.addEntry(user);
                        if (requestGroup.contains(user))
                            requestGroup.removeEntry(user);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logr.e("ContactInfo.changeGroup", "" + e.getMessage());
            }
        }
    }

    /**
     * 0 is returned because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's read order exactly, field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jid);
        dest.writeString(userName);
        dest.writeString(serviceName);
        dest.writeString(resource);
        dest.writeString(fullName);
        dest.writeString(nickName);
        dest.writeString(status);

        // A null enum is written as null, which fromString turns back into null on reading.
        dest.writeString(friendType != null ? friendType.toString() : null);
        dest.writeString(requestType != null ? requestType.toString() : null);
        dest.writeString(subscriptionStatus == null ? "" : subscriptionStatus.toString());
        dest.writeString(presenceMode != null ? presenceMode.toString() : null);
        dest.writeInt(chatable ? 1 : 0);
        dest.writeInt(newMessage ? 1 : 0);
        dest.writeString(hp);
        dest.writeSerializable(phone);
        dest.writeSerializable(website);
        dest.writeSerializable(custom);
        dest.writeSerializable(address);
        dest.writeSerializable(email);

        dest.writeString(photo);
        dest.writeString(cover);
        dest.writeParcelable(contactQuery, flags);

        dest.writeByte((byte) (self ? 1 : 0));

        dest.writeString(contactID);

        dest.writeString(serverPhoto);
        dest.writeString(serverCover);

        // Epoch milliseconds; 0 stands in for a missing date on the wire.
        dest.writeLong(lastUpdate != null ? lastUpdate.getTime() : 0L);

        dest.writeInt(isReg ? 1 : 0);
    }

    /**
     * Returns a new default contact each time; it is not a shared instance.
     */
    public static ContactInfo getEmptyInstance() {
        return new ContactInfo();
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public ItemStatus getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(ItemStatus subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public Mode getPresenceMode() {
        return presenceMode;
    }

    public void setPresenceMode(Mode presenceMode) {
        this.presenceMode = presenceMode;
    }

    public boolean isChatable() {
        return chatable;
    }

    public void setChatable(boolean chatable) {
        this.chatable = chatable;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Equality is by address parts only. Names, lists and relationship state are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ContactInfo && o != null) {
            ContactInfo us = ((ContactInfo) o);
            // This side reads the userName field directly, while the other side goes through the
            // trimming getters.
            String jidFull = userName + "@" + serviceName + "/" + resource;
            String jidHalf = userName + "@" + serviceName;
            String otherJidFull = us.getUserName() + "@" + us.getServiceName() + "/" + us.getResource();
            String otherJidHalf = us.getUserName() + "@" + us.getServiceName();
            // Equal user names are enough on their own, so "ann@x" and "ann@y" are equal even
            // though their domains differ.
            if (jidFull.equals(otherJidFull) || jidHalf.equals(otherJidHalf) || userName.equals(us.getUserName()))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Sort order: contacts whose key text gets false from Utils.isFirstCharacterNotACharacter come
     * first. Among those, REQUEST_LINK contacts come first, then the rest, each group ordered
     * case-insensitively. All other keys follow, ordered case-insensitively.
     */
    @Override
    public int compare(ContactInfo lhs, ContactInfo rhs) {
        // A null lhs always sorts after the other value, and a null rhs always sorts before it.
        if (lhs != null) {
            if (rhs != null) {
                String lCompare;
                // The key is the full name, or the user name when the full name is empty. For
                // example, a contact with full name "" and user name "bob" sorts as "bob".
                if (lhs.getFullName() != null && !"".equals(lhs.getFullName()))
                    lCompare = lhs.getFullName();
                else
                    lCompare = lhs.getUserName();

                String rCompare;
                if (rhs.getFullName() != null && !"".equals(rhs.getFullName()))
                    rCompare = rhs.getFullName();
                else
                    rCompare = rhs.getUserName();

                if (!Utils.isFirstCharacterNotACharacter(lCompare)) {
                    if (!Utils.isFirstCharacterNotACharacter(rCompare)) {
                        // For example, lhs "Zed" with REQUEST_LINK against rhs "Amy" with NONE
                        // returns -1, so Zed comes before Amy despite the alphabet.
                        if (lhs != null && lhs.getRequestType() == RequestType.REQUEST_LINK) {
                            if (rhs != null && rhs.getRequestType() == RequestType.REQUEST_LINK) {
                                if (lCompare != null && lCompare.compareToIgnoreCase(rCompare) < 0)
                                    return -1;
                                else if (lCompare != null && lCompare.compareToIgnoreCase(rCompare) > 0)
                                    return 1;
                                else
                                    return 0;
                            } else {
                                return -1;
                            }
                        } else {
                            if (rhs != null && rhs.getRequestType() == RequestType.REQUEST_LINK) {
                                if (lhs != null && lhs.getRequestType() == RequestType.REQUEST_LINK) {
                                    if (lCompare != null && lCompare.compareToIgnoreCase(rCompare) < 0)
                                        return -1;
                                    else if (lCompare != null && lCompare.compareToIgnoreCase(rCompare) > 0)
                                        return 1;
                                    else
                                        return 0;
                                } else {
                                    return 1;
                                }
                            } else {
                                if (lCompare != null && lCompare.compareToIgnoreCase(rCompare) < 0)
                                    return -1;
                                else if (lCompare != null && lCompare.compareToIgnoreCase(rCompare) > 0)
                                    return 1;
                                else
                                    return 0;
                            }
                        }
                    }
                    // Reached only when lhs's key passes the check and rhs's key does not, so lhs
                    // sorts first.
                    return -1;
                }
                // lhs's key failed the check: when rhs's key also fails, both are ordered
                // case-insensitively; otherwise lhs sorts after rhs.
                if (Utils.isFirstCharacterNotACharacter(rCompare))
                    return lCompare.compareToIgnoreCase(rCompare);
                return 1;
            }
            return -1;
        }
        return 1;
    }

    // Private entries are written first; public ones follow after a "$" marker unless setData is set.
    public String toXML() {
        // Separates entries inside one attribute value. Each attribute is written only when its
        // source is non-null or its list is non-empty.
        final String splitter = ";";
        StringBuilder buf = new StringBuilder();
        buf.append("<item");
        // The jid attribute is rebuilt from userName and serviceName, so it never carries a
        // resource.
        if (jid != null)
            buf.append(" jid=\"").append(getUserName() + "@" + getServiceName()).append("\"");
        if (fullName != null)
            buf.append(" fullname=\"").append(StringUtils.escapeForXML(fullName)).append("\"");
        if (nickName != null)
            buf.append(" name=\"").append(StringUtils.escapeForXML(nickName)).append("\"");
        if (hp != null)
            buf.append(" hp=\"").append(StringUtils.escapeForXML(hp)).append("\"");

        // Writes typed phones as prefix:number, with m, h, w, f and o for mobile, home, work, fax
        // and other. For example, private mobile 111 plus public home 222 and public work 333 give
        // numbers="m:111$h:222;w:333" when setData is false, and numbers="h:222;w:333" when it is
        // true.
        if (phone != null && phone.size() > 0) {
            buf.append(" numbers=\"");
            boolean multi;
            // The private pass runs only when setData is false.
            if (!setData) {
                multi = false;
                for (PhoneData numbers : phone) {
                    if (numbers.isPrivateData()) {
                        if (multi) buf.append(splitter);
                        if (numbers.getType() == PhoneData.Type.MOBILE) {
                            buf.append("m:").append(StringUtils.escapeForXML(numbers.getData()));
                            multi = true;
                        }
                        if (numbers.getType() == PhoneData.Type.HOME) {
                            buf.append("h:").append(StringUtils.escapeForXML(numbers.getData()));
                            multi = true;
                        }
                        if (numbers.getType() == PhoneData.Type.WORK) {
                            buf.append("w:").append(StringUtils.escapeForXML(numbers.getData()));
                            multi = true;
                        }
                        if (numbers.getType() == PhoneData.Type.FAX) {
                            buf.append("f:").append(StringUtils.escapeForXML(numbers.getData()));
                            multi = true;
                        }
                        if (numbers.getType() == PhoneData.Type.OTHER) {
                            buf.append("o:").append(StringUtils.escapeForXML(numbers.getData()));
                            multi = true;
                        }
                    }
                }
            }
            // The public pass runs in both modes.
            boolean once = true;
            multi = false;
            for (PhoneData numbers : phone) {
                boolean dollarSign = false;
                if (!setData) {
                    // once turns false at the first public entry, so "$" is written at most once;
                    // when there are no public entries, no "$" appears.
                    if (once && !numbers.isPrivateData()) {
                        once = false;
                        dollarSign = true;
                        buf.append("$");
                    }
                }
                if (!numbers.isPrivateData()) {
                    // dollarSign suppresses a ";" right after the "$", and multi suppresses one
                    // before the first public entry.
                    if (multi && !dollarSign) buf.append(splitter);
                    if (numbers.getType() == PhoneData.Type.MOBILE) {
                        buf.append("m:").append(StringUtils.escapeForXML(numbers.getData()));
                        multi = true;
                    }
                    if (numbers.getType() == PhoneData.Type.HOME) {
                        buf.append("h:").append(StringUtils.escapeForXML(numbers.getData()));
                        multi = true;
                    }
                    if (numbers.getType() == PhoneData.Type.WORK) {
                        buf.append("w:").append(StringUtils.escapeForXML(numbers.getData()));
                        multi = true;
                    }
                    if (numbers.getType() == PhoneData.Type.FAX) {
                        buf.append("f:").append(StringUtils.escapeForXML(numbers.getData()));
                        multi = true;
                    }
                    if (numbers.getType() == PhoneData.Type.OTHER) {
                        buf.append("o:").append(StringUtils.escapeForXML(numbers.getData()));
                        multi = true;
                    }
                }
            }
            buf.append("\"");
        }

        // Emails use the same two-pass layout with prefixes p, w and r for personal, work and
        // other.
        if (this.email != null && this.email.size() > 0) {
            buf.append(" email=\"");
            boolean multi;
            if (!setData) {
                multi = false;
                for (EmailData mail : this.email) {
                    if (mail.isPrivateData()) {
                        if (multi) buf.append(splitter);
                        if (mail.getType() == EmailData.Type.PERSONAL) {
                            buf.append("p:").append(StringUtils.escapeForXML(mail.getData()));
                            multi = true;
                        }
                        if (mail.getType() == EmailData.Type.WORK) {
                            buf.append("w:").append(StringUtils.escapeForXML(mail.getData()));
                            multi = true;
                        }
                        if (mail.getType() == EmailData.Type.OTHER) {
                            buf.append("r:").append(StringUtils.escapeForXML(mail.getData()));
                            multi = true;
                        }
                    }
                }
            }

            boolean once = true;
            multi = false;
            for (EmailData mail : this.email) {
                boolean dollarSign = false;
                if (!setData) {
                    if (once && !mail.isPrivateData()) {
                        once = false;
                        dollarSign = true;
                        buf.append("$");
                    }
                }
                if (!mail.isPrivateData()) {
                    if (multi && !dollarSign) buf.append(splitter);
                    if (mail.getType() == EmailData.Type.PERSONAL) {
                        buf.append("p:").append(StringUtils.escapeForXML(mail.getData()));
                        multi = true;
                    }
                    if (mail.getType() == EmailData.Type.WORK) {
                        buf.append("w:").append(StringUtils.escapeForXML(mail.getData()));
                        multi = true;
                    }
                    if (mail.getType() == EmailData.Type.OTHER) {
                        buf.append("r:").append(StringUtils.escapeForXML(mail.getData()));
                        multi = true;
                    }
                }
            }
            buf.append("\"");
        }

        // Websites carry no type prefix. For example, private "a" plus public "b" and "c" give
        // website="a$b;c", and with no private entries the value is "$b;c".
        if (website != null && website.size() > 0) {
            buf.append(" website=\"");
            if (!setData) {
                boolean once = true;
                for (WebsiteData web : this.website) {
                    if (web.isPrivateData()) {
                        if (once == false) buf.append("" + splitter + "");
                        buf.append(StringUtils.escapeForXML(web.getData()));
                        if (once) once = false;
                    }
                }
            }
            // once stays true until the first public entry is written, which keeps the "$" to a
            // single occurrence.
            boolean once = true;
            for (WebsiteData web : this.website) {
                boolean dollarSign = false;
                if (!setData) {
                    if (once && !web.isPrivateData()) {
                        if (!dollarSign) dollarSign = true;
                        buf.append("$");
                    }
                }
                if (!web.isPrivateData()) {
                    if (once == false && dollarSign == false) buf.append("" + splitter + "");
                    buf.append(StringUtils.escapeForXML(web.getData()));
                    if (once) once = false;
                }
            }
            buf.append("\"");
        }
        if (custom != null && custom.size() > 0) {
            buf.append(" custom=\"");
            if (!setData) {
                boolean once = true;
                for (CustomData other : this.custom) {
                    if (other.isPrivateData()) {
                        if (once == false) buf.append("" + splitter + "");
                        buf.append(StringUtils.escapeForXML(other.getData()));
                        if (once) once = false;
                    }
                }
            }
            boolean once = true;
            for (CustomData other : this.custom) {
                boolean dollarSign = false;
                if (!setData) {
                    if (once && !other.isPrivateData()) {
                        if (!dollarSign) dollarSign = true;
                        buf.append("$");
                    }
                }
                if (!other.isPrivateData()) {
                    if (once == false && dollarSign == false) buf.append("" + splitter + "");
                    buf.append(StringUtils.escapeForXML(other.getData()));
                    if (once) once = false;

                }
            }
            buf.append("\"");
        }
        // Same output as the website block: "$" is written while once is still true, so no ";"
        // follows it, and once turns false after the first public entry.
        if (address != null && address.size() > 0) {
            buf.append(" address=\"");
            if (!setData) {
                boolean once = true;
                for (AddressData addr : this.address) {
                    if (addr.isPrivateData()) {
                        if (once == false) buf.append("" + splitter + "");
                        buf.append(StringUtils.escapeForXML(addr.getData()));
                        if (once) once = false;
                    }
                }
            }
            boolean once = true;
            for (AddressData addr : this.address) {
                if (!setData) {
                    if (once && !addr.isPrivateData()) {
                        buf.append("$");
                    }
                }
                if (!addr.isPrivateData()) {
                    if (once == false) buf.append("" + splitter + "");
                    buf.append(StringUtils.escapeForXML(addr.getData()));
                    if (once) once = false;
                }
            }
            buf.append("\"");
        }
        if (photo != null)
            buf.append(" photo=\"").append(StringUtils.escapeForXML(photo)).append("\"");
        if (cover != null)
            buf.append(" cover=\"").append(StringUtils.escapeForXML(cover)).append("\"");
        if (contactID != null)
            buf.append(" contactid=\"").append(StringUtils.escapeForXML(contactID)).append("\"");

        // Search paging and query attributes are added only when a ContactQuery is attached.
        if (contactQuery != null) {
            int nrow = contactQuery.getNrow();
            int npage = contactQuery.getNpage();
            String query = contactQuery.getQuery();
            String queryType = contactQuery.getType();
            // Zero counts are left out, so a query that sets neither row nor page count sends
            // neither attribute.
            if (nrow != 0) buf.append(" nrow=\"").append(nrow).append("\"");
            if (npage != 0) buf.append(" npage=\"").append(npage).append("\"");
            if (query != null) buf.append(" query=\"").append(StringUtils.escapeForXML(query)).append("\"");
            if (queryType != null) buf.append(" type=\"").append(StringUtils.escapeForXML(queryType)).append("\"");
        }

        buf.append("/>");
        return buf.toString();
    }

    @Override
    public ContactInfo clone() {
        ContactInfo clones;
        Parcel p = Parcel.obtain();
        // writeValue records the Parcelable class before the data, and readValue uses that class's
        // CREATOR. The lists go through serialization, so the clone gets its own list objects;
        // itemType and setData come back as defaults.
        p.writeValue(this);
        p.setDataPosition(0);
        clones = (ContactInfo) p.readValue(ContactInfo.class.getClassLoader());
        // The parcel goes back to Android's pool; the clone keeps no reference to it.
        p.recycle();
        return clones;
    }

    /**
     * Merges another contact into this one. userName is only filled when missing. Other scalar
     * fields take the other contact's value when it is not null. requestType changes only when the
     * other's is not NONE, and hp, fullName and nickName only when the other's is not empty. isReg
     * is always copied.
     */
    public void synchronize(ContactInfo contact, boolean persistence) {
        // A null contact leaves this one unchanged.
        if (contact != null) {
            userName = (userName == null ? contact.getUserName() : userName);
            // The getters for full name, nickname, photo and cover never return null. Full name
            // and nickname are taken only when not empty; photo and cover always take the other
            // contact's value, even an empty one. Full name and
            // nickname arrive trimmed.
            fullName = (!"".equals(contact.getFullName()) ? contact.getFullName() : fullName);
            nickName = (!"".equals(contact.getNickName()) ? contact.getNickName() : nickName);
            itemType = (contact.getItemType() != null ? contact.getItemType() : itemType);
            friendType = (contact.getFriendType() != null ? contact.getFriendType() : friendType);
            requestType = (contact.getRequestType() != RequestType.NONE ? contact.getRequestType() : requestType);
            subscriptionStatus = (contact.getSubscriptionStatus() != null ? contact.getSubscriptionStatus() : subscriptionStatus);
            hp = (contact.getHp() != null && !"".equals(contact.getHp()) ? contact.getHp() : hp);
            photo = (contact.getPhoto() != null ? contact.getPhoto() : photo);
            cover = (contact.getCover() != null ? contact.getCover() : cover);
            serverPhoto = (contact.getServerPhoto() != null ? contact.getServerPhoto() : serverPhoto);
            serverCover = (contact.getServerCover() != null ? contact.getServerCover() : serverCover);
            contactID = (contact.getContactID() != null ? contact.getContactID() : contactID);
            isReg = contact.isReg;

            // Without persistence, the lists are merged as a union: entries of the other contact
            // that this one does not already contain are appended.
            if (!persistence) {
                for (int i = 0; contact.getPhone() != null && i < contact.getPhone().size(); i++) {
                    PhoneData data = contact.getPhone().get(i);
                    // When this list is null, the other contact's list object itself is adopted,
                    // so afterwards both contacts share one list and a change through either shows
                    // in both.
                    if (this.phone == null) {
                        this.phone = contact.getPhone();
                        break;
                    } else {
                        // Duplicates are judged by the entry class's equals, through contains.
                        if (!this.phone.contains(data))
                            this.phone.add(data);
                    }
                }

                for (int j = 0; contact.getEmail() != null && j < contact.getEmail().size(); j++) {
                    EmailData mail = contact.getEmail().get(j);
                    if (this.email == null) {
                        this.email = contact.getEmail();
                        break;
                    } else {
                        if (!this.email.contains(mail))
                            this.email.add(mail);
                    }
                }

                for (int k = 0; contact.getAddress() != null && k < contact.getAddress().size(); k++) {
                    AddressData addr = contact.getAddress().get(k);
                    if (this.address == null) {
                        this.address = contact.getAddress();
                        break;
                    } else {
                        if (!this.address.contains(addr))
                            this.address.add(addr);
                    }
                }

                for (int l = 0; contact.getWebsite() != null && l < contact.getWebsite().size(); l++) {
                    WebsiteData web = contact.getWebsite().get(l);
                    if (this.website == null) {
                        this.website = contact.getWebsite();
                        break;
                    } else {
                        if (!this.website.contains(web))
                            this.website.add(web);
                    }
                }

                for (int m = 0; contact.getCustom() != null && m < contact.getCustom().size(); m++) {
                    CustomData custom = contact.getCustom().get(m);
                    if (this.custom == null) {
                        this.custom = contact.getCustom();
                        break;
                    } else {
                        if (!this.custom.contains(custom))
                            this.custom.add(custom);
                    }
                }
            } else if (persistence) {
                // With persistence, every public phone is first removed from this list, so only
                // private phones remain.
                for (int i = 0; this.phone != null && i < this.phone.size(); i++) {
                    if (!this.phone.get(i).isPrivateData()) {
                        // Decrementing i makes the loop re-check the slot that the next element
                        // shifts into. For example, [publicA, privateB, publicC] ends as
                        // [privateB].
                        this.phone.remove(i--);
                    }
                }
                // Then every phone of the other contact is appended with no duplicate check,
                // creating this list when it is null.
                for (int i = 0; contact.getPhone() != null && i < contact.getPhone().size(); i++) {
                    if (this.phone == null)
                        this.phone = new ArrayList<>();
                    this.phone.add(contact.getPhone().get(i));
                }
                // The other lists are cut down to entries that also appear in the other contact's
                // list; nothing is added. A null list on the other contact leaves this one
                // unchanged.
                for (int i = 0; this.email != null && i < this.email.size(); i++) {
                    if (contact.getEmail() != null && !contact.getEmail().contains(this.email.get(i))) {
                        this.email.remove(i--);
                    }
                }
                for (int i = 0; this.address != null && i < this.address.size(); i++) {
                    if (contact.getAddress() != null && !contact.getAddress().contains(this.address.get(i))) {
                        this.address.remove(i--);
                    }
                }
                for (int i = 0; this.website != null && i < this.website.size(); i++) {
                    if (contact.getWebsite() != null && !contact.getWebsite().contains(this.website.get(i))) {
                        this.website.remove(i--);
                    }
                }
                for (int i = 0; this.custom != null && i < this.custom.size(); i++) {
                    if (contact.getCustom() != null && !contact.getCustom().contains(this.custom.get(i))) {
                        this.custom.remove(i--);
                    }
                }
            }
        }
    }

    /**
     * Deletes the cached picture and then the cover. Calling get() after execute() makes the
     * caller wait until each background delete has finished; interruption and task failures are
     * only printed.
     */
    public void deletePictureCache() {
        DeleteProfilePictureTask localAsync1 = new DeleteProfilePictureTask();
        try {
            localAsync1.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        DeleteProfileCoverTask localAsync2 = new DeleteProfileCoverTask();
        try {
            localAsync2.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    public void deleteProfilePicture() {
        DeleteProfilePictureTask localAsync1 = new DeleteProfilePictureTask();
        try {
            localAsync1.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    public void deleteCoverPicture() {
        DeleteProfileCoverTask localAsync2 = new DeleteProfileCoverTask();
        try {
            localAsync2.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * true makes toXML write only public list entries, without the private pass and the "$"
     * marker.
     */
    public void setNonPrivate(boolean b) {
        this.setData = b;
    }

    /**
     * Empties dest, then appends every element of source, so both lists hold the same ContactInfo
     * objects. source and dest must be different lists, because dest is cleared before copying.
     */
    public static ArrayList<ContactInfo> copyArrayTo(ArrayList<ContactInfo> source, ArrayList<ContactInfo> dest) {
        dest.clear();
        // Locks on the source list while iterating, for writers that use the same lock; dest is
        // not locked.
        synchronized (source) {
            for (ContactInfo contact : source) {
                dest.add(contact);
            }
            return dest;
        }
    }

    public enum PhoneType {
        MOBILE, HOME, WORK, FAX, OTHER
    }

    public enum EmailType {
        PERSONAL, WORK, OTHER
    }

    public enum FriendType {
        NONE, CONTACT_ONLY_NOT_REGIS, CONTACT_ONLY_REGIS, LINK, BLOCK, REMOVE;

        /**
         * Lowercases the input and compares it with the lowercased constant names, so "LINK" and
         * "link" both give LINK. Null or unknown text gives null, not NONE.
         */
        public static FriendType fromString(String value) {
            FriendType type = null;
            if (value != null) {
                value = value.toLowerCase();
                if ("none".equals(value)) {
                    type = FriendType.NONE;
                } else if ("contact_only_not_regis".equals(value)) {
                    type = FriendType.CONTACT_ONLY_NOT_REGIS;
                } else if ("contact_only_regis".equals(value)) {
                    type = FriendType.CONTACT_ONLY_REGIS;
                } else if ("link".equals(value)) {
                    type = FriendType.LINK;
                } else if ("block".equals(value)) {
                    type = FriendType.BLOCK;
                } else if ("remove".equals(value)) {
                    type = FriendType.REMOVE;
                }
            }
            return type;
        }
    }

    public enum RequestType {
        NONE, REQUEST_LINK, PENDING_LINK, REQUEST_UNLINK;

        /**
         * Same rules as FriendType.fromString: lowercased exact match, and null for null or
         * unknown text.
         */
        public static RequestType fromString(String value) {
            RequestType type = null;
            if (value != null) {
                value = value.toLowerCase();
                if ("none".equals(value)) {
                    type = RequestType.NONE;
                } else if ("request_link".equals(value)) {
                    type = RequestType.REQUEST_LINK;
                } else if ("pending_link".equals(value)) {
                    type = RequestType.PENDING_LINK;
                } else if ("request_unlink".equals(value)) {
                    type = RequestType.REQUEST_UNLINK;
                }
            }
            return type;
        }
    }

    /**
     * Runs on an AsyncTask background thread and reads photo from the outer contact at the time it
     * runs.
     */
    private class DeleteProfilePictureTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Logr.d("delete prof pic" + photo);
                // The file name is the stored photo value, placed in the profile picture folder.
                File file = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.PROFILE_PICTURE_FOLDER), photo);
                // The boolean result of delete is not checked, and any exception is only logged.
                file.delete();
            } catch (Exception e) {
                Logr.d("DeleteProfilePictureTask " + e.getMessage());
            }

            return null;
        }
    }

    private class DeleteProfileCoverTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Cover files are resolved in the cover folder by the stored cover name; any
                // exception is discarded without logging.
                File file = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.COVER_FOLDER), cover);
                file.delete();
            } catch (Exception e) {

            }
            return null;
        }
    }

    /**
     * Downloads serverPhoto to a local file and, on success, stores the local name in photo.
     */
    private class DownloadProfilePictureTask extends AsyncTask<Context, Void, Void> {
        private final String prefixName = "profile_image_";

        private String getFilename(String url) {
            return "profile_image_" + jid;
        }

        private void download(String url, String filename, Context context) throws Exception {
            Logr.d("zxc", "" + Thread.currentThread().getName());
            File file = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.PROFILE_PICTURE_FOLDER), filename);
            // Data goes first into a ".tmp" file next to the target, so the target file only
            // appears after a full download.
            File tmp = new File(file.getPath() + ".tmp");
            FileOutputStream fos = null;
            InputStream is = null;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                fos = new FileOutputStream(tmp);
                byte[] byteBuff = new byte[4096];
                int n;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // n bytes actually read.
                while ((n = is.read(byteBuff)) > 0) {
                    fos.write(byteBuff, 0, n);
                }
                fos.close();
                // Setting fos to null keeps the finally block from closing the stream a second
                // time.
                fos = null;
                // The rename puts the finished download in place; a failed rename throws, so photo
                // is not updated.
                if (!tmp.renameTo(file)) {
                    throw new IOException("rename failed: " + file);
                }
            } finally {
                if (fos != null) {
                    try { fos.close(); } catch (IOException ignored) { }
                }
                if (is != null) {
                    try { is.close(); } catch (IOException ignored) { }
                }
                conn.disconnect();
                // After a successful rename the temp file no longer exists; after a failure this
                // removes the partial download.
                tmp.delete();
            }
        }

        @Override
        protected Void doInBackground(Context... params) {
            // The download runs at the lowest thread priority.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            // Only the first Context is used; a call with no arguments does nothing.
            if (params.length > 0)
                downloadPicture(params[0]);

            return null;
        }

        public void downloadPicture(Context context) {
            try {
                // Nothing is downloaded when serverPhoto is null or empty, and photo keeps its old
                // value.
                if (serverPhoto != null && !"".equals(serverPhoto)) {
                    String photoName = getFilename(prefixName);

                    download(serverPhoto, photoName, context);
                    // photo changes only after download returns without an exception, and it is
                    // written from the background thread.
                    photo = photoName;
                }
            } catch (Exception e) {
                Logr.w("ContactInfo.DownloadProfilePictureTask", "Error at getting profile : " + e.getMessage());
            }
        }
    }

    /**
     * Does the same as the profile picture task for serverCover, with the cover folder and the
     * "cover_image_" prefix, and on success stores the local name in cover.
     */
    private class DownloadCoverPictureTask extends AsyncTask<Context, Void, Void> {
        private final String prefixName = "cover_image_";

        /**
         * The argument is not used: the name is always "cover_image_" followed by jid.
         */
        private String getFilename(String url) {
            return "cover_image_" + jid;
        }

        private void download(String url, String filename, Context context) throws Exception {
            File file = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.COVER_FOLDER), filename);
            File tmp = new File(file.getPath() + ".tmp");
            FileOutputStream fos = null;
            InputStream is = null;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                fos = new FileOutputStream(tmp);
                byte[] byteBuff = new byte[4096];
                int n;
                while ((n = is.read(byteBuff)) > 0) {
                    fos.write(byteBuff, 0, n);
                }
                fos.close();
                fos = null;
                // A failed rename throws, which skips the update of cover in downloadPicture.
                if (!tmp.renameTo(file)) {
                    throw new IOException("rename failed: " + file);
                }
            } finally {
                if (fos != null) {
                    try { fos.close(); } catch (IOException ignored) { }
                }
                if (is != null) {
                    try { is.close(); } catch (IOException ignored) { }
                }
                conn.disconnect();
                tmp.delete();
            }
        }

        @Override
        protected Void doInBackground(Context... params) {
            // Unlike the profile picture task, this one keeps the default thread priority; only
            // the first Context is used.
            if (params.length > 0)
                downloadPicture(params[0]);

            return null;
        }

        public void downloadPicture(Context context) {
            try {
                // Nothing is downloaded when serverCover is null or empty, and cover keeps its old
                // value.
                if (serverCover != null && !"".equals(serverCover)) {
                    String photoName = getFilename(prefixName);

                    download(serverCover, photoName, context);
                    // cover changes only after a complete download and rename, and it is written
                    // from the background thread.
                    cover = photoName;
                }
            } catch (Exception e) {
                Logr.w("ContactInfo.DownloadCoverPictureTask", "Error at getting cover : " + e.getMessage());
            }
        }
    }
}
