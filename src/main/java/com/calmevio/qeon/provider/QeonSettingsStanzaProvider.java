/*
 * Reads a settings query into a QeonSettingsStanza as a list of name and value pairs, one per item
 * element, and returns at the closing query tag.
 */
package com.calmevio.qeon.provider;

import com.calmevio.qeon.packet.QeonSettingsStanza;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonSettingsStanzaProvider extends IQProvider<QeonSettingsStanza> { 
	   
	    @Override
	    public QeonSettingsStanza parse(XmlPullParser parser, int initialDepth)
	            throws XmlPullParserException,
	            IOException, SmackException {
	    	
	        // No attributes of the query element itself are read. Only child item elements matter,
	        // and any other tags pass through the loop untouched.
	        QeonSettingsStanza settings = new QeonSettingsStanza();
	        String startTag = null;
	        QeonSettingsStanza.Item settingSetting = null;
	        
	        while(true){
	            int eventType = parser.next();
	            switch(eventType){
	                case XmlPullParser.START_TAG  : {
	                    startTag = parser.getName();
	                    switch(startTag){
	                    case "item":                
	                    	settingSetting = new QeonSettingsStanza.Item();
	                    	// Name and value are copied as raw strings, and a missing attribute
	                    	// leaves null.
	                    	settingSetting.setName(parser.getAttributeValue("", "name"));
	                    	settingSetting.setValue(parser.getAttributeValue("", "value"));
	                        break;                    
	                    }
	                    break;
	                }
	                case XmlPullParser.END_TAG    : {
	                    String endTag = parser.getName();
	                    switch(endTag){
	                    case "item":                
	                    	// The pair is added when the item closes, so each item end tag yields
	                    	// one entry even if the item has child elements.
	                    	settings.getListItem().add(settingSetting);                       
	                        break;
	                    case "query":                
	                        return settings;
	                    }
	                    break;
	                }
	            }
	        }
	    }
}
