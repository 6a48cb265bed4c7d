/*
 * Holds one favourite row as plain fields with getters and setters, plus a merge that copies
 * non-null values from another entity. The stored integer __type and the enum view type are kept
 * in step. setType writes the enum's ordinal into __type, set__type drops the cached enum, and
 * getType rebuilds that enum lazily from __type.
 */
package com.valrabex.chat.alpha.daogenerator;

public abstract class FavouriteEntityBase {

    protected String favourite_id;

    protected String favourite_jid;

    protected String favourite_name;

    protected String localpath_image;

    protected String url_image;

    /**
     * Persisted number for the favourite type: the ordinal of a QeonDaoUtil.FavouriteType
     * constant, or null for none.
     */
    protected Integer __type;

    /**
     * Cached enum derived from __type; no constructor sets it, so it stays null until getType or
     * setType fills it.
     */
    private QeonDaoUtil.FavouriteType type;

    protected Boolean isfave;

    protected String description_fave;

    protected String genre;

    protected Integer idx_position;

    protected Boolean is_look;

    protected String username;

    protected String board_id;

    public FavouriteEntityBase() {
    }

    public FavouriteEntityBase(String favourite_id) {
        this.favourite_id = favourite_id;
    }

    /**
     * Only __type is stored here, not the enum; getType converts it on first use, so an
     * out-of-range number is accepted here without error.
     */
    public FavouriteEntityBase(String favourite_id, String favourite_jid, String favourite_name, String localpath_image, String url_image, Integer __type, Boolean isfave, String description_fave, String genre, Integer idx_position, Boolean is_look, String username, String board_id) {
        this.favourite_id = favourite_id;
        this.favourite_jid = favourite_jid;
        this.favourite_name = favourite_name;
        this.localpath_image = localpath_image;
        this.url_image = url_image;
        this.__type = __type;
        this.isfave = isfave;
        this.description_fave = description_fave;
        this.genre = genre;
        this.idx_position = idx_position;
        this.is_look = is_look;
        this.username = username;
        this.board_id = board_id;
    }

    public String getFavourite_id() {
        return favourite_id;
    }

    public void setFavourite_id(String favourite_id) {
        this.favourite_id = favourite_id;
    }

    public String getFavourite_jid() {
        return favourite_jid;
    }

    public void setFavourite_jid(String favourite_jid) {
        this.favourite_jid = favourite_jid;
    }

    public String getFavourite_name() {
        return favourite_name;
    }

    public void setFavourite_name(String favourite_name) {
        this.favourite_name = favourite_name;
    }

    public String getLocalpath_image() {
        return localpath_image;
    }

    public void setLocalpath_image(String localpath_image) {
        this.localpath_image = localpath_image;
    }

    public String getUrl_image() {
        return url_image;
    }

    public void setUrl_image(String url_image) {
        this.url_image = url_image;
    }

    public Integer get__type() {
        return __type;
    }

    public void set__type(Integer __type) {
        this.__type = __type;
        // Dropping the cached enum makes the next getType call derive it again from the new
        // number; without this, getType would keep returning the old constant.
        this.type = null;
    }

    public Boolean getIsfave() {
        return isfave;
    }

    public void setIsfave(Boolean isfave) {
        this.isfave = isfave;
    }

    public String getDescription_fave() {
        return description_fave;
    }

    public void setDescription_fave(String description_fave) {
        this.description_fave = description_fave;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public Integer getIdx_position() {
        return idx_position;
    }

    public void setIdx_position(Integer idx_position) {
        this.idx_position = idx_position;
    }

    public Boolean getIs_look() {
        return is_look;
    }

    public void setIs_look(Boolean is_look) {
        this.is_look = is_look;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBoard_id() {
        return board_id;
    }

    public void setBoard_id(String board_id) {
        this.board_id = board_id;
    }

    /**
     * Copies every non-null field of updatedEntity over this one, so a null there never clears a
     * value here, favourite_id included. updatedEntity must not be null, and merging an entity
     * with itself does nothing.
     */
    public void updateNotNull(FavouriteEntity updatedEntity) {
        if (this != updatedEntity) {
            if (updatedEntity.favourite_id != null) {
                this.favourite_id = updatedEntity.favourite_id;
            }
            if (updatedEntity.favourite_jid != null) {
                this.favourite_jid = updatedEntity.favourite_jid;
            }
            if (updatedEntity.favourite_name != null) {
                this.favourite_name = updatedEntity.favourite_name;
            }
            if (updatedEntity.localpath_image != null) {
                this.localpath_image = updatedEntity.localpath_image;
            }
            if (updatedEntity.url_image != null) {
                this.url_image = updatedEntity.url_image;
            }
            // The type goes through getType and setType rather than raw __type, so an
            // updatedEntity whose __type is not a valid ordinal yields a null enum and leaves this
            // type unchanged.
            if (updatedEntity.getType() != null) {
                this.setType(updatedEntity.getType());
            }
            if (updatedEntity.isfave != null) {
                this.isfave = updatedEntity.isfave;
            }
            if (updatedEntity.description_fave != null) {
                this.description_fave = updatedEntity.description_fave;
            }
            if (updatedEntity.genre != null) {
                this.genre = updatedEntity.genre;
            }
            if (updatedEntity.idx_position != null) {
                this.idx_position = updatedEntity.idx_position;
            }
            if (updatedEntity.is_look != null) {
                this.is_look = updatedEntity.is_look;
            }
            if (updatedEntity.username != null) {
                this.username = updatedEntity.username;
            }
            if (updatedEntity.board_id != null) {
                this.board_id = updatedEntity.board_id;
            }

        }
    }

    public void onBeforeSave() {
    }

    public QeonDaoUtil.FavouriteType getType() {
        // Converts only when no enum is cached and a number is stored. For example, __type 1 gives
        // values()[1], the second constant. A negative __type, or one at or past the number of
        // constants, throws inside the try; the exception is swallowed, null is returned, and the
        // conversion is tried again on the next call.
        if (type == null && __type != null) {
            try {
                type = QeonDaoUtil.FavouriteType.values()[__type];
            } catch (Throwable e) {
                // Just leave type null if not a valid enum value.
            }
        }
        return type;
    }

    /**
     * Writing the ordinal keeps the stored number matched to the enum, and null clears both
     * fields. Ordinals follow declaration order, so reordering the constants changes what stored
     * numbers mean.
     */
    public void setType(com.valrabex.chat.alpha.daogenerator.QeonDaoUtil.FavouriteType type) {
        this.type = type;
        if (this.type == null) {
            this.__type = null;
        } else {
            this.__type = this.type.ordinal();
        }
    }

}
