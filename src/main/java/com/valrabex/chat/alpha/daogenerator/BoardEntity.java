/*
 * Concrete tbl_board entity that BoardEntityDao builds.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

/**
 * Entity mapped to table "tbl_board".
 */
public class BoardEntity extends BoardEntityBase {

	/**
	 * Sets only the key; the date, name and favourite stay null.
	 */
	public BoardEntity(String board_id) {
		super(board_id);
	}

	public BoardEntity(String board_id, Date createdate, String board_name,
			String favourite_id) {
		super(board_id, createdate, board_name, favourite_id);
	}

}
