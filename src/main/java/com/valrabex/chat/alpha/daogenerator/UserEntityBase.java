/*
 * Holds the persisted columns of a user row, mirrored one to one by UserEntityDao's properties,
 * constructor order and column order. Request type and presence are each kept twice: as a nullable
 * Integer ordinal, which is what gets stored, and as a cached enum that is decoded from the
 * ordinal on first read. The integer setters clear the cache and the enum setters rewrite the
 * integer, which keeps the two forms in step. updateNotNull merges non-null fields from another
 * entity.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

import org.jivesoftware.smack.packet.Presence;

/**
 * Entity mapped to table "tbl_user".
 */
public abstract class UserEntityBase {

    /**
     * Lazily filled from __request_type by getRequest_type. It is never persisted.
     */
    private QeonDaoUtil.RequestType request_type;
    /**
     * Smack's Presence.Mode, decoded lazily from __presence by getPresence.
     */
    private Presence.Mode presence;
    protected String fullname;
    protected String qeonid;
    protected java.util.Date birthdate;
    protected Integer gender;
    protected String url_photo;
    protected String localpath_photo;
    protected String jid;
    protected Boolean isself;
    protected String user_id;
    protected String status;
    /**
     * The stored ordinals. The DAO binds and reads these directly.
     */
    protected Integer __request_type;
    protected Integer __presence;
    protected String bio;
    protected Boolean is_look;
    protected String city_id;
    protected String user_qash;
    protected String last_seen;
    protected String public_status;
    protected String lapak_user;


    public UserEntityBase() {
    }

    public UserEntityBase(String jid) {
        this.jid = jid;
    }

    /**
     * The argument order must match UserEntityDao.readEntity, which passes cursor columns 0 to 18
     * in this order.
     */
    public UserEntityBase(String fullname, String qeonid, java.util.Date birthdate, Integer gender, String url_photo, String localpath_photo,
                          String jid, Boolean isself, String user_id, String status, Integer request_type, Integer presence, String bio,
                          Boolean is_look, String city_id, String user_qash, String last_seen, String public_status, String lapak_user) {
        this.fullname = fullname;
        this.qeonid = qeonid;
        this.birthdate = birthdate;
        this.gender = gender;
        this.url_photo = url_photo;
        this.localpath_photo = localpath_photo;
        this.jid = jid;
        this.isself = isself;
        this.user_id = user_id;
        this.status = status;
        this.__request_type = request_type;
        this.__presence = presence;
        this.bio = bio;
        this.is_look = is_look;
        this.city_id = city_id;
        this.user_qash = user_qash;
        this.last_seen = last_seen;
        this.public_status = public_status;
        this.lapak_user = lapak_user;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getQeonid() {
        return qeonid;
    }

    public void setQeonid(String qeonid) {
        this.qeonid = qeonid;
    }

    public java.util.Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(java.util.Date birthdate) {
        this.birthdate = birthdate;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getUrl_photo() {
        return url_photo;
    }

    public void setUrl_photo(String url_photo) {
        this.url_photo = url_photo;
    }

    public String getLocalpath_photo() {
        return localpath_photo;
    }

    public void setLocalpath_photo(String localpath_photo) {
        this.localpath_photo = localpath_photo;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public Boolean getIsself() {
        return isself;
    }

    public void setIsself(Boolean isself) {
        this.isself = isself;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer get__request_type() {
        return __request_type;
    }

    public void set__request_type(Integer request_type) {
        this.__request_type = request_type;
        // Clears the cached enum so the next getRequest_type decodes the new integer instead of
        // returning a stale value.
        this.request_type = null;
    }

    public Integer get__presence() {
        return __presence;
    }

    public void set__presence(Integer presence) {
        this.__presence = presence;
        // Clears the cached mode for the same reason, so getPresence decodes the new integer.
        this.presence = null;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public Boolean getIs_look() {
        return is_look;
    }

    public void setIs_look(Boolean is_look) {
        this.is_look = is_look;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getUser_qash() {
        return user_qash;
    }

    public void setUser_qash(String user_qash) {
        this.user_qash = user_qash;
    }

    public String getLast_seen() {
        return last_seen;
    }

    public void setLast_seen(String last_seen) {
        this.last_seen = last_seen;
    }

    public String getPublic_status() {
        return public_status;
    }

    public void setPublic_status(String public_status) {
        this.public_status = public_status;
    }

    public String getLapak_user() {
        return lapak_user;
    }

    public void setLapak_user(String lapak_user) {
        this.lapak_user = lapak_user;
    }

    /**
     * Empty hook that UserEntityDao.bindValues calls before reading fields for an insert or
     * update.
     */
    public void onBeforeSave() {

    }

    /**
     * Copies each field of c that is not null onto this entity, so a partial entity such as one
     * built from a roster item only overwrites what it carries. Passing this entity itself returns
     * at once.
     */
    public void updateNotNull(UserEntity c) {
        if (this == c) {
            return;
        }

        if (c.fullname != null) {
            this.fullname = c.fullname;
        }
        if (c.qeonid != null) {
            this.qeonid = c.qeonid;
        }
        if (c.birthdate != null) {
            this.birthdate = c.birthdate;
        }
        if (c.gender != null) {
            this.gender = c.gender;
        }
        if (c.url_photo != null) {
            this.url_photo = c.url_photo;
        }
        if (c.localpath_photo != null) {
            this.localpath_photo = c.localpath_photo;
        }
        if (c.jid != null) {
            this.jid = c.jid;
        }
        if (c.isself != null) {
            this.isself = c.isself;
        }
        if (c.user_id != null) {
            this.user_id = c.user_id;
        }
        if (c.status != null) {
            this.status = c.status;
        }
        // Goes through the getters and setters rather than the raw fields, so c's stored ordinal
        // is decoded, and this entity's integer and cache are both rewritten. An ordinal in c that
        // cannot be decoded yields null and is skipped.
        if(c.getRequest_type() != null){
            this.setRequest_type(c.getRequest_type());
        }
        if(c.getPresence() != null){
            this.setPresence(c.getPresence());
        }
        if (c.bio != null) {
            this.bio = c.bio;
        }
        if (c.is_look != null) {
            this.is_look = c.is_look;
        }
        if (c.city_id != null) {
            this.city_id = c.city_id;
        }
        if (c.user_qash != null) {
            this.user_qash = c.user_qash;
        }
        if (c.last_seen != null) {
            this.last_seen = c.last_seen;
        }
        if (c.public_status != null) {
            this.public_status = c.public_status;
        }
        if (c.lapak_user != null) {
            this.lapak_user = c.lapak_user;
        }
    }

    public QeonDaoUtil.RequestType getRequest_type() {
        // Decodes only when nothing is cached yet and an ordinal exists. For example,
        // __request_type 1 gives values()[1].
        if (this.request_type == null && this.__request_type != null) {
            QeonDaoUtil.RequestType[] enumConstants = QeonDaoUtil.RequestType.values();
            try {
                // An ordinal outside the enum's range throws, the error is swallowed, and the
                // getter returns null. Because nothing is cached, the next call tries the lookup
                // again.
                this.request_type = enumConstants[this.__request_type];
            } catch (Throwable t) {
                // Do nothing
            }
        }
        return request_type;
    }

    /**
     * Stores the enum and its ordinal together, and null clears both.
     */
    public void setRequest_type(QeonDaoUtil.RequestType request_type) {
        this.request_type = request_type;
        if (this.request_type == null) {
            this.__request_type = null;
        } else {
            this.__request_type = this.request_type.ordinal();
        }
    }

    public Presence.Mode getPresence() {
        if (this.presence == null && this.__presence != null) {
            Presence.Mode[] enumConstants = Presence.Mode.values();
            try {
                this.presence = enumConstants[this.__presence];
            } catch (Throwable t) {
                // Do nothing
            }
        }
        return presence;
    }

    /**
     * Mirrors setRequest_type: presence and __presence are both set, or both cleared by null.
     */
    public void setPresence(Presence.Mode request_type) {
        this.presence = request_type;
        if (this.presence == null) {
            this.__presence = null;
        } else {
            this.__presence = this.presence.ordinal();
        }
    }

}
