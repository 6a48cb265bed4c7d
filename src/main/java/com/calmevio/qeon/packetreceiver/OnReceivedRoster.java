/*
 * Callback invoked with a received roster packet to handle it.
 */
package com.calmevio.qeon.packetreceiver;

import org.jivesoftware.smack.roster.packet.RosterPacket;

public interface OnReceivedRoster {

	public abstract void onReceivedRoster(RosterPacket rosterPacket);
}
