/*
 * Callback that supplies a tag and receives an XMPP error exception.
 */
package com.calmevio.qeon.packetreceiver;

public interface OnHandleXMPPError {
    public String getTag();
    public void handleXmppError(Exception e);
}
