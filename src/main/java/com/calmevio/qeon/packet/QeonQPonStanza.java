/*
 * Models a custom IQ whose query element, in the jabber:iq:qpon namespace, carries request
 * attributes and a nested list of items. Each item holds rewards, and each reward holds
 * characters. Serialization runs top-down: Smack calls getIQChildElementBuilder, which writes the
 * query attributes and then appends each Item's XML. Each Item appends the XML of its Rewards, and
 * each Reward appends the XML of its Characters. optAttribute leaves out null values, so a request
 * only needs to fill the fields it uses. The lists start empty and their getters return them live,
 * so callers add entries directly before the stanza is sent.
 */
package com.calmevio.qeon.packet;

import java.util.ArrayList;
import java.util.Iterator;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class QeonQPonStanza extends IQ
{
	public String	nrow;
    public String	last_id;
    public String	requestStatus;
    public String	shaked;
    public String   code;
    /**
     * Serialization locks on this list object. setListQPon swaps in a different object, so code
     * that still locks the old list no longer guards the one being written.
     */
    public ArrayList<Item> listQPon = new ArrayList<Item>();
    
    public QeonQPonStanza() {
        // Builds an outgoing stanza whose child element is query in the jabber:iq:qpon namespace.
        super("query", "jabber:iq:qpon");
    }
    
    public QeonQPonStanza(IQ iq) {
    		// Builds from an existing IQ through Smack's IQ copy constructor. The fields declared
    		// here still start null and the item list starts empty.
    		super(iq);
    }
    
    public String getNrow()
    {
        return nrow;
    }
    public void setNrow(String n)
    {
        nrow = n;
    }
    
    public String getLast_id()
    {
        return last_id;
    }
    public void setLast_id(String l)
    {
        last_id = l;
    }
    
    public ArrayList<Item> getListQPon()
    {
        // Returns the live list, not a copy, so changes made through it show up in the next
        // serialization.
        return listQPon;
    }
    public void setListQPon(ArrayList<Item> listItem)
    {
        // Stores the caller's list itself. Passing null makes getIQChildElementBuilder throw a
        // NullPointerException at its synchronized block.
        this.listQPon = listItem;
    }

    public String getRequestStatus()
    {
        return requestStatus;
    }
    public void setRequestStatus(String s)
    {
        requestStatus = s;
    }
    
    public String getShaked()
    {
        return shaked;
    }
    public void setShaked(String s)
    {
        shaked = s;
    }
    
    public String getCode()
    {
        return code;
    }
    public void setCode(String code)
    {
        this.code = code;
    }
    
    /**
     * Smack hands over the query start tag still half open. Attributes must be written before
     * rightAngleBracket ends that tag, and items only after it, or the XML is malformed.
     */
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) 
    {
        // requestStatus goes out as request_status; every other field is written under its own
        // name.
        xml.optAttribute("request_status", requestStatus);
        xml.optAttribute("shaked", shaked);
        xml.optAttribute("nrow", nrow);
        xml.optAttribute("last_id", last_id);
        xml.optAttribute("code", code);
        xml.rightAngleBracket();

        // Holds the list's monitor while iterating, so other code that synchronizes on the same
        // list cannot add or remove items mid-loop. An unsynchronized change during the loop makes
        // the iterator throw ConcurrentModificationException.
        synchronized (listQPon)
        {
        	Iterator<Item> itEntries = listQPon.iterator();
            while(itEntries.hasNext())
            {
                Item qpon = itEntries.next();
                xml.append(qpon.toXML());
            }
        }
        
        return xml;
    }
    
    public static class Item
    {
    	public String qpon_code;
    	public String qpon_id;
    	public String redeemed;
    	public String expired;
    	public String name;
    	public String start_date;
    	public String redeem_date;
    	public String expire_date;
    	public String image_url;
    	public String description;
    	public String serial_number;
    	public String status;
    	public String status_id;
    	/**
    	 * Written as reward children inside the item. An empty list still gives an item with a
    	 * separate closing tag and nothing between.
    	 */
    	public ArrayList<Reward> rewards = new ArrayList<QeonQPonStanza.Item.Reward>();
    	
    	/**
    	 * redeemed
    	 */
    	public String getRedeemed()
    	{
    		return redeemed;
    	}
    	public void setRedeemed(String redeemed)
    	{
    		this.redeemed = redeemed;
    	}
    	
    	/**
    	 * expired
    	 */
    	public String getExpired()
    	{
    		return expired;
    	}
    	public void setExpired(String expired)
    	{
    		this.expired = expired;
    	}
    	
    	/**
    	 * qpon_code attribute
    	 */
    	public String getQpon_code()
    	{
    		return qpon_code;
    	}
    	public void setQpon_code(String qpon_code)
    	{
    		this.qpon_code = qpon_code;
    	}
    	
    	/**
    	 * qpon_id attribute
    	 */
    	public String getQpon_id()
    	{
    		return qpon_id;
    	}
    	public void setQpon_id(String qpon_id)
    	{
    		this.qpon_id = qpon_id;
    	}
    	
    	/**
    	 * start_date attribute
    	 */
    	public String getStart_date()
    	{
    		return start_date;
    	}
    	public void setStart_date(String start_date)
    	{
    		this.start_date = start_date;
    	}
    	
    	/**
    	 * redeem_date attribute
    	 */
    	public String getRedeem_date()
    	{
    		return redeem_date;
    	}
    	public void setRedeem_date(String redeem_date)
    	{
    		this.redeem_date = redeem_date;
    	}    
    	
    	/**
    	 * expire_date attribute
    	 */
    	public String getExpire_date()
    	{
    		return expire_date;
    	}
    	public void setExpire_date(String expire_date)
    	{
    		this.expire_date = expire_date;
    	}
    	
    	/**
    	 * image_url attribute
    	 */
    	public String getImage_url()
    	{
    		return image_url;
    	}
    	public void setImage_url(String image_url)
    	{
    		this.image_url = image_url;
    	}
    	
    	/**
    	 * name attribute
    	 */
    	public String getName()
    	{
    		return name;
    	}
    	public void setName(String name)
    	{
    		this.name = name;
    	}
    	
    	/**
    	 * description attribute
    	 */
    	public String getDescription()
    	{
    		return description;
    	}
    	public void setDescription(String description)
    	{
    		this.description = description;
    	}
    	
    	/**
    	 * serial_number attribute
    	 */
    	public String getSerial_number()
    	{
    		return serial_number;
    	}
    	public void setSerial_number(String serial_number)
    	{
    		this.serial_number = serial_number;
    	}
    	
    	/**
    	 * rewards attribute
    	 */
    	public void setRewards(ArrayList<Reward> r)
    	{
    		rewards = r;
    	}
    	public ArrayList<Reward> getRewards()
    	{
    		return rewards;
    	}
    	
    	/**
    	 * status attribute
    	 */
    	public String getStatus()
    	{
    		return status;
    	}
    	public void setStatus(String status)
    	{
    		this.status = status;
    	}
    	
    	/**
    	 * status_id attribute
    	 */
    	public String getStatus_id()
    	{
    		return status_id;
    	}
    	public void setStatus_id(String status_id)
    	{
    		this.status_id = status_id;
    	}
    	
   	    /**
   	     * Builds the item in a fresh builder that the stanza appends to its own output. Several
   	     * attribute names differ from the field names: qpon_id becomes id, qpon_code becomes code,
   	     * start_date becomes start, redeem_date becomes redeem, and expire_date becomes expire.
   	     * For example, an Item with only qpon_id 7 and name A set gives an item start tag with
   	     * just id and name, followed by its closing tag.
   	     */
   	    public XmlStringBuilder toXML()
        {
	        XmlStringBuilder buf = new XmlStringBuilder();
	        buf.halfOpenElement("item");
	        buf.optAttribute("id", qpon_id);
	        buf.optAttribute("code", qpon_code);
	        buf.optAttribute("name", name);
	        buf.optAttribute("description", description);
	        buf.optAttribute("start", start_date);
	        buf.optAttribute("image_url", image_url);
	        buf.optAttribute("redeem", redeem_date);
	        buf.optAttribute("expire", expire_date);
	        buf.optAttribute("redeemed", redeemed);
	        buf.optAttribute("expired", expired);
	        buf.optAttribute("status", status);
	        buf.optAttribute("status_id", status_id);
	        buf.rightAngleBracket();

	        // Uses the same locking as the outer list, so a caller that synchronizes on rewards
	        // can change it without racing this loop.
	        synchronized (rewards)
	        {
	        	Iterator<Reward> itEntries = rewards.iterator();
	            while(itEntries.hasNext())
	            {
	                Reward reward = itEntries.next();
	                buf.append(reward.toXML());
	            }
	        }

	        buf.closeElement("item");
	        return buf;
       }
   	    
   	    /**
   	     * A reward under an item. Its key, label and required_character are attributes, while
   	     * reward_name and the characters go in as child content.
   	     */
   	    public static class Reward
       	{
       		public String key;
       		public String label;
       		public String required_character;
       		public String reward_name;
       		public ArrayList<Characters> characters = new ArrayList<QeonQPonStanza.Item.Reward.Characters>();
       		
       		public String getKey()
       		{
       			return key;
       		}
       		public void setKey(String key)
       		{
       			this.key = key;
       		}
       		
       		public String getLabel()
       		{
       			return label;
       		}
       		public void setLabel(String label)
       		{
       			this.label = label;
       		}
       		
       		public String getRequired_character()
       		{
       			return required_character;
       		}
       		public void setRequired_character(String required_character)
       		{
       			this.required_character = required_character;
       		}
       		
       		public String getReward_name()
       		{
       			return reward_name;
       		}
       		public void setReward_name(String reward_name)
       		{
       			this.reward_name = reward_name;
       		}
       		
       		public void setCharacters(ArrayList<Characters> c)
       		{
       			characters = c;
       		}
       		public ArrayList<Characters> getCharacters()
       		{
       			return characters;
       		}
       		
       		public XmlStringBuilder toXML()
            {
       			XmlStringBuilder buf = new XmlStringBuilder();
    	        buf.halfOpenElement("reward");
    	        buf.optAttribute("key", key);
    	        buf.optAttribute("label", label);
    	        buf.optAttribute("required_character", required_character);
    	        buf.rightAngleBracket();
    	        
    	        // optElement skips the element when reward_name is null. It must come after
    	        // rightAngleBracket because it is content, not an attribute. It also comes before
    	        // the characters, so reward_name is the first child.
    	        buf.optElement("reward_name", reward_name);
    	        
    	        synchronized (characters)
    	        {
    	        	Iterator<Characters> itEntries = characters.iterator();
    	            while(itEntries.hasNext())
    	            {
    	                Characters chara = itEntries.next();
    	                buf.append(chara.toXML());
    	            }
    	        }
    	        
    	        buf.closeElement("reward");
                return buf;
       		}
       		
       		/**
       		 * Serialized as a self-closing characters element with optional id and name
       		 * attributes, so it never holds child content.
       		 */
       		public static class Characters
       		{
       			public String id;
       			public String name;
       			
       			public String getId()
       			{
       				return id;
       			}
       			public void setId(String id)
       			{
       				this.id = id;
       			}
       			
       			public String getName()
       			{
       				return name;
       			}
       			public void setName(String name)
       			{
       				this.name = name;
       			}
       			
       			public XmlStringBuilder toXML()
            {
       			return new XmlStringBuilder().halfOpenElement("characters")
                            .optAttribute("id", id)
                            .optAttribute("name", name)
                            .closeEmptyElement();
            }
       		}
       	}
    }
}
