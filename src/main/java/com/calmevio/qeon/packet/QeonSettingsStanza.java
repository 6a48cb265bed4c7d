/*
 * Models a jabber:iq:settings query IQ that carries a request_status attribute and a list of
 * name/value items. On serialization the attribute is written first, then one item element per
 * list entry, each built by Item.toXML. The list can be replaced through setListItem or the
 * one-argument getListItem. The no-argument getter returns it live.
 */
package com.calmevio.qeon.packet;

import java.util.ArrayList;
import java.util.Iterator;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class QeonSettingsStanza extends IQ
{
	public String request_status;
    private ArrayList<Item> listItem = new ArrayList<QeonSettingsStanza.Item>();
    
    public QeonSettingsStanza()
    {
        super("query", "jabber:iq:settings");
    }
    
    public QeonSettingsStanza(IQ iq)
    {
    		super(iq);
    }
    
    public String getRequest_status()
    {
        return request_status;
    }
    
    public void setRequest_status(String request_status)
    {
        this.request_status = request_status;
    }
    
    public void setListItem(ArrayList<Item> list)
    {
        this.listItem = list;
    }
    
    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) 
    {
        xml.optAttribute("request_status", request_status);
        xml.rightAngleBracket();
        
        // Locks the current list object while iterating. A null list, set through either replacing
        // method, makes this throw a NullPointerException.
        synchronized (listItem)
        {
        	Iterator<Item> itEntries = listItem.iterator();
            while(itEntries.hasNext())
            {
                Item bg = itEntries.next();
                xml.append(bg.toXML());
            }
        }
        
        return xml;
    }
    
    public ArrayList<Item> getListItem()
    {
        return listItem;
    }
    /**
     * Replaces the list the same way setListItem does.
     */
    public void getListItem(ArrayList<Item> listItem)
    {
        this.listItem = listItem;
    }
    
    public static class Item 
    {
    	private String name;
    	private String value;
    	
    	public XmlStringBuilder toXML()
        {
            // Writes an item element with optional name and value attributes and an explicit
            // closing tag, with no content between.
            return new XmlStringBuilder().halfOpenElement("item")
                            .optAttribute("name", name)
                            .optAttribute("value", value)
                            .rightAngleBracket()
                            .closeElement("item");
        }
		
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}
		
		public String getValue()
		{
			return value;
		}
		public void setValue(String value)
		{
			this.value = value;
		}
    }
}
