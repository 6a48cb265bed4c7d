/*
 * Requests stamp category data over the application-wide connection, using get-type stamp stanzas
 * that differ only in their request status. Nothing is sent when the connection is null, and a
 * NotConnectedException is printed rather than retried.
 */
package com.valrabex.chat.alpha.helper;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packet.QeonStampStanza;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class StampHelper extends QeonHelper {
    public StampHelper(QeonXMPPConnection con)
    {
        super(con);
    }

    /**
     * Uses the literal status "get_all_stamp_category" rather than a QeonUtils constant, so a
     * change on the server side needs this string edited here.
     */
    public static void getDefaultStampCategory()
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonStampStanza packet = new QeonStampStanza();
            packet.setType(IQ.Type.get);
            packet.setRequestStatus("get_all_stamp_category");

            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No request status is set, so the stanza goes out with that field at whatever QeonStampStanza
     * holds by default.
     */
    public static void getStampCategory()
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonStampStanza packet = new QeonStampStanza();
            packet.setType(IQ.Type.get);

            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the literal status "get_stamp_category", which differs from the all-category request
     * only in that string.
     */
    public static void getStampListCategory()
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonStampStanza packet = new QeonStampStanza();
            packet.setType(IQ.Type.get);
            packet.setRequestStatus("get_stamp_category");

            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }
}
