/*
 * Converts between a flat list of address strings and AddressData entries flagged private or
 * public, with the first "$"-prefixed item as the boundary.
 */
package com.valrabex.chat.alpha.model;

import java.util.ArrayList;

public class AddressData extends BaseData {

	private static final long serialVersionUID = -7310405961483286254L;

	// Entries before the first "$"-prefixed item are private, the rest public
	public static ArrayList<AddressData> getDataFromItemArray(
			ArrayList<String> dataArray) {
		ArrayList<AddressData> address = new ArrayList<AddressData>();
		int privIndex = 0;

		// For example, ["a", "", "$", "b"] makes a private; the loop breaks at index 2 with
		// privIndex 3, so b becomes public. The marker and empty strings are never stored, and a
		// null list gives an empty result.
		for (int i = 0; dataArray != null && i < dataArray.size(); i++) {
			if (dataArray.get(i).startsWith("$")) {
				privIndex = i + 1;
				break;
			} else if (!dataArray.get(i).equals("")) {
				AddressData data = new AddressData();
				data.setPrivateData(true);
				data.setData(dataArray.get(i));
				address.add(data);
				privIndex = i + 1;
			}
		}

		// With no marker, privIndex ends one past the last non-empty item, so nothing after it is
		// kept and no entry is public.
		for (int i = privIndex; dataArray != null && i < dataArray.size(); i++) {
			if (!dataArray.get(i).equals("")) {
				AddressData data = new AddressData();
				data.setPrivateData(false);
				data.setData(dataArray.get(i));
				address.add(data);
			}
		}

		return address;
	}

	/**
	 * Keeps only non-empty entries whose flag matches privates, in list order.
	 */
	public static ArrayList<String> getItemArrayFromData(
			ArrayList<AddressData> dataArray, boolean privates) {
		ArrayList<String> address = new ArrayList<String>();

		if (dataArray != null) {
			for (AddressData addrData : dataArray) {
				if (!addrData.getData().equals("")
						&& addrData.isPrivateData() == privates) {
					address.add(addrData.getData());
				}
			}
		}

		return address;
	}

}
