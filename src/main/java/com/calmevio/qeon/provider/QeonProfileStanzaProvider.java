/*
 * Parses a profile query IQ into a QeonProfileStanza whose entries are QeonRosterStanza.Item
 * contacts. request_status and device_id come from the starting element. Each item start tag
 * builds a new current Item from its attributes, group tags nested inside add group names to it,
 * and the item end tag hands it to iq.addItem; the query end tag returns the stanza.
 */
package com.calmevio.qeon.provider;

import com.calmevio.qeon.packet.QeonProfileStanza;
import com.calmevio.qeon.packet.QeonRosterStanza;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonProfileStanzaProvider extends IQProvider<QeonProfileStanza>{
	@Override
    public QeonProfileStanza parse(XmlPullParser parser, int initialDepth)
    		throws XmlPullParserException, IOException, SmackException {
    		
        QeonProfileStanza iq = new QeonProfileStanza();
        String reqStatus = parser.getAttributeValue("", "request_status");
        String device_id = parser.getAttributeValue("", "device_id");
        iq.setRequestStatus(reqStatus);
        iq.setDevice_id(device_id);
		
		// Current contact shared by start and end handling; a group tag writes to this Item, so it
		// must follow an item start tag.
		QeonRosterStanza.Item item = null;
		while(true){
			int eventType = parser.next();
			switch(eventType){
				case XmlPullParser.START_TAG:
		            String startTag = parser.getName();
		            // Declared per start tag; only the item case fills them.
		            String userName, name, city, qash, is_verified, lapak, qeonid, bio, photo, cover, distance, gender, login_game;
		            switch(startTag){
		            	case "group":
		            		// nextText reads the text and moves to the group's end tag, so that
		            		// end tag never reaches the END_TAG case; blank names such as "  " are
		            		// dropped.
		            		String groupName = parser.nextText();
	                        if(groupName != null && groupName.trim().length() > 0)
	                        {
	                            item.addGroupName(groupName);
	                        }
	                        break;
             	
		            	case "item":
		            		userName = parser.getAttributeValue("", "jid");
		            		name = parser.getAttributeValue("", "fullname");
		            		qeonid = parser.getAttributeValue("", "qeonid");
		            		photo = parser.getAttributeValue("", "photo");
							cover = parser.getAttributeValue("", "cover");
		            		bio = parser.getAttributeValue("", "about");
							gender = parser.getAttributeValue("", "gender");
		            		city = parser.getAttributeValue("", "city_id");
		            		qash = parser.getAttributeValue("", "qash");
		            		is_verified = parser.getAttributeValue("", "is_verified");
		            		distance = parser.getAttributeValue("", "distance");
		            		lapak = parser.getAttributeValue("", "lapak");
		            		login_game = parser.getAttributeValue("", "login_game");
		            		
		            		item = new QeonRosterStanza.Item(userName);
							item.setBio(bio);
							item.setGender(gender);
		            		// The jid fills the constructor argument, JID and userName alike.
		            		item.setJID(userName);
		            		item.setQeonid(qeonid);
		            		item.setFullName(name);
		            		item.setUserName(userName);
		            		item.setPhoto(photo);
							item.setCover(cover);
		            		item.setCity(city);
		            		item.setQash(qash);
		            		item.setIs_verified(is_verified);
		            		item.setDistance(distance);
		            		item.setLapak(lapak);
		            		
		            		// ask is turned into an ItemStatus and stored on the Item.
		            		String approved = parser.getAttributeValue("", "ask");
		    				RosterPacket.ItemStatus status = RosterPacket.ItemStatus.fromString(approved);
		    				item.setItemStatus(status);
							item.setLogin_game(login_game);
		    				String itemTypeString = parser.getAttributeValue("", "subscription");
		    				// subscription must spell an ItemType constant name exactly, since
		    				// valueOf throws IllegalArgumentException for other text; a missing
		    				// attribute gives null.
		    				RosterPacket.ItemType itemType = null != itemTypeString ? RosterPacket.ItemType.valueOf(itemTypeString)
		    				        : null;
		    				item.setItemType(itemType);

		            		break;
					}
					break;
				
				case XmlPullParser.END_TAG:
		            String endTag = parser.getName();
		            switch(endTag){
		            	case "item":
		            		// Adds the current Item once its group tags have been read.
		            		iq.addItem(item);
		            		break;
		            	case "query":
		            		return iq;
		            }
					
			}
		}
    	
    }
}
