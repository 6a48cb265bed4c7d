/*
 * Requests the theme list by sending a bare get-type theme stanza over the application-wide
 * connection. Nothing is sent when that connection is null, and a NotConnectedException is only
 * printed, so the caller gets no result either way.
 */
package com.valrabex.chat.alpha.helper;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packet.QeonThemeStanza;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class ThemeHelper extends QeonHelper {
    public ThemeHelper(QeonXMPPConnection con)
    {
        super(con);
    }

    public static void getThemeList()
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonThemeStanza packet = new QeonThemeStanza();
            packet.setType(IQ.Type.get);

            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }
}
