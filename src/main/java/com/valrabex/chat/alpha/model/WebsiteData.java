/*
 * Converts between a flat string list and WebsiteData entries flagged private or public. In the
 * list form, entries before the first one starting with "$" are private and those after it are
 * public. The marker itself is dropped, and empty strings are skipped in both directions.
 */
package com.valrabex.chat.alpha.model;

import java.util.ArrayList;

public class WebsiteData extends BaseData{
	private static final long serialVersionUID = 4189153831152307376L;

	public static ArrayList<WebsiteData> getDataFromItemArray(ArrayList<String> dataArray)
	{
		ArrayList<WebsiteData> website = new ArrayList<WebsiteData>();
		int i;
		for(i=0;dataArray!=null && i<dataArray.size();i++)
		{
			// For example, ["a","","$x","b"] yields a private "a" and a public "b"; the i++ before
			// break moves the second loop past the marker.
			if(dataArray.get(i).startsWith("$"))
			{
				i++;
				break;
			}
			
			WebsiteData data = new WebsiteData();
			if(dataArray.get(i).equals(""))
				continue;
			data.setPrivateData(true);
			data.setData(dataArray.get(i));
			website.add(data);
		}
		for(;dataArray!=null && i<dataArray.size();i++)
		{
			WebsiteData data = new WebsiteData();
			if(dataArray.get(i).equals(""))
				continue;
			data.setPrivateData(false);
			data.setData(dataArray.get(i));
			website.add(data);
		}
		return website;
	}
	/**
	 * Returns the data of entries whose private flag equals privates, without adding any "$"
	 * marker; a null input gives an empty list.
	 */
	public static ArrayList<String> getItemArrayFromData(ArrayList<WebsiteData> dataArray,boolean privates)
	{
		ArrayList<String> website = new ArrayList<String>();
		if(dataArray!=null)
		for(WebsiteData webData:dataArray)
		{
			if(webData.getData().equals(""))
				continue;
			if(webData.isPrivateData()==privates)
				website.add(webData.getData());
		}
		return website;
	}
}
