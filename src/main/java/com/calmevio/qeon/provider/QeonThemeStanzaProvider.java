/*
 * Reads a theme list query into a QeonThemeStanza. It makes one item per item element from that
 * element's attributes, adds the item when the element closes, and returns at the closing query
 * tag.
 */
package com.calmevio.qeon.provider;

import com.calmevio.qeon.packet.QeonThemeStanza;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonThemeStanzaProvider extends IQProvider<QeonThemeStanza> {  
	    @Override
	    public QeonThemeStanza parse(XmlPullParser parser, int initialDepth)
	            throws XmlPullParserException,
	            IOException, SmackException {
	    	
	        // No attributes are read from the query element itself.
	        QeonThemeStanza theme = new QeonThemeStanza();
	        QeonThemeStanza.Item themeItem = null;
	        
	        while(true){
	            int eventType = parser.next();
	            switch(eventType){
	                case XmlPullParser.START_TAG  : {
	                    String startTag = parser.getName();
	                    switch(startTag){
	                    case "item":                
	                    	themeItem = new QeonThemeStanza.Item();
	                    	// is_local is set only when present. parseBoolean turns "TRUE" or
	                    	// "true" into true and any other text into false.
	                    	if(parser.getAttributeValue("", "is_local")!=null){
	                    		themeItem.setIs_local(Boolean.parseBoolean(parser.getAttributeValue("", "is_local")));
	                    	}                    	
	                    	themeItem.setName(parser.getAttributeValue("", "name"));
	                    	// Order and version are kept as text, with no number conversion.
	                    	themeItem.setOrder(parser.getAttributeValue("", "order"));
	                    	themeItem.setTheme_description(parser.getAttributeValue("", "description"));
	                    	// The id comes from the themes_id attribute, not from id.
	                    	themeItem.setTheme_id(parser.getAttributeValue("", "themes_id"));
	                    	themeItem.setTheme_version(parser.getAttributeValue("", "version"));
	                    	themeItem.setThumbnail(parser.getAttributeValue("", "thumbnail"));
	                        break;                    
	                    }
	                    break;
	                }
	                case XmlPullParser.END_TAG    : {
	                    String endTag = parser.getName();
	                    switch(endTag){
	                    case "item":                
	                    	// Items are added as they close, so list position follows their order
	                    	// in the XML.
	                    	theme.getListItem().add(themeItem);
	                        break;
	                    case "query":                
	                        return theme;
	                    }
	                    break;
	                }
	            }
	        }
	    }
}
