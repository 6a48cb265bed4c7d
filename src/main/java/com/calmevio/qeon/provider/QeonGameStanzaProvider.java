/*
 * Turns a game query IQ into a QeonGameStanza. request_status and jid come from the element the
 * parser is on when parse starts; item start tags then build Items that their end tags add to the
 * list, and the query end tag returns the stanza.
 */
package com.calmevio.qeon.provider;

import com.calmevio.qeon.packet.QeonGameStanza;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonGameStanzaProvider extends IQProvider<QeonGameStanza> {

	@Override
	public QeonGameStanza parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		QeonGameStanza iq = new QeonGameStanza();
		int eventType;
		QeonGameStanza.Item games = null;
		
		// These reads must come before the first next(), while the parser still sits on the
		// starting element.
		String reqStatus = parser.getAttributeValue("", "request_status");
		iq.setRequestStatus(reqStatus);

		String jid = parser.getAttributeValue("", "jid");
		iq.setJid(jid);
		
		while (true) {
			eventType = parser.next();

			switch (eventType) {
				case XmlPullParser.START_TAG: {
					String tag = parser.getName();

					switch (tag) {
					
						case "item":
							games = new QeonGameStanza.Item();
							games.setGame_id(parser.getAttributeValue("", "game_id"));
							games.setName(parser.getAttributeValue("", "name"));
							games.setLink(parser.getAttributeValue("", "link"));
							games.setLogo(parser.getAttributeValue("", "logo"));
							games.setLastPlayed(parser.getAttributeValue("", "last_played"));
							// Presence alone decides this flag, whatever the text: now_playing="0"
							// still gives true, and only a missing attribute gives false.
							games.setNowPlaying( parser.getAttributeValue("", "now_playing")!=null);
							
							break;
						default:
							break;
					}
					break;
				}
				case XmlPullParser.END_TAG: {

					String tag = parser.getName();
					switch (tag) {
						case "item":
							iq.getListGames().add(games);
							break;
						case "query":
							return iq;

					}
				}
			}

		}

	}
}
