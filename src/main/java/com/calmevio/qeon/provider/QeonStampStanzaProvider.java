/*
 * Parses a sticker catalogue query into a QeonStampStanza. Each item element becomes a category
 * with its metadata, and each detail element inside it becomes one stamp of that category. Details
 * collect in a working list that is attached to the category when the item closes and then
 * replaced by a new list, so categories do not share lists. Timestamps and flags are converted
 * from attribute text only when present, and the stanza is returned at the closing query tag.
 */
package com.calmevio.qeon.provider;

import com.calmevio.qeon.packet.QeonStampStanza;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonStampStanzaProvider extends IQProvider<QeonStampStanza> {   
	    @Override
	    public QeonStampStanza parse(XmlPullParser parser, int initialDepth)
	            throws XmlPullParserException,
	            IOException, SmackException {
	    	
	        QeonStampStanza stickers = new QeonStampStanza();
	        QeonStampStanza.Item sticker = null;
	        QeonStampStanza.ItemDetail stamp = new QeonStampStanza.ItemDetail();
	        // Holds the details of the item currently open until that item's end tag hands them
	        // over.
	        ArrayList<QeonStampStanza.ItemDetail> stampList = new ArrayList<QeonStampStanza.ItemDetail>();
	        // Only request_status is taken from the query element itself.
	        String requestStatus = parser.getAttributeValue("","request_status");
	        stickers.setRequestStatus(requestStatus);
	        
	        while(true){
	            int eventType = parser.next();
	            switch(eventType){
	                case XmlPullParser.START_TAG  : {
	                    String startTag = parser.getName();
	                    switch(startTag){
	                    case "item":                
	                        // All item attributes are read before the item is built. Text fields
	                        // are copied as they are, while dates and flags are converted below.
	                        String id = parser.getAttributeValue("", "id");
	                        String name = parser.getAttributeValue("", "name");
	                        String by = parser.getAttributeValue("", "by");
	                        String description = parser.getAttributeValue("", "description");
	                        String url = parser.getAttributeValue("", "url");
	                        String urlThumb = parser.getAttributeValue("", "url_thumb");
	                        String tabIcon = parser.getAttributeValue("", "tab_icon");
	                        String price = parser.getAttributeValue("", "price");
	                        String promoStartDate  = parser.getAttributeValue("", "promo_start_date");
	                        String promoEndDate  = parser.getAttributeValue("", "promo_end_date");
	                        String createdDate = parser.getAttributeValue("", "created_date");
	                        String expiredDate  = parser.getAttributeValue("", "expired_date");
	                        String defaultStatus  = parser.getAttributeValue("", "default_status");
	                        String activeStatus  = parser.getAttributeValue("", "active_status");
	                    	String lastUpdate  = parser.getAttributeValue("", "last_update");
	                    	String canExpired  = parser.getAttributeValue("", "can_be_expired");
	                    	String canTried  = parser.getAttributeValue("", "can_be_tried");
	                    	String free  = parser.getAttributeValue("", "is_free");
	                    	String downloaded  = parser.getAttributeValue("", "is_downloaded");

	                    	sticker = new QeonStampStanza.Item();                    	
	                    	
	                    	sticker.setId(id);
	                    	sticker.setName(name);
	                    	sticker.setBy(by);
	                    	sticker.setDescription(description);
	                    	sticker.setUrl(url);
	                    	sticker.setUrlThumb(urlThumb);
	                    	sticker.setUrlTabIcon(tabIcon);
	                    	sticker.setPrice(price);
	                    	// Dates are numeric text taken as milliseconds since the epoch, so
	                    	// "1000" becomes one second after it. Non-numeric text makes
	                    	// Long.parseLong throw NumberFormatException and ends the parse.
	                    	if(promoStartDate!=null){
	                    		sticker.setPromoStartDate(new Date(Long.parseLong(promoStartDate)));
	                    	}
	                    	if(promoEndDate!=null){
	                    		sticker.setPromoEndDate(new Date(Long.parseLong(promoEndDate)));
	                    	}
	                    	if(createdDate!=null){
	                    		sticker.setCreatedDate(new Date(Long.parseLong(createdDate)));
	                    	}
	                    	if(expiredDate!=null){
	                    		sticker.setExpiredDate(new Date(Long.parseLong(expiredDate)));
	                    	}
	                    	// Boolean.parseBoolean gives true only for "true" in any letter case,
	                    	// so "1" or "yes" become false. An absent flag skips its setter and
	                    	// leaves the item's field as it was.
	                    	if(defaultStatus!=null){
	                    		sticker.setDefaultStatus(Boolean.parseBoolean(defaultStatus));
	                    	}
	                    	if(activeStatus!=null){
	                    		sticker.setActiveStatus(Boolean.parseBoolean(activeStatus));
	                    	}
	                    	if(lastUpdate!=null){
	                    		// Unlike the four date fields, last_update is stored as the raw
	                    		// long rather than a Date.
	                    		sticker.setLastUpdate(Long.parseLong(lastUpdate));
	                    	}
	                    	if(canExpired!=null){
	                    		sticker.setCanExpired(Boolean.parseBoolean(canExpired));
	                    	}
	                    	if(canTried!=null){
	                    		sticker.setCanTried(Boolean.parseBoolean(canTried));
	                    	}
	                    	if(free!=null){
	                    		sticker.setFree(Boolean.parseBoolean(free));
	                    	}
	                    	if(downloaded!=null){
	                    		sticker.setDownloaded(Boolean.parseBoolean(downloaded));
	                    	}
	                        break;      
	                    case "detail":                
		                    // Reuses the id, name, url and urlThumb variables declared in the item
		                    // case, since all cases share the switch block's scope.
		                    id = parser.getAttributeValue("", "id");
		                    name = parser.getAttributeValue("", "name");
	                        url = parser.getAttributeValue("", "url");
	                        urlThumb = parser.getAttributeValue("", "url_thumb");
	                        stamp = new QeonStampStanza.ItemDetail();	                    	
	                    	stamp.setId(id);
	                    	// The category id comes from the item opened before this detail, so
	                    	// detail elements are expected inside an item element.
	                    	stamp.setCategoryId(sticker.getId());
	                    	stamp.setName(name);
	                    	stamp.setServerURL(url);
	                    	stamp.setServerURLThumb(urlThumb);
	                        break; 
	                    }
	                    break;
	                }
	                case XmlPullParser.END_TAG    : {
	                    String endTag = parser.getName();
	                    switch(endTag){
	                    case "item":                
	                    	// The filled list goes to the category, and a new list is started
	                    	// right after so later details do not append to this category's
	                    	// stamps.
	                    	sticker.setStampList(stampList);
	                    	stickers.addStampCategoryItem(sticker);
	                    	  stampList = new ArrayList<QeonStampStanza.ItemDetail>();
	                        break;
	                    case "detail":                
	                    	// A stamp joins the working list only when its detail element closes.
	                    	stampList.add(stamp);
	                        break;
	                    case "query":                
	                        return stickers;
	                    }
	                    break;
	                }
	            }
	        }
	    }
}
