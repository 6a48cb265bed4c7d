/*
 * Parses a top-up query into a QeonTopupStanza. The status, amount and phone attributes of the
 * query element go on the stanza, each item element becomes a carrier, and each denom inside an
 * item becomes a denomination of that carrier. Instruction text is held until the query closes and
 * then set once on the stanza, which is returned at that point.
 */
package com.calmevio.qeon.provider;

import com.calmevio.qeon.packet.QeonTopupStanza;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonTopupStanzaProvider extends IQProvider<QeonTopupStanza> {   
	    @Override
	    public QeonTopupStanza parse(XmlPullParser parser, int initialDepth)
	            throws XmlPullParserException,
	            IOException, SmackException {
	    	
	        QeonTopupStanza topup = new QeonTopupStanza();
	        QeonTopupStanza.Item carrier = null;
	        QeonTopupStanza.Item.Denom denom = null;
	        String instruction = null;
	        
	        // These are the query element's attributes, read while the parser is still on its
	        // start tag. Missing ones are stored as null.
	        String topup_code = parser.getAttributeValue("","topup_code");
	        String success = parser.getAttributeValue("","success");
	        String qash = parser.getAttributeValue("","qash");
	        String current_qash = parser.getAttributeValue("","current_qash");
       		String request_status = parser.getAttributeValue("","request_status");
       		String method_code = parser.getAttributeValue("", "method_code");
       		String nominal_topup = parser.getAttributeValue("", "nominal");
       		String phone = parser.getAttributeValue("", "phone");	
       		
       		topup.setTopup_code(topup_code);
       		topup.setSuccess(success);
       		topup.setQash(qash);
       		topup.setCurrent_qash(current_qash);
       		topup.setRequest_status(request_status);
       		topup.setMethod_code(method_code);
       		topup.setNominal(nominal_topup);
       		topup.setPhone(phone);
	        
	        while(true){
	            int eventType = parser.next();
	            switch(eventType){
	                case XmlPullParser.START_TAG  : {
	                    String startTag = parser.getName();
	                    switch(startTag){
	                    case "item":                
	                    	carrier = new QeonTopupStanza.Item();
	                    	carrier.setLabel_carrier(parser.getAttributeValue("", "label"));
	                    	carrier.setName_carrier(parser.getAttributeValue("", "name"));
	                    	carrier.setType(parser.getAttributeValue("", "type"));
	                        break;      
	                    // A denom's nominal and qash attributes belong to the denom element and
	                    // are separate from the query-level ones read above.
	                    case "denom":                
	                    	denom = new QeonTopupStanza.Item.Denom();
	                    	denom.setBonus_qash(parser.getAttributeValue("", "bonus_qash"));
	                    	denom.setLabel_denom(parser.getAttributeValue("", "label"));
	                    	denom.setNominal_denom(parser.getAttributeValue("", "nominal"));
	                    	denom.setNominal_qash(parser.getAttributeValue("", "qash"));
	                        break; 
	                    case "instruction":                
	                    	// nextText also consumes the instruction end tag. If several
	                    	// instruction elements appear, the last one read is kept.
	                    	instruction = parser.nextText();
	                        break; 
	                    }
	                    break;
	                }
	                case XmlPullParser.END_TAG    : {
	                    String endTag = parser.getName();
	                    switch(endTag){
	                    case "item":                
	                    	// The carrier is added at its end tag, after its denoms were attached.
	                    	topup.getListCarrier().add(carrier);
	                        break;
	                    case "denom":                
	                    	// The denom is attached to the carrier opened most recently, so denom
	                    	// elements are expected inside an item.
	                    	carrier.getListDenom().add(denom);                   	
	                        break;
	                    case "query":                
	                    	// The instruction is applied only here, so its element may appear
	                    	// anywhere before the query closes, even after the items.
	                    	topup.setInstruction(instruction);
	                        return topup;
	                    }
	                    break;
	                }
	            }
	        }
	    }
}
