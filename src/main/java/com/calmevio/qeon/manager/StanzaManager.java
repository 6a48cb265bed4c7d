/*
 * Receives the stanzas that the connection's catch-all filter accepts, such as profile stanzas and
 * IQs, and passes each unchanged to the callback set through setOnReceivedStanza. Stanzas are
 * dropped while the shared connection is null or no callback is set.
 */
package com.calmevio.qeon.manager;

import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packetreceiver.OnReceivedStanza;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

public class StanzaManager implements StanzaListener {
    private static StanzaManager theManager;
    private OnReceivedStanza onReceivedStanza;

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {

        if (QeonXMPPConnection.getConnection() != null && onReceivedStanza != null) {
            onReceivedStanza.onReceivedStanza(stanza);
        }
    }

    public static StanzaManager get() {
        if (theManager == null) {
            theManager = new StanzaManager();
        }
        return theManager;
    }

    public void setOnReceivedStanza(OnReceivedStanza onReceivedStanza) {
        this.onReceivedStanza = onReceivedStanza;
    }

}
