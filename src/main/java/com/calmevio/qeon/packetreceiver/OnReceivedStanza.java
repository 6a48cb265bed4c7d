/*
 * Callback invoked with a received generic Stanza to handle it.
 */
package com.calmevio.qeon.packetreceiver;

import org.jivesoftware.smack.packet.Stanza;

public interface OnReceivedStanza {

	public abstract void onReceivedStanza(Stanza roster);
}
