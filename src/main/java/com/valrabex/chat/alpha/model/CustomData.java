/*
 * Converts between a flat string list and CustomData entries marked private or public. The first
 * entry starting with "$" marks the boundary between the two groups.
 */
package com.valrabex.chat.alpha.model;

import java.util.ArrayList;

public class CustomData extends BaseData {
	private static final long serialVersionUID = 4189153831152307376L;

	public CustomData() {
		
	}

	/**
	 * Entries before the marker become private and later ones public, and the marker and any empty
	 * strings are dropped. For ["a", "$", "b"] the result is a private "a" followed by a public
	 * "b".
	 */
	public static ArrayList<CustomData> getDataFromItemArray(ArrayList<String> dataArray) {
		ArrayList<CustomData> others = new ArrayList<CustomData>();
		int i = 0;
		for (; dataArray != null && i < dataArray.size(); i++) {
			if (dataArray.get(i).startsWith("$")) {
				i++;
				break;
			}
			CustomData data = new CustomData();
			if (!dataArray.get(i).equals("")) {
				data.setPrivateData(true);
				data.setData(dataArray.get(i));
				others.add(data);
			}
		}
		for (; dataArray != null && i < dataArray.size(); i++) {
			CustomData data = new CustomData();
			if (!dataArray.get(i).equals("")) {
				data.setPrivateData(false);
				data.setData(dataArray.get(i));
				others.add(data);
			}
		}
		return others;
	}
	
	/**
	 * Returns the non-empty data strings whose private flag equals privates, in list order.
	 */
	public static ArrayList<String> getItemArrayFromData(ArrayList<CustomData> dataArray, boolean privates) {
		ArrayList<String> website = new ArrayList<String>();
		
		if (dataArray != null) {
			for (CustomData webData : dataArray) {
				if (!webData.getData().equals("") && webData.isPrivateData() == privates)
					website.add(webData.getData());
			}
		}
		
		return website;
	}
}
