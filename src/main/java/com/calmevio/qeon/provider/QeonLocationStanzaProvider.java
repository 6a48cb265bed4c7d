/*
 * Parses a location query IQ into a QeonLocationStanza of city and province Items, taking
 * request_status from the starting element. Item start tags build an Item, item end tags add it to
 * the list, and the query end tag returns the stanza.
 */
package com.calmevio.qeon.provider;

import com.calmevio.qeon.packet.QeonLocationStanza;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonLocationStanzaProvider extends IQProvider<QeonLocationStanza> {

	@Override
	public QeonLocationStanza parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		QeonLocationStanza iq = new QeonLocationStanza();
		int eventType;
		String reqStatus = parser.getAttributeValue("", "request_status");
		iq.setRequestStatus(reqStatus);

		QeonLocationStanza.Item locs = null;
		while (true) {
			eventType = parser.next();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				switch (parser.getName()) {
				case "item":
					String city_id =parser.getAttributeValue("", "city_id");
					String city_name =parser.getAttributeValue("", "city_name");
					String province_id =parser.getAttributeValue("", "province_id");
					String province_name =parser.getAttributeValue("", "province_name");
					
					locs = new QeonLocationStanza.Item();
					// Each field is set only when its attribute is present, so absent ones keep
					// the Item's defaults; ids go through Integer.parseInt, so city_id="12" gives
					// 12 and a non-numeric value throws NumberFormatException out of parse.
					if(city_id!=null){
						locs.setCity_id(Integer.parseInt(city_id));
					}
					if(city_name!=null){
						locs.setCity_name(city_name);
					}
					if(province_id!=null){
						locs.setProvince_id(Integer.parseInt(province_id));
					}
					if(province_name!=null){
						locs.setProvince_name(province_name);
					}
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				switch (parser.getName()) {
				case "item":
					iq.getListItem().add(locs);
					break;
				case "query":
					return iq;
				}
				break;
			}
		}
	}
}
