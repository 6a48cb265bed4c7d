/*
 * Turns a coupon query result into a QeonQPonStanza. It copies the query element's status and
 * paging attributes, then walks the child events until the closing query tag. Items, their rewards
 * and each reward's characters are built on start tags and attached to their parent on the
 * matching end tag, so the three working variables hold the innermost open element of each kind.
 * Reward names arrive as element text and are stored on the reward only when that reward closes.
 */
package com.calmevio.qeon.provider;

import com.calmevio.qeon.packet.QeonQPonStanza;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonQponStanzaProvider extends IQProvider<QeonQPonStanza> {   
	    @Override
	    public QeonQPonStanza parse(XmlPullParser parser, int initialDepth)
	            throws XmlPullParserException,
	            IOException, SmackException {
	    	
	        QeonQPonStanza qpons = new QeonQPonStanza();
	        QeonQPonStanza.Item qpon = null;
	        QeonQPonStanza.Item.Reward reward = null;
	        QeonQPonStanza.Item.Reward.Characters character = null;
	        String name=null;
	        
	        // The parser still sits on the query start tag here, so these reads take the query
	        // element's own attributes. Any attribute that is absent comes back null and is stored
	        // as null.
	        String shaked = parser.getAttributeValue("","shaked");
	        String request_status = parser.getAttributeValue("","request_status");
	        String code = parser.getAttributeValue("","code");
	        String nrow = parser.getAttributeValue("","nrow");
		    String last_id = parser.getAttributeValue("","last_id");
			
	        qpons.setRequestStatus(request_status);
	        qpons.setCode(code);
	        qpons.setShaked(shaked);
	        qpons.setNrow(nrow);
		    qpons.setLast_id(last_id);
		
	        // Reads event by event with no depth check. The method returns on the first end tag
	        // named query, whatever its depth.
	        while(true){
	            int eventType = parser.next();
	            switch(eventType){
	                case XmlPullParser.START_TAG  : {
	                    String startTag = parser.getName();
	                    switch(startTag){
	                    // Each item start tag replaces the current item, so the rewards that
	                    // follow attach to this one until another item begins.
	                    case "item":                
	                    	qpon = new QeonQPonStanza.Item();
	                    	qpon.setDescription(parser.getAttributeValue("", "description"));
	                    	qpon.setExpire_date(parser.getAttributeValue("", "expire"));  
	                    	qpon.setExpired(parser.getAttributeValue("", "expired"));  
	                    	qpon.setImage_url(parser.getAttributeValue("", "image_url"));
	                    	qpon.setName(parser.getAttributeValue("", "name"));
	                    	qpon.setQpon_code(parser.getAttributeValue("", "code"));
	                    	qpon.setQpon_id(parser.getAttributeValue("", "id"));
	                    	qpon.setRedeem_date(parser.getAttributeValue("", "redeem"));
	                    	qpon.setRedeemed(parser.getAttributeValue("", "redeemed"));
	                    	qpon.setSerial_number(parser.getAttributeValue("", "serial_number"));
	                    	qpon.setStart_date(parser.getAttributeValue("", "start"));
	                    	qpon.setStatus(parser.getAttributeValue("", "status"));
	                    	qpon.setStatus_id(parser.getAttributeValue("", "status_id"));  
	                        break;
	                    case "reward":                
	                    	// A new reward replaces the current one, so the characters elements
	                    	// that follow are collected on it until the next reward starts.
	                    	reward = new QeonQPonStanza.Item.Reward();
	                    	reward.setKey(parser.getAttributeValue("", "key"));
	                    	reward.setLabel(parser.getAttributeValue("", "label"));
	                    	reward.setRequired_character(parser.getAttributeValue("", "required_character"));
	                        break; 
	                    case "reward_name":                
	                    	// nextText reads the text and leaves the parser on the reward_name end
	                    	// tag. That end tag never reaches the loop, which is why the end-tag
	                    	// switch has no reward_name case.
	                    	name = parser.nextText();
	                        break; 
	                    case "characters":                
	                    	character = new QeonQPonStanza.Item.Reward.Characters();
	                    	character.setId(parser.getAttributeValue("", "id"));
	                    	character.setName(parser.getAttributeValue("", "name"));
	                        break; 
	                    }
	                    break;
	                }
	                case XmlPullParser.END_TAG    : {
	                    String endTag = parser.getName();
	                    switch(endTag){
	                    case "item":                
	                    	// The item is added only once it closes, after all its rewards were
	                    	// attached at their own end tags.
	                    	qpons.getListQPon().add(qpon);
	                        break;
	                    case "reward":                
	                    	// The reward takes the name held when it closes, which is the text of
	                    	// the latest reward_name read so far.
	                    	reward.setReward_name(name);
	                    	qpon.getRewards().add(reward);
	                        break;
	                    case "characters":                
	                    	// A character joins the reward that is current when the characters
	                    	// element closes.
	                    	reward.getCharacters().add(character);
	                        break;
	                    case "query":                
	                        return qpons;
	                    }
	                    break;
	                }
	            }
	        }
	    }
}
