/*
 * Stand-in for the Smack fork's Message (the fork is not served anywhere). It replaces Smack 4.1.8's
 * Message on the class path, keeps the members Smack itself and the app call, and adds the fork's
 * members, which travel in QeonStanzaExtension (<qeon xmlns='urn:xmpp:qeon:stanza'/>).
 */
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jivesoftware.smack.util.TypedCloneable;
import org.jivesoftware.smack.util.XmlStringBuilder;

public final class Message extends Stanza implements TypedCloneable<Message> {

	public static final String ELEMENT = "message";
	public static final String BODY = "body";

	static {
		QeonStanzaExtension.register();
	}

	private Type type = Type.normal;
	private String thread;
	private final Set<Subject> subjects = new LinkedHashSet<Subject>();
	private final Set<Body> bodies = new LinkedHashSet<Body>();
	private final long created = System.currentTimeMillis();

	public Message() {
	}

	public Message(String to) {
		setTo(to);
	}

	public Message(String to, Type type) {
		this(to);
		setType(type);
	}

	public Message(String to, String body) {
		this(to);
		setBody(body);
	}

	public Message(Message other) {
		super(other);
		type = other.type;
		thread = other.thread;
		subjects.addAll(other.subjects);
		// Bodies are rebuilt, not shared: Body here is an inner class, unlike Smack's static one,
		// and must belong to the copy so its article getters read the copy's extension.
		for (Body b : other.bodies) {
			bodies.add(new Body(b.language, b.message));
		}
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type == null ? Type.normal : type;
	}

	public String getThread() {
		return thread;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public String getSubject() {
		return getSubject(null);
	}

	public String getSubject(String language) {
		String lang = determineLanguage(language);
		for (Subject s : subjects) {
			if (lang.equals(s.language)) return s.subject;
		}
		return null;
	}

	public Set<Subject> getSubjects() {
		return subjects;
	}

	public void setSubject(String subject) {
		String lang = determineLanguage(null);
		for (Subject s : new ArrayList<Subject>(subjects)) {
			if (lang.equals(s.language)) subjects.remove(s);
		}
		if (subject != null) addSubject(null, subject);
	}

	public Subject addSubject(String language, String subject) {
		Subject s = new Subject(determineLanguage(language), subject);
		subjects.add(s);
		return s;
	}

	public String getBody() {
		return getBody(null);
	}

	public String getBody(String language) {
		String lang = determineLanguage(language);
		for (Body b : bodies) {
			if (lang.equals(b.language)) return b.message;
		}
		return null;
	}

	public Set<Body> getBodies() {
		return bodies;
	}

	public void setBody(String body) {
		String lang = determineLanguage(null);
		for (Body b : new ArrayList<Body>(bodies)) {
			if (lang.equals(b.language)) bodies.remove(b);
		}
		if (body != null) addBody(null, body);
	}

	public Body addBody(String language, String body) {
		Body b = new Body(determineLanguage(language), body);
		bodies.add(b);
		return b;
	}

	/** An absent or empty language means the stanza's own, else Smack's default language. */
	private String determineLanguage(String language) {
		if (language != null && !language.isEmpty()) return language;
		return this.language != null ? this.language : getDefaultLanguage();
	}

	// ---- fork members, carried in <qeon xmlns='urn:xmpp:qeon:stanza'/> ----

	public ContentType getContentType() {
		return ContentType.fromString(QeonStanzaExtension.get(this, "content_type"));
	}

	public void setContentType(ContentType contentType) {
		QeonStanzaExtension.set(this, "content_type", contentType);
	}

	public String getThumb() {
		return QeonStanzaExtension.get(this, "thumb");
	}

	public void setThumb(String thumb) {
		QeonStanzaExtension.set(this, "thumb", thumb);
	}

	/** The timestamp attribute (epoch ms); without one, the time this object was made. */
	public long getTimeStamp() {
		String ts = QeonStanzaExtension.get(this, "timestamp");
		return ts == null ? created : Long.parseLong(ts.trim());
	}

	public void setTimeStamp(long timeStamp) {
		QeonStanzaExtension.set(this, "timestamp", timeStamp);
	}

	public Boolean isHistory() {
		String h = QeonStanzaExtension.get(this, "history");
		return h == null ? null : Boolean.valueOf(h);
	}

	public Boolean isBounce() {
		String b = QeonStanzaExtension.get(this, "bounce");
		return b == null ? null : Boolean.valueOf(b);
	}

	public void setBounce(boolean bounce) {
		QeonStanzaExtension.set(this, "bounce", bounce);
	}

	/** The messages nested in a history answer, as Message objects. */
	@SuppressWarnings("rawtypes")
	public List getMessageHistory() {
		QeonStanzaExtension ext = QeonStanzaExtension.of(this, false);
		return ext == null ? null : ext.getMessages();
	}

	public void setNumber(int number) {
		QeonStanzaExtension.set(this, "number", number);
	}

	public void setRoom(String room) {
		QeonStanzaExtension.set(this, "room", room);
	}

	public void setRequestStatus(String requestStatus) {
		QeonStanzaExtension.set(this, "request_status", requestStatus);
	}

	public void setDevice(String device) {
		QeonStanzaExtension.set(this, "device", device);
	}

	@Override
	public XmlStringBuilder toXML() {
		XmlStringBuilder xml = new XmlStringBuilder();
		xml.halfOpenElement(ELEMENT);
		addCommonAttributes(xml);
		if (type != Type.normal) xml.attribute("type", type);
		xml.rightAngleBracket();
		String lang = determineLanguage(null);
		for (Subject s : subjects) {
			xml.halfOpenElement("subject");
			if (!lang.equals(s.language)) xml.xmllangAttribute(s.language);
			xml.rightAngleBracket().escape(s.subject).closeElement("subject");
		}
		for (Body b : bodies) {
			xml.halfOpenElement(BODY);
			if (!lang.equals(b.language)) xml.xmllangAttribute(b.language);
			xml.rightAngleBracket().escape(b.message).closeElement(BODY);
		}
		xml.optElement("thread", thread);
		if (type == Type.error) appendErrorIfExists(xml);
		xml.append(getExtensionsXML());
		xml.closeElement(ELEMENT);
		return xml;
	}

	@Override
	public Message clone() {
		return new Message(this);
	}

	/**
	 * Subject and Body have no equals or hashCode here, unlike Smack's, so each set keeps equal
	 * entries added twice.
	 */
	public static class Subject {
		private final String language;
		private final String subject;

		private Subject(String language, String subject) {
			this.language = language;
			this.subject = subject;
		}

		public String getLanguage() {
			return language;
		}

		public String getSubject() {
			return subject;
		}
	}

	/** A body; the fork's article getters read the message's extras element. */
	public class Body {
		private final String language;
		private final String message;

		private Body(String language, String message) {
			this.language = language;
			this.message = message;
		}

		public String getLanguage() {
			return language;
		}

		public String getMessage() {
			return message;
		}

		public String getTitle() {
			return QeonStanzaExtension.get(Message.this, "title");
		}

		public String getArticleImage() {
			return QeonStanzaExtension.get(Message.this, "article_image");
		}

		public String getArticleUrl() {
			return QeonStanzaExtension.get(Message.this, "article_url");
		}

		public String getDescription() {
			return QeonStanzaExtension.get(Message.this, "description");
		}

		public String getCreated() {
			return QeonStanzaExtension.get(Message.this, "created");
		}
	}

	public enum Type {
		/**
		 * Smack's Type has only normal through error; favourite, favourite_response and history
		 * are the fork's.
		 */
		normal, chat, groupchat, headline, error, favourite, favourite_response, history;

		public static Type fromString(String string) {
			return valueOf(string.toLowerCase(Locale.US));
		}
	}

	public enum ContentType {
		text, article, picture, video, voice, contact, location, stamp;

		/** The named content type; null for null or an unknown name. */
		public static ContentType fromString(String string) {
			for (ContentType t : values()) {
				if (t.name().equalsIgnoreCase(string)) return t;
			}
			return null;
		}
	}
}
