/*
 * Forwards roster stanzas accepted by the connection's roster filter to the callback set through
 * setOnReceivedRoster, casting each to RosterPacket. Nothing is delivered or queued while the
 * shared connection is null or no callback is set. The single instance is created lazily on the
 * first get.
 */
package com.calmevio.qeon.manager;

import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packetreceiver.OnReceivedRoster;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.packet.RosterPacket;

public class RosterManager implements StanzaListener {
    private static RosterManager theManager;
    private OnReceivedRoster onReceivedRoster;

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
        if (QeonXMPPConnection.getConnection() != null && onReceivedRoster != null) {
            onReceivedRoster.onReceivedRoster((RosterPacket) stanza);
        }
    }

    public static RosterManager get() {
        if (theManager == null) {
            theManager = new RosterManager();
        }
        return theManager;
    }

    public void setOnReceivedRoster(OnReceivedRoster onReceivedRoster) {
        this.onReceivedRoster = onReceivedRoster;
    }

}
