/*
 * Part of the XMPP stand-in server (test code, not shipped in the app; see XmppServer): a small
 * XML element tree that stanzas are read into and written back from, so that routed stanzas keep
 * every child element unchanged.
 */
package stubs.xmpp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds one XML element as a tree: read pulls an element and its descendants from a pull parser,
 * keeping text runs as String children beside Xml children, and toXml writes it back, adding xmlns
 * only where a non-empty namespace differs from the parent's (jabber:client at the top) and
 * escaping text and attribute values; copy duplicates nested elements.
 */
final class Xml {
	String name;
	final String ns;
	final Map<String, String> attrs = new LinkedHashMap<String, String>();
	final List<Object> children = new ArrayList<Object>();

	Xml(String name, String ns) {
		this.name = name;
		this.ns = ns;
	}

	/** Reads the element the parser stands on (a START_TAG), up to its END_TAG. */
	static Xml read(XmlPullParser p) throws XmlPullParserException, IOException {
		Xml e = new Xml(p.getName(), p.getNamespace());
		for (int i = 0; i < p.getAttributeCount(); i++) {
			String prefix = p.getAttributePrefix(i);
			e.attrs.put(prefix == null ? p.getAttributeName(i) : prefix + ":" + p.getAttributeName(i), p.getAttributeValue(i));
		}
		while (true) {
			int t = p.next();
			if (t == XmlPullParser.START_TAG) e.children.add(read(p));
			else if (t == XmlPullParser.TEXT) e.children.add(p.getText());
			else if (t == XmlPullParser.END_TAG) return e;
			else if (t == XmlPullParser.END_DOCUMENT) throw new IOException("stream ended inside " + e.name);
		}
	}

	String attr(String key) {
		return attrs.get(key);
	}

	Xml set(String key, Object value) {
		if (value != null) attrs.put(key, String.valueOf(value));
		return this;
	}

	Xml rename(String name) {
		this.name = name;
		return this;
	}

	Xml add(Xml child) {
		children.add(child);
		return child;
	}

	/** Adds a child and returns this element, for chains. */
	Xml with(Xml child) {
		children.add(child);
		return this;
	}

	Xml text(String text) {
		if (text != null) children.add(text);
		return this;
	}

	Xml child(String name, String ns) {
		for (Xml c : elements())
			if (c.name.equals(name) && (ns == null || ns.equals(c.ns))) return c;
		return null;
	}

	/** The first child element in the namespace, whatever its name. */
	Xml childNs(String ns) {
		for (Xml c : elements())
			if (ns.equals(c.ns)) return c;
		return null;
	}

	List<Xml> elements() {
		List<Xml> list = new ArrayList<Xml>();
		for (Object o : children)
			if (o instanceof Xml) list.add((Xml) o);
		return list;
	}

	String text() {
		StringBuilder b = new StringBuilder();
		for (Object o : children)
			if (o instanceof String) b.append(o);
		return b.toString();
	}

	Xml copy() {
		Xml c = new Xml(name, ns);
		c.attrs.putAll(attrs);
		for (Object o : children) c.children.add(o instanceof Xml ? ((Xml) o).copy() : o);
		return c;
	}

	String toXml() {
		StringBuilder b = new StringBuilder();
		write(b, "jabber:client");
		return b.toString();
	}

	private void write(StringBuilder b, String parentNs) {
		b.append('<').append(name);
		if (ns != null && !ns.isEmpty() && !ns.equals(parentNs)) b.append(" xmlns='").append(esc(ns)).append('\'');
		for (Map.Entry<String, String> a : attrs.entrySet())
			b.append(' ').append(a.getKey()).append("='").append(esc(a.getValue())).append('\'');
		if (children.isEmpty()) {
			b.append("/>");
			return;
		}
		b.append('>');
		for (Object o : children) {
			if (o instanceof Xml) ((Xml) o).write(b, ns);
			else b.append(esc((String) o));
		}
		b.append("</").append(name).append('>');
	}

	static String esc(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '\'': b.append("&apos;"); break;
				case '"': b.append("&quot;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}
}
