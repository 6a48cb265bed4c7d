/*
 * Part of the XMPP stand-in server (test code; see XmppServer): the server's state, loaded from
 * the shared accounts file and the data files in stubs/server/data/xmpp/ and then kept in memory
 * while the server runs (rosters, balances, coupons, rooms, message logs).
 */
package stubs.xmpp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class World {
	final String service;
	final String mucDomain;
	private final File data;
	private final JsonObject users;
	final JsonObject catalog;
	final JsonObject shop;
	final JsonArray news;
	/** Users by lower-case username (the JID localpart). */
	final Map<String, User> byName = new LinkedHashMap<String, User>();
	final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	/** Message logs by conversation: a room JID, or the two bare JIDs of a chat joined by '|'. */
	final Map<String, List<Logged>> logs = new HashMap<String, List<Logged>>();
	/** Coupon code -> state; voucher codes already used. */
	final Map<String, Code> codes = new LinkedHashMap<String, Code>();
	final Set<String> usedVouchers = new HashSet<String>();

	World(File data, String service, String mucDomain) throws IOException {
		this.data = data;
		this.service = service;
		this.mucDomain = mucDomain;
		users = json(new File(data, "xmpp/users.json")).getAsJsonObject();
		catalog = json(new File(data, "xmpp/catalog.json")).getAsJsonObject();
		shop = json(new File(data, "xmpp/shop.json")).getAsJsonObject();
		news = json(new File(data, "xmpp/news.json")).getAsJsonArray();
		for (JsonElement c : shop.getAsJsonArray("coupons"))
			for (JsonElement code : c.getAsJsonObject().getAsJsonArray("codes"))
				codes.put(code.getAsString(), new Code(code.getAsString(), c.getAsJsonObject()));
		reloadAccounts();
	}

	static JsonElement json(File f) throws IOException {
		Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
		try {
			return JsonParser.parseReader(r);
		} finally {
			r.close();
		}
	}

	/** Reads the shared accounts file again, so users that signed up over HTTP can log in. */
	void reloadAccounts() {
		String path = System.getProperty("stubs.accounts");
		File f = path != null ? new File(path) : new File(data, "accounts.json");
		JsonArray accounts;
		try {
			accounts = json(f).getAsJsonArray();
		} catch (IOException e) {
			return;
		}
		for (JsonElement a : accounts) {
			JsonObject o = a.getAsJsonObject();
			String name = str(o, "username");
			if (name == null) continue;
			User u = byName.get(name.toLowerCase());
			if (u == null) {
				String key = name.toLowerCase();
				u = new User(key, users.has(key) ? users.getAsJsonObject(key) : new JsonObject());
				byName.put(u.name, u);
				befriend(u);
			}
			u.uid = str(o, "uid");
			u.password = str(o, "password");
			String full = ((str(o, "firstName") == null ? "" : str(o, "firstName")) + " " + (str(o, "lastName") == null ? "" : str(o, "lastName"))).trim();
			if (u.fullname == null) u.fullname = full.isEmpty() ? name : full;
		}
	}

	/** Friendships from users.json ("friends"), in both rosters. */
	private void befriend(User u) {
		for (User v : byName.values()) {
			if (v != u && (listed(u.info, "friends", v.name) || listed(v.info, "friends", u.name))) {
				u.roster.put(v.jid(this), "both");
				v.roster.put(u.jid(this), "both");
			}
		}
	}

	static boolean listed(JsonObject o, String key, String value) {
		if (!o.has(key)) return false;
		for (JsonElement e : o.getAsJsonArray(key))
			if (e.getAsString().equalsIgnoreCase(value)) return true;
		return false;
	}

	User userByLogin(String login) {
		User u = byName.get(login.toLowerCase());
		if (u != null) return u;
		for (User v : byName.values())
			if (login.equals(v.uid)) return v;
		return null;
	}

	/** The user a JID (bare or full) of this service names, or null. */
	User user(String jid) {
		if (jid == null) return null;
		String bare = bare(jid);
		int at = bare.indexOf('@');
		if (at < 0 || !bare.substring(at + 1).equalsIgnoreCase(service)) return null;
		return byName.get(bare.substring(0, at).toLowerCase());
	}

	static String bare(String jid) {
		int slash = jid.indexOf('/');
		return (slash < 0 ? jid : jid.substring(0, slash)).toLowerCase();
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	List<Logged> log(String key) {
		List<Logged> l = logs.get(key);
		if (l == null) logs.put(key, l = new ArrayList<Logged>());
		return l;
	}

	static String chatKey(String a, String b) {
		a = bare(a);
		b = bare(b);
		return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
	}

	JsonObject find(JsonArray list, String key, String value) {
		if (value == null) return null;
		for (JsonElement e : list)
			if (value.equalsIgnoreCase(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
		return null;
	}

	final class User {
		final String name;
		/** Profile fields from users.json (gender, city_id, about, photo, ...), updated by the app. */
		final JsonObject info;
		String uid;
		String password;
		String fullname;
		long qash;
		/** Contact bare JID -> subscription (none, to, from, both). */
		final Map<String, String> roster = new TreeMap<String, String>();
		/** Contacts this user asked to subscribe to, not yet answered. */
		final Set<String> asking = new HashSet<String>();
		/** Game id -> last played (ms). */
		final Map<String, Long> games = new LinkedHashMap<String, Long>();
		final Set<String> faves = new HashSet<String>();
		final Set<String> stamps = new HashSet<String>();
		/** Conversation key -> time the user cleared its history. */
		final Map<String, Long> cleared = new HashMap<String, Long>();
		final List<Xml> offline = new ArrayList<Xml>();
		String relogKey;
		String deviceId;
		String nowPlaying;
		boolean visible = true;
		long lastLogin;
		String shakeDay;

		User(String name, JsonObject info) {
			this.name = name;
			this.info = info;
			fullname = str(info, "fullname");
			qash = info.has("qash") ? info.get("qash").getAsLong() : 0;
			if (info.has("games"))
				for (Map.Entry<String, JsonElement> g : info.getAsJsonObject("games").entrySet()) games.put(g.getKey(), g.getValue().getAsLong());
			if (info.has("faves")) for (JsonElement e : info.getAsJsonArray("faves")) faves.add(e.getAsString());
			if (info.has("stamps")) for (JsonElement e : info.getAsJsonArray("stamps")) stamps.add(e.getAsString());
		}

		String jid(World w) {
			return name + "@" + w.service;
		}

		String newRelogKey() {
			return relogKey = UUID.randomUUID().toString().replace("-", "");
		}
	}

	static final class Room {
		final String jid;
		String name;
		String image;
		final long created = System.currentTimeMillis();
		/** A room made by joining stays locked until its owner submits the configuration form. */
		boolean locked;
		/** Member bare JID -> owner. */
		final Map<String, Boolean> members = new LinkedHashMap<String, Boolean>();
		/** Nick -> occupant's session. */
		final Map<String, XmppServer.Session> occupants = new LinkedHashMap<String, XmppServer.Session>();

		Room(String jid) {
			this.jid = jid;
		}
	}

	static final class Logged {
		final long time;
		final Xml message;

		Logged(long time, Xml message) {
			this.time = time;
			this.message = message;
		}
	}

	static final class Code {
		final String code;
		final JsonObject coupon;
		String owner;
		long won;
		long redeemed;

		Code(String code, JsonObject coupon) {
			this.code = code;
			this.coupon = coupon;
		}
	}
}
