/*
 * XMPP stand-in server for the chat app's own chat server, which can't be had (test code; not
 * shipped in the app). A small working replacement on 127.0.0.1 only: STARTTLS, SASL PLAIN with
 * the credentials QXMPPClient builds, bind, session, ping, the relog key presence, roster and
 * subscriptions, presence fan-out, chat/groupchat/history/favourite messages, the XEP-0045 subset
 * the app uses (Chat), and the app's custom jabber:iq:* namespaces (Queries), all computed from
 * the state and data files in World.
 *
 * Start: java stubs.xmpp.XmppServer [port] (default 5222), or XmppServer.start(port) / stop() from
 * JUnit. Settings (system properties): qeon.xmpp.service (JID domain, default xmpp.example),
 * qeon.muc.domain (default conference.chat.example), stubs.data (data folder, default
 * stubs/server/data), stubs.accounts (accounts file, default <stubs.data>/accounts.json).
 * Clients trust the certificate with -Djavax.net.ssl.trustStore=stubs/server/data/xmpp/truststore.p12
 * -Djavax.net.ssl.trustStorePassword=stubpass.
 */
package stubs.xmpp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;


public class XmppServer {
	static final String STORE_PASSWORD = "stubpass";
	private static final String TLS = "urn:ietf:params:xml:ns:xmpp-tls";
	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	private static final String BIND = "urn:ietf:params:xml:ns:xmpp-bind";
	private static final String SESSION = "urn:ietf:params:xml:ns:xmpp-session";

	private static XmppServer running;

	private final ServerSocket server;
	private final SSLContext tls;
	final World world;
	final Chat chat;

	private XmppServer(int port) throws Exception {
		File data = new File(System.getProperty("stubs.data", "stubs/server/data"));
		world = new World(data, System.getProperty("qeon.xmpp.service", "xmpp.example"),
				System.getProperty("qeon.muc.domain", "conference.chat.example"));
		chat = new Chat(world, new Queries(world));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(data, "xmpp/server.p12"));
		try {
			ks.load(in, STORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "xmpp-stub-accept");
		t.setDaemon(true);
		t.start();
	}

	/** Starts the server on the port (0 = any free port) and returns the port it listens on. */
	public static synchronized int start(int port) throws Exception {
		stop();
		running = new XmppServer(port);
		return running.server.getLocalPort();
	}

	public static synchronized void stop() throws IOException {
		if (running != null) {
			running.server.close();
			running.chat.closeAll();
			running = null;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("qeon.xmpp.port", 5222));
		System.out.println("XMPP stand-in listening on 127.0.0.1:" + port + " as " + running.world.service);
		Thread.currentThread().join();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						new Session(s).run();
					}
				}, "xmpp-stub-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** One client connection: stream negotiation, then stanzas handed to Chat. */
	final class Session {
		Socket socket;
		private Writer out;
		private Reader reader;
		private XmlPullParser parser;
		World.User user;
		String jid;
		boolean keySent;
		boolean available;
		Xml presence;

		Session(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				streams(socket.getInputStream(), socket.getOutputStream());
				boolean secure = false;
				while (true) {
					openStream();
					if (!secure) {
						send("<stream:features><starttls xmlns='" + TLS + "'><required/></starttls></stream:features>");
						Xml e = next();
						if (e == null || !e.name.equals("starttls")) return;
						send("<proceed xmlns='" + TLS + "'/>");
						SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, "127.0.0.1", socket.getPort(), true);
						ssl.setUseClientMode(false);
						ssl.startHandshake();
						socket = ssl;
						streams(ssl.getInputStream(), ssl.getOutputStream());
						secure = true;
					} else if (user == null) {
						send("<stream:features><mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms></stream:features>");
						Xml e = next();
						if (e == null) return;
						if (e.name.equals("auth") && "PLAIN".equals(e.attr("mechanism")) && authenticate(e.text().trim())) {
							send("<success xmlns='" + SASL + "'/>");
						} else {
							send("<failure xmlns='" + SASL + "'><not-authorized/></failure></stream:stream>");
							return;
						}
					} else {
						send("<stream:features><bind xmlns='" + BIND + "'/><session xmlns='" + SESSION + "'/></stream:features>");
						break;
					}
				}
				Xml e;
				while ((e = next()) != null) stanza(e);
			} catch (Exception e) {
				// connection dropped or closed; the finally block cleans up
			} finally {
				chat.gone(this);
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}

		private void streams(InputStream in, java.io.OutputStream os) {
			reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			out = new OutputStreamWriter(os, StandardCharsets.UTF_8);
		}

		/** Reads the client's stream header (a fresh parser each restart) and answers it. */
		private void openStream() throws Exception {
			// xpp3's parser itself, not a factory lookup that Android's copy of org.xmlpull may answer
			parser = new MXParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(reader);
			int t;
			while ((t = parser.next()) != XmlPullParser.START_TAG)
				if (t == XmlPullParser.END_DOCUMENT) throw new IOException("closed before the stream began");
			if (!parser.getName().equals("stream")) throw new IOException("no stream");
			send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='"
					+ world.service + "' id='" + UUID.randomUUID() + "' version='1.0'>");
		}

		/** The next top-level element, or null when the client closed its stream. */
		private Xml next() throws Exception {
			while (true) {
				int t = parser.next();
				if (t == XmlPullParser.START_TAG) return Xml.read(parser);
				if (t == XmlPullParser.END_TAG || t == XmlPullParser.END_DOCUMENT) {
					send("</stream:stream>");
					return null;
				}
			}
		}

		/**
		 * SASL PLAIN: authzid \0 authcid \0 password. The authcid is QXMPPClient's blob,
		 * base64(user \b agent \b keygen) or, to relog, base64(user \b agent \b "true" \b relogkey).
		 */
		private boolean authenticate(String payload) {
			try {
				String[] plain = new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8).split("\u0000", -1);
				if (plain.length < 3) return false;
				String[] blob = decode(plain[1]).split("\b", -1);
				String password = decode(decode(decode(plain[2])));
				World.User u;
				synchronized (chat) {
					world.reloadAccounts();
					u = world.userByLogin(blob[0]);
					if (u == null) return false;
					boolean ok;
					if (blob.length == 4 && "true".equals(blob[2])) ok = u.relogKey != null && u.relogKey.equals(blob[3]);
					else if (blob[0].equalsIgnoreCase(u.name)) ok = password.equals(u.password);
					else ok = blob.length == 3 && password.equals(blob[2]); // SDK login by uid: the keygen the SDK sign-in gave
					if (!ok) return false;
				}
				user = u;
				return true;
			} catch (IllegalArgumentException e) {
				return false;
			}
		}

		private String decode(String b64) {
			return new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
		}

		/** Bind and session first (then the key presence), after that everything goes to Chat. */
		private void stanza(Xml e) throws IOException {
			if (!keySent) {
				Xml bind = e.name.equals("iq") ? e.childNs(BIND) : null;
				if (bind != null) {
					Xml r = bind.child("resource", null);
					String resource = r != null && !r.text().trim().isEmpty() ? r.text().trim() : UUID.randomUUID().toString().substring(0, 8);
					jid = user.jid(world) + "/" + resource;
					chat.bound(this);
					send(new Xml("iq", null).set("type", "result").set("id", e.attr("id")).with(
							new Xml("bind", BIND).with(new Xml("jid", null).text(jid))).toXml());
					return;
				}
				if (jid == null) return;
				if (e.name.equals("iq") && e.childNs(SESSION) != null) {
					send(new Xml("iq", null).set("type", "result").set("id", e.attr("id")).set("to", jid).toXml());
					chat.loggedIn(this);
					return;
				}
				chat.loggedIn(this);
			}
			chat.handle(this, e);
		}

		void send(String xml) throws IOException {
			synchronized (this) {
				out.write(xml);
				out.flush();
			}
		}

		/** Sends without failing the sender when this session's socket is gone. */
		void deliver(Xml stanza) {
			try {
				send(stanza.toXml());
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
