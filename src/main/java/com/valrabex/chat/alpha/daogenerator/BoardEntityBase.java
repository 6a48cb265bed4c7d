/*
 * Field holder for a board row; BoardEntityDao binds and reads its four fields in constructor
 * order, with board_id as the key.
 */
package com.valrabex.chat.alpha.daogenerator;

import java.util.Date;

/**
 * Holds the fields of tbl_board for BoardEntity; favourite_id names the favourite that owns the
 * board.
 */
public abstract class BoardEntityBase {

	protected String board_id;
	/**
	 * BoardEntityDao stores this as epoch milliseconds; null reads back as null.
	 */
	protected Date createdate;
	protected String board_name;
	protected String favourite_id;

	public BoardEntityBase(String board_id) {
		this.board_id = board_id;
	}

	/**
	 * Argument order matches what BoardEntityDao.readEntity passes in, column by column.
	 */
	public BoardEntityBase(String board_id, Date createdate, String board_name,
			String favourite_id) {
		this.board_id = board_id;
		this.createdate = createdate;
		this.board_name = board_name;
		this.favourite_id = favourite_id;
	}

	public String getBoard_id() {
		return board_id;
	}

	public void setBoard_id(String board_id) {
		this.board_id = board_id;
	}

	public Date getCreatedate() {
		return createdate;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}

	public String getBoard_name() {
		return board_name;
	}

	public void setBoard_name(String board_name) {
		this.board_name = board_name;
	}

	public String getFavourite_id() {
		return favourite_id;
	}

	public void setFavourite_id(String favourite_id) {
		this.favourite_id = favourite_id;
	}

	/**
	 * Empty hook that BoardEntityDao.bindValues calls before each save binds the fields.
	 */
	public void onBeforeSave() {
	}

}
