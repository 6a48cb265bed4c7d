/*
 * Carries a contact search request, made of query text, row count, page number and type, as a
 * Parcelable or Serializable. writeToParcel and the Parcel constructor must both use the order
 * query, nrow, npage, type.
 */
package com.valrabex.chat.alpha.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ContactQuery implements Parcelable, Serializable {
	private static final long serialVersionUID = -3000121282713552020L;

	private String query;
	private int nrow;
	private int npage;
	private String type;
	
	public void setQuery(String query) {
		this.query = query;
	}
	
	public String getQuery() {
		return query;
	}
	
	public void setNrow(int nrow) {
		this.nrow = nrow;
	}
	
	public int getNrow() {
		return nrow;
	}
	
	public void setNpage(int npage) {
		this.npage = npage;
	}
	
	public int getNpage() {
		return npage;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
	
	public ContactQuery() {
		
	}

	/**
	 * Restores the fields in write order. A string written as null reads back as null, so fields
	 * that were never set come through unchanged.
	 */
	public ContactQuery(Parcel parcel) {
		this.query = parcel.readString();
		this.nrow = parcel.readInt();
		this.npage = parcel.readInt();
		this.type = parcel.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeString(query);
		parcel.writeInt(nrow);
		parcel.writeInt(npage);
		parcel.writeString(type);
	}
	
	public static final Parcelable.Creator<ContactQuery> CREATOR = new Parcelable.Creator<ContactQuery>() {

		public ContactQuery createFromParcel(Parcel in) {
			return new ContactQuery(in);
		}

		public ContactQuery[] newArray(int size) {
			
			return new ContactQuery[size];
		}
	};
}
