/*
 * Callback invoked with a received Presence stanza to handle it.
 */
package com.calmevio.qeon.packetreceiver;

import org.jivesoftware.smack.packet.Presence;

public interface OnReceivedPresence {
	
	public abstract void onReceivedPresence(Presence presence);

}
