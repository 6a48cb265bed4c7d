/*
 * Reads a news query IQ into a QeonNewsStanza. Each item start tag builds an Item from its
 * article, category, date, image, description and title attributes, the item end tag adds it to
 * the list, and the query end tag returns the stanza; other tags are skipped.
 */
package com.calmevio.qeon.provider;

import com.calmevio.qeon.packet.QeonNewsStanza;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonNewsStanzaProvider extends IQProvider<QeonNewsStanza> {
	
	@Override
	public QeonNewsStanza parse(XmlPullParser parser, int initialDepth)	throws XmlPullParserException, IOException, SmackException {
		
		QeonNewsStanza iq = new QeonNewsStanza();
		int eventType;

		QeonNewsStanza.Item news = null;
		while (true) {
			eventType = parser.next();

			switch (eventType) {
	            case XmlPullParser.START_TAG: {
	                String tag = parser.getName();
	                switch (tag) {
	                	case "item":
	                		news = new QeonNewsStanza.Item();
	                		// Set only when present; parseBoolean yields true only for true in any
	                		// letter case, so is_featured="1" becomes false.
	                		if(parser.getAttributeValue("", "is_featured")!=null){
	                			news.setIs_featured(Boolean.parseBoolean(parser.getAttributeValue("", "is_featured")));
							}
	                		// The remaining attributes are copied as raw strings, with null for
	                		// any that are missing.
	                		news.setArticle_id(parser.getAttributeValue("", "article_id"));
	                		news.setArticle_type_id(parser.getAttributeValue("", "article_type_id"));
	                		news.setArticle_type_name(parser.getAttributeValue("", "article_type_name"));
	                		news.setCategory_id(parser.getAttributeValue("", "category_id"));
	                		news.setCategory_name(parser.getAttributeValue("", "category_name"));
	                		news.setDate(parser.getAttributeValue("", "date"));
	                		news.setCreated_date(parser.getAttributeValue("", "created_date"));
	                		news.setImage_featured(parser.getAttributeValue("", "image_featured"));
	                		news.setImage_thumb(parser.getAttributeValue("", "image_thumb"));
	                		news.setShort_desc(parser.getAttributeValue("", "short_desc"));
	                		news.setTitle(parser.getAttributeValue("", "title"));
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
							// Adds the Item built at the latest item start tag, so items keep
							// document order.
							iq.getListItem().add(news);
							break;
						case "query":
							return iq;
					}
	            }
			}
		}
	}
}
