/*
 * Forwards each Presence stanza from the connection's listener to the callback set through
 * setOnReceivedPresence. While the shared connection is null or no callback is set, the presence
 * is dropped rather than queued. The single instance is created lazily on the first get.
 */
package com.calmevio.qeon.manager;

import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packetreceiver.OnReceivedPresence;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

public class PresenceManager implements StanzaListener {
    private static PresenceManager theManager;
    private OnReceivedPresence onReceivedPresence;

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
        if (QeonXMPPConnection.getConnection() != null && onReceivedPresence != null) {
            onReceivedPresence.onReceivedPresence((Presence) stanza);
        }
    }

    public static PresenceManager get() {
        if (theManager == null) {
            theManager = new PresenceManager();
        }
        return theManager;
    }

    public void setOnReceivedPresence(OnReceivedPresence onReceivedPresence) {
        this.onReceivedPresence = onReceivedPresence;
    }
}
