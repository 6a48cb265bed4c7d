/*
 * Builds a QeonQachaStanza from the shaked, request_status and last_id attributes of the element
 * the parser is on, without calling next(), so the parser stays on that start element; absent
 * attributes become null.
 */
package com.calmevio.qeon.provider;

import com.calmevio.qeon.packet.QeonQachaStanza;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonQachaStanzaProvider extends IQProvider<QeonQachaStanza>{
	
	@Override
	public QeonQachaStanza parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		QeonQachaStanza stanza = new QeonQachaStanza();
		String shaked = parser.getAttributeValue("", "shaked");
		String request_status = parser.getAttributeValue("", "request_status");
		String last_id = parser.getAttributeValue("", "last_id");
		stanza.setShaked(shaked);
		stanza.setRequestStatus(request_status);
		stanza.setLast_id(last_id);
		return stanza;
	}
	
}
