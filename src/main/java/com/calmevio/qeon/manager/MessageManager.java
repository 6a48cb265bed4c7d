/*
 * Receives Message stanzas from the connection's listener and hands each to the registered
 * callback. When there is no shared connection or no callback yet, the stanza is queued in
 * PendingTaskManager as an incoming message task rather than dropped, unlike in the presence and
 * roster managers.
 */
package com.calmevio.qeon.manager;

import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packet.PendingTaskStanza;
import com.calmevio.qeon.packetreceiver.OnReceivedMessage;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class MessageManager implements StanzaListener {
    private static MessageManager theManager;
    private OnReceivedMessage onReceivedMessage;

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
        if (QeonXMPPConnection.getConnection() != null && onReceivedMessage != null) {
            // The cast matches the Message type filter that connect registers this listener with.
            onReceivedMessage.onReceivedMessage((Message) stanza);
        } else {
            PendingTaskManager.get().addPendingTask(stanza, PendingTaskStanza.TaskType.MessageTask, true);
        }
    }

    public static MessageManager get() {
        if (theManager == null) {
            theManager = new MessageManager();
        }
        return theManager;
    }

    public void setOnReceivedMessage(OnReceivedMessage onReceivedMessage) {
        this.onReceivedMessage = onReceivedMessage;
    }
}
