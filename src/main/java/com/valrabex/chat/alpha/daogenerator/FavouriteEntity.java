/*
 * Concrete favourite entity for the DAO layer; it adds no fields or logic and only forwards each
 * constructor to FavouriteEntityBase, where the columns and enum handling live.
 */
package com.valrabex.chat.alpha.daogenerator;

public class FavouriteEntity extends FavouriteEntityBase {

    public FavouriteEntity() {
    }

    public FavouriteEntity(String favourite_id) {
        super(favourite_id);
    }

    public FavouriteEntity(String favourite_id, String favourite_jid, String favourite_name, String localpath_image, String url_image, Integer __type, Boolean isfave, String description_fave, String genre, Integer idx_position, Boolean is_look, String username, String board_id) {
        super(favourite_id, favourite_jid, favourite_name, localpath_image, url_image, __type, isfave, description_fave, genre, idx_position, is_look, username, board_id);
    }
}
