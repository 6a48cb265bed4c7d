/*
 * Describes one text emoticon read from the emoticon_arrays resource. Each entry there points to a
 * typed array holding the name at index 0 and the emoticon text at index 1. One entry can be
 * loaded by index, or all entries through getEmoticonList, and each TypedArray is recycled once
 * read.
 */
package com.valrabex.chat.alpha.model;

import android.content.Context;
import android.content.res.TypedArray;

import com.valrabex.chat.alpha.R;

import java.util.ArrayList;

public class Emoticon {
	private String name;
	private CharSequence emot;
	private Context context;
	
	/**
	 * An index at or beyond the array's length leaves name and emot null.
	 */
	public Emoticon(Context context, int resource) {
		TypedArray emoticonArrays = context.getResources().obtainTypedArray(R.array.emoticon_arrays);
		
		if (resource < emoticonArrays.length()) {
			int individualResource = emoticonArrays.getResourceId(resource, 0);
			TypedArray emoticonRow = context.getResources().obtainTypedArray(individualResource);
			if (emoticonRow != null) {
				name = emoticonRow.getString(0);
				emot = emoticonRow.getString(1);
				emoticonRow.recycle();
			}
		}
		emoticonArrays.recycle();
	}
	
	public Emoticon() {
		
	}
	
	/**
	 * Returns 0 when obtainTypedArray yields null.
	 */
	public static int getEmoticonListCount(Context context) {
		TypedArray emoticonArrays = context.getResources().obtainTypedArray(R.array.emoticon_arrays);
		int count = (emoticonArrays != null ? emoticonArrays.length() : 0);
		if (emoticonArrays != null) emoticonArrays.recycle();
		return count;
	}
	
	/**
	 * Rows that load as null are skipped, so list positions can differ from resource indices.
	 */
	public static ArrayList<Emoticon> getEmoticonList(Context context) {
		ArrayList<Emoticon> listEmoticon = new ArrayList<Emoticon>();
		
		TypedArray emoticonArrays = context.getResources().obtainTypedArray(R.array.emoticon_arrays);

		for (int i=0; i < emoticonArrays.length(); i++) {
			int individualResource = emoticonArrays.getResourceId(i, 0);
			TypedArray row = context.getResources().obtainTypedArray(individualResource);
			if (row != null) {
				Emoticon item = new Emoticon();
				item.setName(row.getString(0));
				item.setEmot(row.getString(1));
				
				listEmoticon.add(item);
				row.recycle();
			}
		}
		emoticonArrays.recycle();
		return listEmoticon;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CharSequence getEmot() {
		return emot;
	}

	public void setEmot(CharSequence emot) {
		this.emot = emot;
	}
}
