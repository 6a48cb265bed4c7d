/*
 * Callback invoked with a received Message stanza to handle it.
 */
package com.calmevio.qeon.packetreceiver;

import org.jivesoftware.smack.packet.Message;

public interface OnReceivedMessage {
	
	public abstract void onReceivedMessage(Message message);

}
