/*
 * Stand-in for the Smack fork the app was written against (not served anywhere): the fork's extra
 * Message and Presence members travel in this one child element,
 * <qeon xmlns='urn:xmpp:qeon:stanza' name='value' ...>[nested <message/> children]</qeon>.
 * Message and Presence register its provider, so PacketParserUtils fills their getters.
 */
package org.jivesoftware.smack.packet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QeonStanzaExtension implements ExtensionElement {
	public static final String ELEMENT = "qeon";
	public static final String NAMESPACE = "urn:xmpp:qeon:stanza";

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final List<Message> messages = new ArrayList<Message>();

	static void register() {
		ProviderManager.addExtensionProvider(ELEMENT, NAMESPACE, new Provider());
	}

	/** The stanza's extras element; with create, one is added when the stanza has none. */
	static QeonStanzaExtension of(Stanza stanza, boolean create) {
		QeonStanzaExtension ext = stanza.getExtension(ELEMENT, NAMESPACE);
		if (ext == null && create) {
			ext = new QeonStanzaExtension();
			stanza.addExtension(ext);
		}
		return ext;
	}

	static String get(Stanza stanza, String name) {
		QeonStanzaExtension ext = of(stanza, false);
		return ext == null ? null : ext.attributes.get(name);
	}

	static void set(Stanza stanza, String name, Object value) {
		if (value == null) {
			QeonStanzaExtension ext = of(stanza, false);
			if (ext != null) ext.attributes.remove(name);
		} else {
			of(stanza, true).attributes.put(name, value.toString());
		}
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	/** Nested messages (history), in document order. */
	public List<Message> getMessages() {
		return messages;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public XmlStringBuilder toXML() {
		XmlStringBuilder xml = new XmlStringBuilder(this);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			xml.attribute(a.getKey(), a.getValue());
		}
		if (messages.isEmpty()) {
			return xml.closeEmptyElement();
		}
		xml.rightAngleBracket();
		for (Message m : messages) {
			xml.append(m.toXML());
		}
		return xml.closeElement(this);
	}

	public static class Provider extends ExtensionElementProvider<QeonStanzaExtension> {
		@Override
		public QeonStanzaExtension parse(XmlPullParser parser, int initialDepth)
				throws XmlPullParserException, IOException, SmackException {
			QeonStanzaExtension ext = new QeonStanzaExtension();
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				ext.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG && "message".equals(parser.getName())) {
					ext.messages.add(PacketParserUtils.parseMessage(parser));
				} else if (event == XmlPullParser.END_TAG && parser.getDepth() == initialDepth) {
					return ext;
				}
			}
		}
	}
}
