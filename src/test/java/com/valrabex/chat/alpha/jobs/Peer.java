package com.valrabex.chat.alpha.jobs;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The other end: a plain Smack client of the stand-in chat server, keeping the presences it gets. */
final class Peer {
	final XMPPTCPConnection conn;
	final List<Presence> presences = new CopyOnWriteArrayList<>();

	Peer(String user, String password) throws Exception {
		conn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("xmpp.example")
				.setHost("127.0.0.1").setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
		conn.addAsyncStanzaListener((Stanza s) -> presences.add((Presence) s), new StanzaTypeFilter(Presence.class));
		conn.connect();
		// the login blob that the server checks: base64(user \b agent \b keygen), the password base64'd thrice
		conn.login(b64(user + "\btest\bx"), b64(b64(b64(password))), "test");
	}

	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	boolean got(Presence.Type type, String fromBare) {
		for (Presence p : presences)
			if (p.getType() == type && p.getFrom() != null && p.getFrom().startsWith(fromBare)) return true;
		return false;
	}
}
