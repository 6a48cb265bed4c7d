/*
 * Stand-in for the Smack fork's Presence (the fork is not served anywhere). It replaces Smack 4.1.8's
 * Presence on the class path, keeps the members Smack itself and the app call, and adds the fork's
 * members, which travel in QeonStanzaExtension (<qeon xmlns='urn:xmpp:qeon:stanza'/>).
 */
package org.jivesoftware.smack.packet;

import java.util.Locale;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;

import org.jivesoftware.smack.util.TypedCloneable;
import org.jivesoftware.smack.util.XmlStringBuilder;

public final class Presence extends Stanza implements TypedCloneable<Presence> {

	public static final String ELEMENT = "presence";

	static {
		// Smack's own Presence registers nothing when its class loads; this stub adds the qeon
		// extension provider to ProviderManager at that point.
		QeonStanzaExtension.register();
	}

	private Type type;
	private String status;
	private int priority = Integer.MIN_VALUE;
	private Mode mode;

	public Presence(Type type) {
		setType(type);
	}

	public Presence(Type type, String status, int priority, Mode mode) {
		this(type);
		setStatus(status);
		setPriority(priority);
		setMode(mode);
	}

	public Presence(Presence other) {
		super(other);
		type = other.type;
		status = other.status;
		priority = other.priority;
		mode = other.mode;
	}

	public boolean isAvailable() {
		return type == Type.available;
	}

	public boolean isAway() {
		return type == Type.available && (mode == Mode.away || mode == Mode.xa || mode == Mode.dnd);
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		if (type == null) throw new NullPointerException("Type cannot be null");
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		if (priority < -128 || priority > 127) {
			throw new IllegalArgumentException("Priority value " + priority + " is not valid. Valid range is -128 through 127.");
		}
		this.priority = priority;
	}

	/** The mode; a presence without <show> is available. */
	public Mode getMode() {
		return mode == null ? Mode.available : mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	// ---- fork members, carried in <qeon xmlns='urn:xmpp:qeon:stanza'/> ----

	public String getRelogKey() {
		return QeonStanzaExtension.get(this, "relog_key");
	}

	public String getGame_id() {
		return QeonStanzaExtension.get(this, "game_id");
	}

	public String getIs_logout() {
		return QeonStanzaExtension.get(this, "is_logout");
	}

	public void setIs_logout(String isLogout) {
		QeonStanzaExtension.set(this, "is_logout", isLogout);
	}

	public String getIs_accept() {
		return QeonStanzaExtension.get(this, "is_accept");
	}

	public void setIs_accept(String isAccept) {
		QeonStanzaExtension.set(this, "is_accept", isAccept);
	}

	public void setIs_reject(String isReject) {
		QeonStanzaExtension.set(this, "is_reject", isReject);
	}

	public String getCloseByServer() {
		return QeonStanzaExtension.get(this, "close_by_server");
	}

	@Override
	public XmlStringBuilder toXML() {
		XmlStringBuilder xml = new XmlStringBuilder();
		xml.halfOpenElement(ELEMENT);
		addCommonAttributes(xml);
		if (type != Type.available) xml.attribute("type", type);
		xml.rightAngleBracket();
		xml.optElement("status", status);
		if (priority != Integer.MIN_VALUE) xml.element("priority", Integer.toString(priority));
		if (mode != null && mode != Mode.available) xml.element("show", mode);
		xml.append(getExtensionsXML());
		appendErrorIfExists(xml);
		xml.closeElement(ELEMENT);
		return xml;
	}

	@Override
	public Presence clone() {
		return new Presence(this);
	}

	public Presence cloneWithNewId() {
		Presence clone = clone();
		clone.setStanzaId(StanzaIdUtil.newStanzaId());
		return clone;
	}

	public enum Type {
		/**
		 * Smack's Type ends at probe; key and login_game are added by this stub, so fromString
		 * accepts them only here.
		 */
		available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error, probe, key, login_game;

		public static Type fromString(String string) {
			return valueOf(string.toLowerCase(Locale.US));
		}
	}

	/** Declaration order matters: the ordinal is stored in the app's database. */
	public enum Mode {
		/**
		 * Smack's Mode has no invisible; it is added last here, so the ordinals of Smack's five
		 * values stay the same.
		 */
		chat, available, away, xa, dnd, invisible;

		public static Mode fromString(String string) {
			return valueOf(string.toLowerCase(Locale.US));
		}
	}
}
