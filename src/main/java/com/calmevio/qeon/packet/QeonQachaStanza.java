/*
 * Models a jabber:iq:qacha query IQ that carries only request_status, shaked and last_id as
 * optional attributes, with no child elements; fields left null are left out of the XML.
 */
package com.calmevio.qeon.packet;

import org.jivesoftware.smack.packet.IQ;

public class QeonQachaStanza extends IQ
{
	public String last_id;
    public String requestStatus;
    public String shaked;
    
    public QeonQachaStanza() {
        super("query", "jabber:iq:qacha");
    }

    public QeonQachaStanza(IQ iq) {
        super(iq);
    }
    
    public String getLast_id()
    {
        return last_id;
    }
    public void setLast_id(String l)
    {
        last_id = l;
    }

    public String getRequestStatus()
    {
        return requestStatus;
    }
    public void setRequestStatus(String s)
    {
        requestStatus = s;
    }
    
    public String getShaked()
    {
        return shaked;
    }
    public void setShaked(String s)
    {
        shaked = s;
    }
    
    /**
     * Writes the attributes, then ends the start tag; Smack closes the query element after this
     * returns.
     */
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) 
    {
        xml.optAttribute("request_status", requestStatus);
        xml.optAttribute("shaked", shaked);
        xml.optAttribute("last_id", last_id);
        xml.rightAngleBracket();
        return xml;
    }
}
