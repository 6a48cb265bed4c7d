/*
 * Serializable base for a single string value with a private/public flag. Equality and hashing use
 * only the string, so entries that differ only in the flag compare equal.
 */
package com.valrabex.chat.alpha.model;

import java.io.Serializable;

public abstract class BaseData implements Serializable {

	private static final long serialVersionUID = 4494544451130563897L;
	protected boolean privateData = false;
	protected String data;

	public boolean isPrivateData() {
		return privateData;
	}

	public void setPrivateData(boolean privateData) {
		this.privateData = privateData;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof BaseData)
			try {
				BaseData bd = (BaseData) o;

				// If this object's data is null, this call throws inside the try and the method
				// returns false.
				if (this.data.equals(bd.getData()))
					return true;
				else
					return false;
			} catch (Exception e) {
				return false;
			}
		else
			return false;
	}

	@Override
	public int hashCode() {
		// Null data hashes to 0; the hash follows data alone, as equals does.
		return data == null ? 0 : data.hashCode();
	}
}
