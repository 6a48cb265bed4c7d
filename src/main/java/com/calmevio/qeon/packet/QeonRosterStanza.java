/*
 * Extends Smack's roster IQ with extra query attributes (request status, ask, subscription, game
 * id and coordinates) and with its own Item type that carries profile and paging fields. Items are
 * collected through addItem, and on serialization each writes an item element after the query's
 * attributes. The query-level subscription value comes from a static field shared by all
 * instances, while ask is set per stanza. Item can also split a JID string into user, service and
 * resource through setJID. This is separate from the user passed to its constructor, which is the
 * value written as the jid attribute.
 */
package com.calmevio.qeon.packet;

import java.util.ArrayList;
import java.util.Iterator;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class QeonRosterStanza extends RosterPacket
{
	/**
	 * Private and never reassigned in this class, so addItem's null check passes for normally
	 * built objects. Only addItem and the live list from getQeonRosterItems change its contents.
	 */
	private ArrayList<Item> rosterItems = new ArrayList<QeonRosterStanza.Item>();
    
    /**
     * Written as the ask attribute of the query; null leaves it out.
     */
    private ItemStatus itemStatus;
    /**
     * Static, so there is one value for the whole process. The stanza writes it as subscription;
     * each Item writes its own. Setting it for one request changes all later serializations.
     */
    public static ItemType itemType;
    
    private String requestStatus;
    private String game_id;
    
    private String longitude;
    private String latitude;
    
    /**
     * Query attributes go before rightAngleBracket and items after it. The item loop holds the
     * list's lock, so code that synchronizes on the list cannot change it mid-iteration.
     */
    @SuppressWarnings("rawtypes")
	@Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf)
    {
        buf.optAttribute("request_status",  requestStatus);
        buf.optAttribute("ask",  itemStatus);
        buf.optAttribute("subscription",  itemType);
        buf.optAttribute("game_id", game_id);
        
        buf.optAttribute("longitude", longitude);
        buf.optAttribute("latitude", latitude);
        buf.rightAngleBracket();
        
        synchronized (rosterItems)
        {
        	Iterator<Item> it = rosterItems.iterator();
            while (it.hasNext())
            {
                Item entry =  it.next();
                buf.append(entry.toXML());
            }
        }
        
        return buf;
    }
    
    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }
    public String getLongitude()
    {
        return longitude;
    }
    
    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }
    public String getLatitude()
    {
        return latitude;
    }
    
    public void setRequestStatus(String status)
    {
        requestStatus = status;
    }
    public String getRequestStatus()
    {
        return requestStatus;
    }
    
    public void addItem(Item entry)
    {
    	// A null entry is still added here and then throws a NullPointerException when
    	// serialization calls its toXML.
    	if(rosterItems!=null){
    		rosterItems.add(entry);
    	}
    }
    
    public int getCountItem()
    {
    	return rosterItems.size();
    }
    
    public Item getItem(int n)
    {
    	// Returns null only for an empty list. With items present, an n outside 0 to size-1 throws
    	// IndexOutOfBoundsException; for example, getItem(2) on two items throws.
    	return (rosterItems.size()>0)?rosterItems.get(n) : null;
    }
    
    public ArrayList<Item> getQeonRosterItems()
    {
        // Returns the live list, so entries added through it are serialized too.
        return rosterItems;
    }
    
    public ItemStatus getItemStatus()
    {
        return itemStatus;
    }
    
    public void setItemStatus(ItemStatus status)
    {
        itemStatus = status;
    }
    
    /**
     * Changes the subscription attribute of every QeonRosterStanza serialized afterwards, in any
     * thread.
     */
    public static void setItemType(ItemType type)
    {
        itemType = type;
    }
    
    public static ItemType getItemType()
    {
        return itemType;
    }
    
    public String getGame_id()
    {
        return game_id;
    }
    public void setGame_id(String g)
    {
        game_id = g;
    }
    
	/**
	 * Overrides toXML, so only the attributes listed there are written and the item element has no
	 * child elements.
	 */
	public static class Item extends RosterPacket.Item
    {
		/**
		 * jid is written with attribute rather than optAttribute, and it comes from getUser(), the
		 * constructor's user, not from setJID. city is written as both city and city_id, and bio
		 * as both bio and about. subscription and ask come from this Item's inherited getters, not
		 * from the stanza's static itemType.
		 */
		@Override
		public XmlStringBuilder toXML()
        {
            XmlStringBuilder buf = new XmlStringBuilder();
            buf.halfOpenElement("item");
            buf.attribute("jid", getUser());
            buf.optAttribute("fullname", fullName);
            buf.optAttribute("qeonid", qeonid);
            buf.optAttribute("photo", photo);
            buf.optAttribute("cover", cover);
            buf.optAttribute("city", city);
            buf.optAttribute("city_id", city);
            buf.optAttribute("bio", bio);
            buf.optAttribute("about", bio);
            buf.optAttribute("contactid", contactID);
            buf.optIntAttribute("nrow", nrow);
            buf.optIntAttribute("npage", npage);
            buf.optAttribute("query", query);
            buf.optAttribute("type", queryType);
            buf.optAttribute("subscription", getItemType());
            buf.optAttribute("ask", getItemStatus());
            buf.optAttribute("gender", gender);
            buf.optAttribute("qash", qash);
            buf.optAttribute("last_login", lastlogin);
            buf.optAttribute("login_game", login_game);
            buf.optAttribute("is_verified", is_verified);
            buf.optAttribute("lapak", lapak);
            buf.optAttribute("distance", distance);
            buf.rightAngleBracket();
            buf.closeElement("item");
            
            return buf;
        }
       
    	private String jid;
		private String userName;
    	private String serviceName;
    	private String resource;
    	private String contactID;
    	private String cover;
    	private String photo;
    	private String fullName;
    	private String qeonid;
    	private String gender;
    	private String bio;
    	private String city;
    	private String qash;
    	private String lastlogin;
    	private String lapak;
    	private String login_game;
    	private String is_verified;
    	private String distance;
		
		/**
		 * Paging values sent through optIntAttribute. They hold 0 until set, so an unset value
		 * still reaches the builder as 0.
		 */
		private int nrow;
		private int npage;
    	private String query;
    	private String queryType;
		
		/**
		 * Compose a new Item
		 */
		public Item(String user)
		{
		        // Passes an empty name to RosterPacket.Item; the user given here is what toXML
		        // writes as jid.
		        super(user, "");
		}
		
		/**
		 * set JID propertie; also sets userName, serviceName and resource from it
		 * @param JID
		 */
		public void setJID(String JID)
		{
			setUserName(JID);
			setServiceName(JID);
			setResource(JID);
			this.jid = JID;
		}
		
		/**
		 * get JID propertie
		 */
		public String getJID()
        {
			return jid;
        }
		
		/**
		 * set the qeonId propertie
		 * @param qeonId
		 */
		public void setQeonid(String qeonId)
		{
			this.qeonid = qeonId;
		}
		
		/**
		 * get the qeonId propertie
		 */
		public String getQeonid()
		{
			return qeonid;
		}
		
		/**
		 * get userName propertie
		 */
		public String getUserName()
		{
			return userName;
		}
		
		/**
		 * userName setter; keeps the part before "@"
		 * @param userName
		 */
		public void setUserName(String userName)
		{
			// Uses indexOf > 0 rather than >= 0, so an @ at position 0, or no @ at all, keeps the
			// whole string: @x stays @x and bob stays bob.
			String user = userName.substring(0, (userName.indexOf("@")>0)?userName.indexOf("@"):userName.length());
			this.userName = user;
		}
		
		/**
		 * get serviceName properties
		 */
		public String getServiceName()
		{
			return serviceName;
		}
		
		/**
		 * set the serviceName propertie; keeps the part between "@" and "/"
		 * @param serviceName
		 */
		public void setServiceName(String serviceName)
		{
			if(!serviceName.contains("@"))
			{
				// Without an @ there is no service part, so it becomes empty rather than null.
				this.serviceName = "";
			}
			
			else{
				// Takes from after the first @ up to the first / when that is past position 0, or
				// else to the end. If a / comes before the @, as in a/b@c, the end index falls
				// below the start and substring throws StringIndexOutOfBoundsException.
				String service = serviceName.substring(serviceName.indexOf("@")+1, (serviceName.indexOf("/")>0)?serviceName.indexOf("/"):serviceName.length());
				this.serviceName = service;
			}
		}
		
		/**
		 * get the resource propertie
		 */
		public String getResource()
		{
			return resource;
		}
		
		/**
		 * set the resource properties; keeps the part after "/"
		 * @param resource
		 */
		public void setResource(String resource)
		{
			if(!resource.contains("/"))
			{
				this.resource = "";
			}
			else{
				// Keeps everything after the first /, so a@b/c/d gives c/d.
				String res = resource.substring(resource.indexOf("/")+1,resource.length());
				this.resource = res;
			}
		}
			
		/**
		 * set fullName attribute
		 * @param fullName
		 */
		public void setFullName(String fullName)
		{
			this.fullName = fullName;
		}
		
		/**
		 * get fullName attribute
		 */
		public String getFullName()
		{
			return fullName;
		}
		
		/**
		 * get the photo properties.
		 */
		public String getPhoto()
		{
			return photo;
		}
		
		/**
		 * Set the photo properties
		 * @param photo
		 */
		public void setPhoto(String photo)
		{
			this.photo = photo;
		}
		
		/**
		 * get the cover properties.
		 */
		public String getCover()
		{
			return cover;
		}
		
		/**
		 * Set the cover properties
		 * @param cover
		 */
		public void setCover(String cover)
		{
			this.cover = cover;
		}
		
		public void setContactID(String contactID)
		{
			this.contactID = contactID;
		}
		public String getContactID()
		{
			return contactID;
		}
		
	    /**
		 * set npage properties
		 * @param page
		 */
		public void setNpage(int page)
		{
			this.npage = page;
		}
		/**
		 * get npage properties
		 */
		public int getNpage()
		{
			return this.npage;
		}

		/**
		 * set nrow properties
		 * @param row
		 */
		public void setNrow(int row)
		{
			this.nrow = row;
		}
		/**
		 * get nrow properties
		 */
		public int getNrow()
		{
			return this.nrow;
		}

		/**
		 * set query properties
		 * @param query
		 */
		public void setQuery(String query)
		{
			this.query = query;
		}
		/**
		 * get query properties
		 */
		public String getQuery()
		{
			return this.query;
		}
		
		/**
		 * set queryType properties
		 * @param queryType
		 */
		public void setQueryType(String queryType)
		{
			this.queryType = queryType;
		}
		/**
		 * get queryType properties
		 */
		public String getQueryType()
		{
			return this.queryType;
		}
		
		public enum RequestType
        {
            NONE,
            REQUEST_LINK,
            PENDING_LINK,
            REQUEST_UNLINK,
            FRIEND;
        }

		public String getGender()
		{
			return gender;
		}

		public void setGender(String gender)
		{
			this.gender = gender;
		}

		public String getBio()
		{
			return bio;
		}

		public void setBio(String bio)
		{
			this.bio = bio;
		}

		public String getCity()
		{
			return city;
		}

		public void setCity(String city)
		{
			this.city = city;
		}

		public String getQash()
		{
			return qash;
		}

		public void setQash(String qash)
		{
			this.qash = qash;
		}

		public String getLastlogin()
		{
			return lastlogin;
		}

		public void setLastlogin(String lastlogin)
		{
			this.lastlogin = lastlogin;
		}

		public String getLapak()
		{
			return lapak;
		}

		public void setLapak(String lapak)
		{
			this.lapak = lapak;
		}

		public String getLogin_game()
		{
			return login_game;
		}

		public void setLogin_game(String login_game)
		{
			this.login_game = login_game;
		}

		public String getIs_verified()
		{
			return is_verified;
		}

		public void setIs_verified(String is_verified)
		{
			this.is_verified = is_verified;
		}
		
		public void setDistance(String distance)
		{
			this.distance = distance;
		}
		
		public String getDistance()
		{
			return this.distance;
		}
    }
}
