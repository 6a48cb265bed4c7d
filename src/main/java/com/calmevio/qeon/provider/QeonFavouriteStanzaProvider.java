package com.calmevio.qeon.provider;

import com.calmevio.qeon.packet.QeonFavouriteStanza;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds one favourite Item per item element. request_status, fav_id, user_id and username come
 * from the query element the parser is on when parse starts.
 */
public class QeonFavouriteStanzaProvider extends IQProvider<QeonFavouriteStanza> {

	@Override
	public QeonFavouriteStanza parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		QeonFavouriteStanza iq = new QeonFavouriteStanza();
		iq.setRequestStatus(parser.getAttributeValue("", "request_status"));
		iq.setFav_id(parser.getAttributeValue("", "fav_id"));
		iq.setUser_id(parser.getAttributeValue("", "user_id"));
		iq.setUsername(parser.getAttributeValue("", "username"));

		QeonFavouriteStanza.Item fave = null;
		while (true) {
			int eventType = parser.next();
			switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("item".equals(parser.getName())) {
						fave = new QeonFavouriteStanza.Item();
						fave.setFavourite_id(parser.getAttributeValue("", "favourite_id"));
						fave.setJid(parser.getAttributeValue("", "jid"));
						fave.setName(parser.getAttributeValue("", "name"));
						fave.setDescription(parser.getAttributeValue("", "description"));
						fave.setGenre(parser.getAttributeValue("", "genre"));
						// position and follow_status are set only when present.
						String position = parser.getAttributeValue("", "position");
						if (position != null) {
							fave.setPosition(Integer.valueOf(position));
						}
						String follow = parser.getAttributeValue("", "follow_status");
						if (follow != null) {
							fave.setFollow_status(Boolean.parseBoolean(follow));
						}
						fave.setImage_url(parser.getAttributeValue("", "image_url"));
						fave.setUsername(parser.getAttributeValue("", "username"));
						fave.setCategory(parser.getAttributeValue("", "category"));
					}
					break;
				case XmlPullParser.END_TAG:
					switch (parser.getName()) {
						case "item":
							iq.getListFave().add(fave);
							break;
						case "query":
							return iq;
					}
					break;
			}
		}
	}
}
