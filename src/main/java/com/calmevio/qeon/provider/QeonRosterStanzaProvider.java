/*
 * Builds a QeonRosterStanza from a roster-style query. The query's version, request status, game
 * id and position attributes go on the stanza. Each item element becomes a QeonRosterStanza.Item
 * carrying the standard jid, ask and subscription values plus extra profile and search attributes.
 * Group elements nested in an item add group names to the item most recently opened. The item is
 * handed to the stanza when its end tag arrives, and parsing stops at the closing query tag, after
 * which the stanza is returned.
 */
package com.calmevio.qeon.provider;

import com.calmevio.qeon.packet.QeonRosterStanza;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonRosterStanzaProvider extends IQProvider<QeonRosterStanza>{

	/**
	 * Shared instance. parse keeps all its working state in local variables, so one provider can
	 * serve repeated calls.
	 */
	public static final QeonRosterStanzaProvider INSTANCE = new QeonRosterStanzaProvider();
	@Override
	public QeonRosterStanza parse(XmlPullParser parser, int initialDepth)throws XmlPullParserException, IOException,SmackException {
		QeonRosterStanza roster = new QeonRosterStanza();
		QeonRosterStanza.Item item = null;
		String version = parser.getAttributeValue("", "ver");
        roster.setVersion(version);
        String requestStatus = parser.getAttributeValue("", "request_status");
        String game_id = parser.getAttributeValue("", "game_id");
        String longitude = parser.getAttributeValue("", "longitude");
        String latitude = parser.getAttributeValue("", "latitude");
        roster.setRequestStatus(requestStatus);
        roster.setGame_id(game_id);
        roster.setLongitude(longitude);
        roster.setLatitude(latitude);
		
		   
        // The label lets the query case inside the inner switch leave the while loop, not just the
        // switch.
        outerloop:
        while(true){
            int eventType = parser.next();
            switch(eventType){
            case XmlPullParser.START_TAG:
            	String startTag = parser.getName();
                switch(startTag){
                case "item":
                	String jid = parser.getAttributeValue("", "jid");
                	parser.getAttributeValue("", "name");
                    item = new QeonRosterStanza.Item(jid);
                    item.setJID(jid);
                    String ask = parser.getAttributeValue("", "ask");
                    RosterPacket.ItemStatus status = RosterPacket.ItemStatus.fromString(ask);
                    item.setItemStatus(status);
                    String subscription = parser.getAttributeValue("", "subscription");
                    // A missing subscription defaults to the none constant, because Enum.valueOf
                    // rejects null. Any value that does not exactly match an ItemType constant
                    // name makes valueOf throw IllegalArgumentException, which aborts the parse.
                    if(subscription==null){
                    	subscription="none";
                    }
                    RosterPacket.ItemType itemType = RosterPacket.ItemType.valueOf(subscription);
                    item.setItemType(itemType);
                    
                    //try get Qeon Roster Data                    
                    String fullname = parser.getAttributeValue("", "fullname");
                    String qeonid = parser.getAttributeValue("", "qeonid");
                    String photo = parser.getAttributeValue("", "photo");
                    String cover = parser.getAttributeValue("", "cover");
                    String contactid = parser.getAttributeValue("", "contactid");
                    String query = parser.getAttributeValue("", "query");
                    String nrow = parser.getAttributeValue("", "nrow");
                    String npage = parser.getAttributeValue("", "npage");
                    String type = parser.getAttributeValue("", "type");
                    String gender = parser.getAttributeValue("", "gender");
                    String lastlogin = parser.getAttributeValue("", "last_login");
                    String is_verified = parser.getAttributeValue("", "is_verified");
                    String distance = parser.getAttributeValue("", "distance");
                    String lapak = parser.getAttributeValue("", "lapak");
                    String login_game = parser.getAttributeValue("", "login_game");
                    
                    
                    item.setFullName(fullname);
                    item.setQeonid(qeonid);
                    item.setUserName(jid);
                    item.setPhoto(photo);
                    item.setCover(cover);
                    item.setContactID(contactid);
                    item.setQuery(query);
                    item.setQueryType(type);
                    // Absent counts become 0. Present ones must be decimal integers or
                    // Integer.valueOf throws NumberFormatException: nrow="20" gives 20, while
                    // nrow="" throws.
                    item.setNrow(nrow!=null? Integer.valueOf(nrow) : 0);
                    item.setNpage(npage!=null ? Integer.valueOf(npage) : 0);
                    item.setGender(gender);
                    item.setLastlogin(lastlogin);
                    item.setIs_verified(is_verified);
                    item.setDistance(distance);
                    item.setLapak(lapak);
                    item.setLogin_game(login_game);
                    
                    
                    	
                    break;
                case "group":
                    // nextText consumes the group text and its end tag. Blank or whitespace-only
                    // names such as "  " are skipped and never reach the item.
                    String groupName = parser.nextText();
                    if(groupName!=null && groupName.trim().length()>0)
                    item.addGroupName(groupName);
                    break;
                        
                }
                
                break;
            case XmlPullParser.END_TAG:
                String endTag = parser.getName();
                switch(endTag){
                case "item":
                    // On the item's end tag it is passed to both addRosterItem and addItem. What
                    // each of these does with it is decided in QeonRosterStanza.
                    roster.addRosterItem(item);
                    roster.addItem(item);
                    break;
                case "query":
                    // Leaves the labelled loop so the built stanza is returned below.
                    break outerloop;
                }
                
                break;
            }
        }
        return roster;
	}
	

}
