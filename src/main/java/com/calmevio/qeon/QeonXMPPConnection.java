/*
 * Keeps one shared Smack TCP connection for the app. getInstance applies process-wide Smack
 * settings once and builds the connection from system properties with built-in defaults. connect
 * reports failures to XMPPErrorManager and rethrows them. On success it routes incoming stanzas by
 * type to the message, presence, roster and generic stanza managers, which deliver only while
 * getConnection is non-null. Calls go getInstance, connect, login, and logout clears the shared
 * instance.
 */
package com.calmevio.qeon;

import com.calmevio.qeon.initializer.SmackQeonInitializer;
import com.calmevio.qeon.manager.MessageManager;
import com.calmevio.qeon.manager.PresenceManager;
import com.calmevio.qeon.manager.RosterManager;
import com.calmevio.qeon.manager.StanzaManager;
import com.calmevio.qeon.manager.XMPPErrorManager;
import com.calmevio.qeon.packet.QeonProfileStanza;
import com.calmevio.qeon.packet.QeonRosterStanza;
import com.calmevio.qeon.packetextension.QeonCustomExtension;
import com.calmevio.qeon.packetextension.QeonCustomExtensionProvider;

import java.io.IOException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.muc.packet.GroupChatInvitation;
import org.jxmpp.stringprep.XmppStringprepException;

public class QeonXMPPConnection extends XMPPTCPConnection {
    public static final String service = "xmpp.example";
    private static final String host = "203.0.113.10";
    private static final int port = 5222;

    /**
     * The shared instance is set on the first getInstance and again by a successful connect, and
     * cleared by logout. The managers deliver callbacks only while it is non-null.
     */
    private static QeonXMPPConnection theConnection;
    private static XMPPTCPConnectionConfiguration config ;

    private QeonXMPPConnection(XMPPTCPConnectionConfiguration config) {
        super(config);
        // This is a static Smack setting: rosters created after it leave incoming subscription
        // requests to the application instead of accepting or rejecting them. The other two
        // constructors do not set it.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
    }

    private QeonXMPPConnection(CharSequence jid, String password) throws XmppStringprepException {
        super(jid, password);
    }

    private QeonXMPPConnection(CharSequence username, String password, String serviceName) throws XmppStringprepException {
        super(username, password, serviceName);
    }

    public static QeonXMPPConnection getInstance() {
        // The global settings below run only while no instance exists, so they are in place before
        // the connection is created and are not reapplied on later calls.
        if (theConnection == null) {
            SmackConfiguration.DEBUG = false;
            // Registers the jabber:iq:* providers listed in smackqeon.providers.
            new SmackQeonInitializer().initialize();
            SmackConfiguration.setDefaultPacketReplyTimeout(30000);

            // PLAIN is allowed and these four mechanisms are refused, so SASL picks from whatever
            // else the server offers.
            SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
            SASLAuthentication.blacklistSASLMechanism("CRAM-MD5");
            SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
            SASLAuthentication.blacklistSASLMechanism("EXTERNAL");
            SASLAuthentication.blacklistSASLMechanism("GSSAPI");

            // Enables stream management and resumption for connections created afterwards,
            // including the one built below.
            XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);
            XMPPTCPConnection.setUseStreamManagementDefault(true);

            // Each setting can be overridden by a system property: -Dqeon.xmpp.port=5223 gives
            // port 5223, while a missing or non-numeric value leaves 5222. Security mode required
            // makes connecting fail if TLS cannot be established.
            config = XMPPTCPConnectionConfiguration.builder()
                    .setServiceName(System.getProperty("qeon.xmpp.service", service))
                    .setHost(System.getProperty("qeon.xmpp.host", host))
                    .setPort(Integer.getInteger("qeon.xmpp.port", port))
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setSendPresence(true)
                    .build();
            theConnection = new QeonXMPPConnection(config);
        }
        return theConnection;
    }

    /**
     * Returns null before the first getInstance or after logout. Unlike getInstance, it never
     * creates a connection.
     */
    public static QeonXMPPConnection getConnection() {
        return theConnection;
    }

    private static void setConnection(QeonXMPPConnection con) {
        theConnection = con;
    }

    @Override
    public QeonXMPPConnection connect() throws XMPPException, SmackException, IOException {
        // Each failure type is passed to XMPPErrorManager and rethrown, so the caller still sees
        // it and no listeners are added for a failed connect.
        try {
            theConnection = (QeonXMPPConnection) super.connect();
        } catch (XMPPException ex) {
            XMPPErrorManager.get().processError(ex);
            throw ex;
        } catch (SmackException ex) {
            XMPPErrorManager.get().processError(ex);
            throw ex;
        } catch (IOException ex) {
            XMPPErrorManager.get().processError(ex);
            throw ex;
        }

        theConnection = this;
        // Presence and Message stanzas reach their managers through class filters.
        theConnection.addAsyncStanzaListener(PresenceManager.get(), new StanzaTypeFilter(Presence.class));
        theConnection.addAsyncStanzaListener(MessageManager.get(), new StanzaTypeFilter(Message.class));
        // The roster filter accepts RosterPacket or QeonRosterStanza but not QeonProfileStanza, so
        // a profile stanza that is also a roster stanza goes to StanzaManager instead.
        theConnection.addAsyncStanzaListener(RosterManager.get(), new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                if (stanza instanceof RosterPacket || stanza instanceof QeonRosterStanza) {
                    if (!(stanza instanceof QeonProfileStanza)) {
                        return true;
                    }
                }
                return false;
            }
        });

        // The catch-all filter accepts profile stanzas and anything that is not a Message,
        // Presence or RosterPacket, such as IQs.
        theConnection.addAsyncStanzaListener(StanzaManager.get(), new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                return (stanza instanceof QeonProfileStanza)
                        || !(stanza instanceof Message || stanza instanceof Presence || stanza instanceof RosterPacket);
            }
        });
        // ProviderManager is static, so these registrations apply process-wide and are repeated on
        // each successful connect.
        registerCustomExtension();
        return this;
    }

    @Override
    public synchronized void disconnect() {
        super.disconnect();
    }

    @Override
    public synchronized void disconnect(Presence unavailablePresence) {
        // A NotConnectedException is reported and swallowed, so disconnecting an already closed
        // connection does not throw.
        try {
            super.disconnect(unavailablePresence);
        } catch (SmackException.NotConnectedException ex) {
            XMPPErrorManager.get().processError(ex);
        }
    }

    public void login(String user, String password, String resource) throws XMPPException, SmackException, IOException {
        try {
            // Only XMPPException is reported to XMPPErrorManager; SmackException and IOException
            // propagate unreported.
            super.login(user, password, resource);
        } catch (XMPPException ex) {
            XMPPErrorManager.get().processError(ex);
            throw ex;
        }

        // Binds a ChatStateManager to this connection once authenticated. The returned instance is
        // not kept because Smack holds one per connection.
        if (isAuthenticated()) {
            ChatStateManager.getInstance(this);
        }
    }

    public void logout() {
        Presence presence = new Presence(Presence.Type.unavailable);
        presence.setIs_logout("true");
        // Acts on the shared instance rather than this object, and sends nothing when that
        // instance is already null.
        if (theConnection != null) {
            theConnection.disconnect(presence);
            // the next login builds its own connection: on connect Smack logs a connection in
            // again as the user it had before
            setConnection(null);
        }
    }

    @Override
    public void sendStanza(Stanza stanza) throws SmackException.NotConnectedException {
        try {
            super.sendStanza(stanza);
        } catch (Exception ex) {
            if (ex instanceof XMPPException) {
                XMPPErrorManager.get().processError((XMPPException) ex);
            }
            throw ex;
        }
    }

    private void registerCustomExtension() {
        QeonCustomExtension msgStateExtension = new QeonCustomExtension("message-state", "http://qeon.co.id");
        QeonCustomExtension msgIDExtension = new QeonCustomExtension("message-id", "http://qeon.co.id");
        QeonCustomExtension logoutAllExtension = new QeonCustomExtension("logout-all", "http://qeon.co.id");

        QeonCustomExtension queryExtension = new QeonCustomExtension("query", "jabber:iq:profile");

        ProviderManager.addExtensionProvider(msgStateExtension.getElementName(), msgStateExtension.getNamespace(), QeonCustomExtensionProvider.getInstance(msgStateExtension));
        ProviderManager.addExtensionProvider(msgIDExtension.getElementName(), msgIDExtension.getNamespace(), QeonCustomExtensionProvider.getInstance(msgIDExtension));
        ProviderManager.addExtensionProvider(logoutAllExtension.getElementName(), logoutAllExtension.getNamespace(), QeonCustomExtensionProvider.getInstance(logoutAllExtension));
        ProviderManager.addExtensionProvider(queryExtension.getElementName(), queryExtension.getNamespace(), QeonCustomExtensionProvider.getInstance(queryExtension));

        // Parses x elements in the jabber:x:conference namespace into group chat invitations.
        ProviderManager.addExtensionProvider("x", "jabber:x:conference", new GroupChatInvitation.Provider());
    }
}
