/*
 * Reads a query IQ payload into a QeonEventStanza. Each item start tag creates an Item from its
 * event_id, title, content, image and type attributes, the matching end tag appends it to the
 * list, and the query end tag ends parsing and returns the stanza.
 */
package com.calmevio.qeon.provider;

import com.calmevio.qeon.packet.QeonEventStanza;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonEventStanzaProvider extends IQProvider<QeonEventStanza> {

    @Override
    public QeonEventStanza parse(XmlPullParser parser, int arg1) throws XmlPullParserException,
            IOException, SmackException {
        QeonEventStanza iq = new QeonEventStanza();
        int eventType;
		QeonEventStanza.Item event = null;

        // Loops until the query end tag; other tags are skipped, and items land in document order.
        while (true) {
            eventType = parser.next();

            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String tag = parser.getName();

                    switch (tag) {
					
						case "item":
							// Attributes absent from the tag leave the matching fields null, since
							// getAttributeValue returns null for them.
							event = new QeonEventStanza.Item();
							event.setEvent_id(parser.getAttributeValue("", "event_id"));
							event.setTitle(parser.getAttributeValue("", "title"));
							event.setContent(parser.getAttributeValue("", "content"));
							event.setImage(parser.getAttributeValue("", "image"));
							event.setType(parser.getAttributeValue("", "type"));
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
							// Adds the Item built at the latest item start tag.
							iq.getListItem().add(event);
							break;
						case "query":
							return iq;
						
					}
                }
            }

        }

    }
}
