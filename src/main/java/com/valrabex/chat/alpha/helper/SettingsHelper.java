/*
 * Sends a settings update that sets one named item, is_visible, to a value chosen by the caller,
 * over the application-wide connection. The request is a set-type IQ tagged with a QeonUtils
 * single-update status.
 */
package com.valrabex.chat.alpha.helper;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packet.QeonSettingsStanza;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class SettingsHelper extends QeonHelper
{
    public SettingsHelper(QeonXMPPConnection con)
    {
        super(con);
    }

    /**
     * The value is sent as given. If the connection is null, or sending throws
     * NotConnectedException, no update goes out and the caller is not told.
     */
    public static void setSettingSingleUpdate(String value)
    {
        if (QeonChatApplication.getConnection() != null) {
            final QeonSettingsStanza packet = new QeonSettingsStanza();
            packet.setType(IQ.Type.set);
            packet.setRequest_status(QeonUtils.REQUEST_SETTING_SINGLE_UPDATE);
            QeonSettingsStanza.Item item = new QeonSettingsStanza.Item();
            item.setName("is_visible");
            item.setValue(value);
            packet.getListItem().add(item);

            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {

            }
        }
    }
}
