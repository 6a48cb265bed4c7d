/*
 * Sends a request for the event list over the application's connection, and drops it when there is
 * no connection or sending fails.
 */
package com.valrabex.chat.alpha.helper;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packet.QeonEventStanza;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class EventHelper extends QeonHelper {
    public EventHelper(QeonXMPPConnection con) {
        super(con);
    }

    /**
     * Getting list of events
     */
    public static void getEventList() {
        if (QeonChatApplication.getConnection() != null) {
            QeonEventStanza packet = new QeonEventStanza();
            packet.setType(IQ.Type.get);
            // The request type comes from QeonUtils.REQUEST_STATUS_EVENT_LIST instead of a literal
            // string.
            packet.setRequestStatus(QeonUtils.REQUEST_STATUS_EVENT_LIST);
            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
            }
        }
    }
}
