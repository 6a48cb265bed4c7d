package com.calmevio.qeon.packet;

import com.calmevio.qeon.packetextension.QeonCustomExtension;
import com.calmevio.qeon.utils.QeonConstants;

/**
 * Profile IQ: a QeonRosterStanza whose query is in the jabber:iq:profile namespace and also carries
 * the device_id and device of a push_notification request, for example
 * <query xmlns='jabber:iq:profile' device_id='REG' device='android' request_status='push_notification'>.
 */
public class QeonProfileStanza extends QeonRosterStanza
{
    private String device_id;
    private String device;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        IQChildElementXmlStringBuilder buf = new IQChildElementXmlStringBuilder(
                new QeonCustomExtension(QeonConstants.ELEMENT_NAME_QUERY, QeonConstants.NAMESPACE_PROFILE_EXTENSION));
        buf.optAttribute("device_id", device_id);
        buf.optAttribute("device", device);
        return super.getIQChildElementBuilder(buf);
    }

    public String getDevice_id()
    {
        return device_id;
    }

    public void setDevice_id(String device_id)
    {
        this.device_id = device_id;
    }

    public void setDevice(String device)
    {
        this.device = device;
    }
}
