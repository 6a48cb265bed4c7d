/*
 * Describes one emoji read from the emoji_arrays resource. Each entry there points to a typed
 * array holding the name at index 0, the large image resource at 1, the small image resource at 2
 * and shortcut strings from 3 on. An Emoji can be built for one index, or all entries can be read
 * at once. Every TypedArray obtained is recycled once read.
 */
package com.valrabex.chat.alpha.model;

import android.content.Context;
import android.content.res.TypedArray;

import com.valrabex.chat.alpha.R;

import java.util.ArrayList;

public class Emoji {
	private String name;
	private ArrayList<String> shortCut;
	private Context context;
	private int picUrlSmall;
	private int picUrlLarge;
	private boolean blank;
	private boolean delete = false;
	
	/**
	 * An index at or beyond the array's length leaves every field unset: name and shortCut are
	 * null, and both image IDs are 0.
	 */
	public Emoji(Context context, int resource) {
		TypedArray emojiArrays = context.getResources().obtainTypedArray(R.array.emoji_arrays);
		
		if (resource < emojiArrays.length()) {
			int individualResource = emojiArrays.getResourceId(resource, 0);
			TypedArray emojiRow = context.getResources().obtainTypedArray(individualResource);
			if (emojiRow != null) {
				name = emojiRow.getString(0);
				// peekValue reads the entry's resource ID without resolving it, so these fields
				// hold IDs rather than loaded images.
				picUrlSmall = emojiRow.peekValue(2).resourceId;
				picUrlLarge = emojiRow.peekValue(1).resourceId;
				shortCut = new ArrayList<String>();
				
				for (int i = 3; i < emojiRow.length(); i++) {
					String stringEmoji  = emojiRow.getString(i);
					shortCut.add(stringEmoji);
				}
				emojiRow.recycle();
			}
		}
		emojiArrays.recycle();
	}
	
	public Emoji() {
		
	}
	
	/**
	 * Returns 0 when obtainTypedArray yields null. The array is released before the count is
	 * returned.
	 */
	public static int getEmojiListCount(Context context) {
		TypedArray emojiArrays = context.getResources().obtainTypedArray(R.array.emoji_arrays);
		int count = (emojiArrays != null ? emojiArrays.length() : 0);
		if (emojiArrays != null) emojiArrays.recycle();
		return count;
	}
	
	/**
	 * Reads each row as the index constructor does, but in one pass. The outer array stays open
	 * until every row is read and is then recycled.
	 */
	public static ArrayList<Emoji> getEmojiList(Context context) {
		ArrayList<Emoji> listEmoji = new ArrayList<Emoji>();
		
		TypedArray emojiArrays = context.getResources().obtainTypedArray(R.array.emoji_arrays);

		for (int i=0; i < emojiArrays.length(); i++) {
			int individualResource = emojiArrays.getResourceId(i, 0);
			TypedArray emojiRow = context.getResources().obtainTypedArray(individualResource);
			if (emojiRow != null) {
				Emoji item = new Emoji();
				item.setName(emojiRow.getString(0));
				item.setPicUrlSmall(emojiRow.peekValue(2).resourceId);
				item.setPicUrlLarge(emojiRow.peekValue(1).resourceId);
				
				ArrayList<String> shortCut = new ArrayList<String>();
				
				for (int j = 3; j < emojiRow.length(); j++) {
					String stringEmoji  = emojiRow.getString(j);
					shortCut.add(stringEmoji);
				}
				item.setShortCut(shortCut);
				listEmoji.add(item);
				emojiRow.recycle();
			}
		}
		emojiArrays.recycle();
		return listEmoji;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPicUrlSmall() {
		return picUrlSmall;
	}
	
	public void setPicUrlSmall(int picUrlSmall) {
		this.picUrlSmall = picUrlSmall;
	}
	
	public int getPicUrlLarge() {
		return picUrlLarge;
	}
	
	public void setPicUrlLarge(int picUrlLarge) {
		this.picUrlLarge = picUrlLarge;
	}

	public ArrayList<String> getShortCut() {
		return shortCut;
	}

	public void setShortCut(ArrayList<String> shortCut) {
		this.shortCut = shortCut;
	}

	public boolean isBlank() {
		return blank;
	}

	public void setBlank(boolean blank) {
		this.blank = blank;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
