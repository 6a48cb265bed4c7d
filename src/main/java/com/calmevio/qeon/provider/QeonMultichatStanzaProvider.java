/*
 * Reads a multi-user chat list IQ into a QeonMultiChatStanza of room Items, each holding
 * Participants, with request_status taken from the starting element. Two cursors track the current
 * room and the current participant: a participant end tag attaches the participant to the current
 * room, an item end tag adds the room, and the query end tag returns the stanza. Participant tags
 * must therefore sit inside an item.
 */
package com.calmevio.qeon.provider;

import com.calmevio.qeon.packet.QeonMultiChatStanza;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonMultichatStanzaProvider extends IQProvider<QeonMultiChatStanza> {
	@Override
	public QeonMultiChatStanza parse(XmlPullParser parser, int initialDepth)	throws XmlPullParserException, IOException, SmackException {
		QeonMultiChatStanza iq = new QeonMultiChatStanza();
		int eventType;
		
		String request_status = parser.getAttributeValue("", "request_status");
		iq.setRequest_status(request_status);
	
		QeonMultiChatStanza.Item qmucitem = null;
		QeonMultiChatStanza.Item.Participant qmucparticipant = null;
		
		while (true) {
			eventType = parser.next();
			switch (eventType) {
	            case XmlPullParser.START_TAG: {
	                String tag = parser.getName();
	                switch (tag) {	                
						case "item":
							qmucitem = new QeonMultiChatStanza.Item();					
							qmucitem.setJid(parser.getAttributeValue("", "jid"));
							qmucitem.setName(parser.getAttributeValue("", "name"));
							qmucitem.setCreated_date(parser.getAttributeValue("", "created_date"));
							qmucitem.setImage(parser.getAttributeValue("", "image"));
							break;
							
						case "participant":
							qmucparticipant = new QeonMultiChatStanza.Item.Participant();
							qmucparticipant.setRoom_jid(parser.getAttributeValue("", "room_jid"));
							qmucparticipant.setParticipant_jid(parser.getAttributeValue("", "participant_jid"));
							qmucparticipant.setQeon_id(parser.getAttributeValue("", "qeon_id"));
							qmucparticipant.setPhoto(parser.getAttributeValue("", "photo"));
							// Boolean.parseBoolean gives true only for true in any letter case, so
							// owner="yes" becomes false; a missing attribute leaves the default.
							if(parser.getAttributeValue("", "owner")!=null){
								qmucparticipant.setOwner(Boolean.parseBoolean(parser.getAttributeValue("", "owner")));
							}
							break;
						default:
							
							break;
	                }
	                break;
	            }
	            case XmlPullParser.END_TAG: {

	                String tag = parser.getName();
					switch(tag){
						case "item":
							iq.getItems().add(qmucitem);
							break;
						case "participant":
							// Needs an item start tag before this participant; the case then falls
							// through to default's break, which only leaves the switch.
							qmucitem.getParticipants().add(qmucparticipant);
						default:
							break;
						// Matched by its label though it follows default.
						case "query":
							return iq;
					}
	            }
	        }
		}
	}
}
