/*
 * Maps e-mail addresses between a flat string list and EmailData entries that each carry a type
 * and a private flag. An entry equal to "$" separates private addresses from public ones.
 */
package com.valrabex.chat.alpha.model;

import java.util.ArrayList;

public class EmailData extends BaseData {
	private static final long serialVersionUID = 5596930116240759467L;
	
	public enum Type {
		/**
		 * Each constant prints as its display label, and matchType compares input against that
		 * label.
		 */
		PERSONAL("Personal"), WORK("Work"), OTHER("Other");
		
		private String value;
		
		Type(String value) {
			this.value = value;
		}
		
		public String toString() {
			return value;
		}
	};
	
	private Type type;
	
	public EmailData() {
		type = Type.PERSONAL;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
	
	/**
	 * The marker must equal "$" exactly, and empty strings are kept as entries. Every entry gets
	 * targetType, with addresses before the marker private and the rest public.
	 */
	public static ArrayList<EmailData> getDataFromItemArray(ArrayList<String> dataArray, Type targetType) {
		ArrayList<EmailData> email = new ArrayList<EmailData>();
		int i = 0;
		for (; dataArray != null && i < dataArray.size(); i++) {
			if (dataArray.get(i).equals("$")) {
				i++;
				break;
			}
			EmailData data = new EmailData();
			data.setType(targetType);
			data.setPrivateData(true);
			data.setData(dataArray.get(i));
			email.add(data);
		}
		for (; dataArray != null && i < dataArray.size(); i++) {
			EmailData data = new EmailData();
			data.setType(targetType);
			data.setPrivateData(false);
			data.setData(dataArray.get(i));
			email.add(data);
		}
		return email;
	}
	
	/**
	 * Keeps only entries that have both the given privacy and the given type.
	 */
	public static ArrayList<String> getItemArrayFromData(ArrayList<EmailData> dataArray, Type targetType, boolean privates) {
		ArrayList<String> email = new ArrayList<String>();
		
		if (dataArray != null) {
			for (EmailData emailData : dataArray) {
				if (emailData.isPrivateData() == privates && emailData.getType() == targetType)
					email.add(emailData.getData());
			}
		}
		
		return email;
	}
	
	/**
	 * Compares without regard to case against the labels. "WORK" gives WORK, and any other text,
	 * such as "home", gives OTHER.
	 */
	public Type matchType(String emailType) {
		return (emailType.toLowerCase().equals(Type.PERSONAL.toString().toLowerCase()) ? Type.PERSONAL : emailType.toLowerCase().equals(Type.WORK.toString().toLowerCase()) ? Type.WORK : Type.OTHER);
	}
}
