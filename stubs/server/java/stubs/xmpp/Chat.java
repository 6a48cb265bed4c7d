/*
 * Part of the XMPP stand-in server (test code; see XmppServer): routing of iq, presence and
 * message stanzas between sessions; the relog key presence, roster and subscriptions, presence
 * fan-out, offline messages (chat messages, friend requests and group messages also pushed to the
 * user's device), message logs for history
 * requests, and the XEP-0045 subset the app uses (create with the owner form, mediated invite,
 * join with status 110, send, leave).
 */
package stubs.xmpp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Chat {
	static final String QEON = "urn:xmpp:qeon:stanza";
	private static final String ROSTER = "jabber:iq:roster";
	private static final String MUC_USER = "http://jabber.org/protocol/muc#user";
	private static final String MUC_OWNER = "http://jabber.org/protocol/muc#owner";
	private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

	private final World world;
	private final Queries queries;
	/** Bare JID -> its bound sessions. */
	private final Map<String, List<XmppServer.Session>> sessions = new LinkedHashMap<String, List<XmppServer.Session>>();

	Chat(World world, Queries queries) {
		this.world = world;
		this.queries = queries;
		queries.chat = this;
	}

	synchronized void bound(XmppServer.Session s) {
		String bare = World.bare(s.jid);
		if (!sessions.containsKey(bare)) sessions.put(bare, new ArrayList<XmppServer.Session>());
		for (XmppServer.Session old : online(bare)) {
			if (old.jid.equals(s.jid)) {
				// the same resource logged in again: the older session is told and gives way
				Xml closed = new Xml("presence", null).set("to", old.jid);
				closed.add(new Xml("qeon", QEON)).set("close_by_server", "true");
				old.deliver(closed);
				try {
					old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
				} catch (java.io.IOException ignored) {
				}
				old.close();
			}
		}
		sessions.get(bare).add(s);
	}

	/** After bind and session: the key presence with a new relog key, then stored stanzas. */
	synchronized void loggedIn(XmppServer.Session s) {
		if (s.keySent) return;
		s.keySent = true;
		s.user.lastLogin = System.currentTimeMillis();
		Xml key = new Xml("presence", null).set("type", "key").set("to", s.jid);
		key.add(new Xml("qeon", QEON)).set("relog_key", s.user.newRelogKey());
		s.deliver(key);
		for (Xml m : s.user.offline) s.deliver(m);
		s.user.offline.clear();
	}

	synchronized void gone(XmppServer.Session s) {
		if (s.jid == null) return;
		List<XmppServer.Session> list = sessions.get(World.bare(s.jid));
		if (list == null || !list.remove(s)) return;
		if (list.isEmpty()) sessions.remove(World.bare(s.jid));
		leaveRooms(s, false);
		if (s.available) {
			s.available = false;
			broadcast(s, new Xml("presence", null).set("type", "unavailable"));
		}
	}

	synchronized void closeAll() {
		for (List<XmppServer.Session> list : new ArrayList<List<XmppServer.Session>>(sessions.values()))
			for (XmppServer.Session s : new ArrayList<XmppServer.Session>(list)) s.close();
	}

	synchronized void handle(XmppServer.Session s, Xml e) {
		e.set("from", s.jid);
		try {
			if (e.name.equals("iq")) iq(s, e);
			else if (e.name.equals("presence")) presence(s, e);
			else if (e.name.equals("message")) message(s, e);
		} catch (RuntimeException ex) {
			// a request the stand-in can't read (e.g. a number that isn't one) fails alone
			ex.printStackTrace();
			if (e.name.equals("iq") && ("get".equals(e.attr("type")) || "set".equals(e.attr("type")))) s.deliver(error(e, "internal-server-error"));
		}
	}

	// ---- delivery

	List<XmppServer.Session> online(String jid) {
		List<XmppServer.Session> list = sessions.get(World.bare(jid));
		return list == null ? new ArrayList<XmppServer.Session>() : new ArrayList<XmppServer.Session>(list);
	}

	/** To a full JID's session, else to all of the user's sessions, else kept for the next login. */
	void deliver(String to, Xml stanza, boolean store) {
		stanza.set("to", to);
		List<XmppServer.Session> list = online(to);
		for (XmppServer.Session t : list) {
			if (t.jid.equalsIgnoreCase(to)) {
				t.deliver(stanza);
				return;
			}
		}
		for (XmppServer.Session t : list) t.deliver(stanza.copy());
		World.User u = world.user(to);
		if (list.isEmpty() && store && u != null) u.offline.add(stanza);
	}

	/**
	 * Every error built here has type cancel, whatever the condition, whereas RFC 6120 gives some
	 * conditions other types, such as modify for bad-request and auth for forbidden.
	 */
	static Xml error(Xml stanza, String condition) {
		Xml err = new Xml(stanza.name, null).set("type", "error").set("id", stanza.attr("id")).set("to", stanza.attr("from"));
		err.set("from", stanza.attr("to"));
		err.add(new Xml("error", null)).set("type", "cancel").add(new Xml(condition, STANZAS));
		return err;
	}

	static Xml qeon(Xml stanza) {
		Xml q = stanza.child("qeon", QEON);
		return q != null ? q : stanza.add(new Xml("qeon", QEON));
	}

	private boolean isMuc(String jid) {
		String bare = World.bare(jid);
		return bare.endsWith("@" + world.mucDomain.toLowerCase()) || bare.equals(world.mucDomain.toLowerCase());
	}

	// ---- iq

	private void iq(XmppServer.Session s, Xml iq) {
		String to = iq.attr("to");
		String type = iq.attr("type");
		if (to != null && isMuc(to)) {
			mucIq(s, iq, to);
			return;
		}
		if (to != null && !to.equalsIgnoreCase(world.service) && !World.bare(to).equals(World.bare(s.jid))) {
			if (online(to).isEmpty() && ("get".equals(type) || "set".equals(type))) s.deliver(error(iq, "service-unavailable"));
			else if (!online(to).isEmpty()) deliver(to, iq, false);
			return;
		}
		if (!"get".equals(type) && !"set".equals(type)) return;
		List<Xml> children = iq.elements();
		Xml q = children.isEmpty() ? null : children.get(0);
		Xml reply = new Xml("iq", null).set("type", "result").set("id", iq.attr("id")).set("from", to).set("to", s.jid);
		if (q == null) {
			s.deliver(error(iq, "bad-request"));
		} else if (q.ns.equals("urn:xmpp:ping")) {
			s.deliver(reply);
		} else if (q.ns.equals("http://jabber.org/protocol/disco#info")) {
			Xml info = reply.add(new Xml("query", q.ns));
			info.add(new Xml("identity", null)).set("category", "server").set("type", "im").set("name", "stand-in");
			info.add(new Xml("feature", null)).set("var", "urn:xmpp:ping");
			s.deliver(reply);
		} else if (q.ns.equals(ROSTER) && "set".equals(type)) {
			rosterSet(s, q);
			s.deliver(reply);
		} else {
			try {
				Xml answer = queries.answer(s, type, q);
				// An iq get or set in a namespace that no handler answers gets
				// feature-not-implemented here, whereas RFC 6120 has a server return
				// service-unavailable for a namespace it does not understand.
				if (answer == null) s.deliver(error(iq, "feature-not-implemented"));
				else s.deliver(reply.with(answer));
			} catch (Queries.Refused r) {
				Xml err = error(iq, r.condition);
				err.children.add(0, r.query);
				s.deliver(err);
			}
		}
	}

	/** Roster push of one item to the user's sessions (Smack keeps its own roster from these). */
	private void push(World.User u, String contact) {
		Xml item = new Xml("item", null).set("jid", contact);
		String sub = u.roster.get(contact);
		item.set("subscription", sub == null ? "remove" : sub);
		if (sub != null && u.asking.contains(contact)) item.set("ask", "subscribe");
		for (XmppServer.Session t : online(u.jid(world)))
			t.deliver(new Xml("iq", null).set("type", "set").set("id", "push" + UUID.randomUUID()).set("to", t.jid)
					.with(new Xml("query", ROSTER).with(item)));
	}

	private void rosterSet(XmppServer.Session s, Xml q) {
		World.User u = s.user;
		for (Xml item : q.elements()) {
			String contact = item.attr("jid") == null ? null : World.bare(item.attr("jid"));
			if (contact == null || contact.isEmpty()) continue;
			if ("remove".equals(item.attr("subscription"))) {
				String sub = u.roster.get(contact);
				if (sub != null && (sub.equals("to") || sub.equals("both") || u.asking.contains(contact)))
					subscription(s, new Xml("presence", null).set("type", "unsubscribe"), contact);
				if (sub != null && (sub.equals("from") || sub.equals("both")))
					subscription(s, new Xml("presence", null).set("type", "unsubscribed"), contact);
				u.roster.remove(contact);
				u.asking.remove(contact);
			} else if (!u.roster.containsKey(contact)) {
				u.roster.put(contact, "none");
			}
			push(u, contact);
		}
	}

	// ---- presence

	private void presence(XmppServer.Session s, Xml p) {
		String to = p.attr("to");
		String type = p.attr("type");
		if (to != null && isMuc(to)) {
			mucPresence(s, p, to);
		} else if ("subscribe".equals(type) || "subscribed".equals(type) || "unsubscribe".equals(type) || "unsubscribed".equals(type)) {
			if (to != null) subscription(s, p, World.bare(to));
		} else if (to != null) {
			deliver(to, p, false);
		} else {
			if ("login_game".equals(type) || type == null) {
				String game = p.child("qeon", QEON) == null ? null : p.child("qeon", QEON).attr("game_id");
				if (game != null && !game.isEmpty()) s.user.games.put(game, System.currentTimeMillis());
				if (game != null || "login_game".equals(type)) s.user.nowPlaying = game == null || game.isEmpty() ? null : game;
			}
			boolean initial = !s.available && type == null;
			if (type == null) s.available = true;
			if ("unavailable".equals(type)) s.available = false;
			if (type == null) s.presence = p.copy();
			if ("unavailable".equals(type)) leaveRooms(s, true);
			if (s.user.visible || "unavailable".equals(type)) broadcast(s, p);
			if (initial) {
				for (Map.Entry<String, String> c : s.user.roster.entrySet()) {
					if (!c.getValue().equals("to") && !c.getValue().equals("both")) continue;
					World.User friend = world.user(c.getKey());
					if (friend == null || !friend.visible) continue;
					for (XmppServer.Session t : online(c.getKey()))
						if (t.available && t.presence != null) s.deliver(t.presence.copy().set("to", s.jid));
				}
			}
		}
	}

	/** Settings is_visible: contacts see the user go away, or come back with its presence. */
	void visibility(XmppServer.Session s, boolean visible) {
		s.user.visible = visible;
		for (XmppServer.Session t : online(s.jid)) {
			if (!t.available) continue;
			Xml p = visible && t.presence != null ? t.presence.copy() : new Xml("presence", null).set("type", "unavailable");
			p.set("from", t.jid);
			for (Map.Entry<String, String> c : s.user.roster.entrySet())
				if (c.getValue().equals("from") || c.getValue().equals("both"))
					for (XmppServer.Session f : online(c.getKey())) f.deliver(p.copy().set("to", f.jid));
		}
	}

	/** An unrequested result (e.g. a changed group) to each session of a user. */
	void notify(String bare, Xml query) {
		for (XmppServer.Session t : online(bare))
			t.deliver(new Xml("iq", null).set("type", "result").set("id", "push" + UUID.randomUUID()).set("to", t.jid).with(query.copy()));
	}

	/** The user's presence to contacts that are subscribed to it, and to the user's own sessions. */
	void broadcast(XmppServer.Session s, Xml p) {
		p.set("from", s.jid);
		for (Map.Entry<String, String> c : s.user.roster.entrySet())
			if (c.getValue().equals("from") || c.getValue().equals("both"))
				for (XmppServer.Session t : online(c.getKey())) t.deliver(p.copy().set("to", t.jid));
		for (XmppServer.Session t : online(s.jid)) t.deliver(p.copy().set("to", t.jid));
	}

	private static String sub(boolean to, boolean from) {
		return to ? (from ? "both" : "to") : (from ? "from" : "none");
	}

	private static boolean has(String sub, String dir) {
		return sub != null && (sub.equals(dir) || sub.equals("both"));
	}

	/** After an unlink or a rejected request, a contact linked in neither direction leaves the roster (the app deletes it). */
	private static void unlinked(World.User u, String contact, String sub) {
		if (sub.equals("none") && !u.asking.contains(contact)) u.roster.remove(contact);
		else u.roster.put(contact, sub);
	}

	/** subscribe/subscribed/unsubscribe/unsubscribed from s's user to contact, both rosters kept. */
	private void subscription(XmppServer.Session s, Xml p, String contact) {
		String type = p.attr("type");
		World.User u = s.user;
		World.User c = world.user(contact);
		String me = u.jid(world);
		String mine = u.roster.get(contact);
		String theirs = c == null ? null : c.roster.get(me);
		if (type.equals("subscribe")) {
			if (mine == null) u.roster.put(contact, "none");
			u.asking.add(contact);
		} else if (type.equals("subscribed")) {
			// A subscribed takes effect and is delivered here whether or not the contact had
			// asked, whereas RFC 6121 has a server ignore a subscribed that answers no pending
			// request, unless the server supports pre-approval.
			u.roster.put(contact, sub(has(mine, "to"), true));
			if (c != null) {
				c.asking.remove(me);
				c.roster.put(me, sub(true, has(theirs, "from")));
			}
		} else if (type.equals("unsubscribe")) {
			u.asking.remove(contact);
			if (mine != null) unlinked(u, contact, sub(false, has(mine, "from")));
			if (c != null && theirs != null) unlinked(c, me, sub(has(theirs, "to"), false));
		} else if (type.equals("unsubscribed")) {
			if (mine != null) unlinked(u, contact, sub(has(mine, "to"), false));
			if (c != null) {
				c.asking.remove(me);
				if (theirs != null) unlinked(c, me, sub(false, has(theirs, "from")));
			}
		}
		if (mine != null || u.roster.containsKey(contact)) push(u, contact);
		if (c == null) return;
		if (theirs != null || c.roster.containsKey(me)) push(c, me);
		Xml out = p.copy().set("from", me);
		boolean away = online(contact).isEmpty();
		deliver(contact, out, true);
		// a friend request (not the subscribe that accepts one) to a user who is away
		Xml q = p.child("qeon", QEON);
		if (away && type.equals("subscribe") && (q == null || !"true".equals(q.attr("is_accept"))))
			toDevice(c, fields("friend", name(u), null, null, 0));
		if (type.equals("subscribed") && u.visible)
			for (XmppServer.Session t : online(me))
				if (t.available && t.presence != null) deliver(contact, t.presence.copy().set("from", t.jid), false);
	}

	// ---- messages

	private void message(XmppServer.Session s, Xml m) {
		String to = m.attr("to");
		String type = m.attr("type") == null ? "normal" : m.attr("type");
		if (type.equals("history")) {
			history(s, m);
		} else if (to == null) {
			return;
		} else if (isMuc(to)) {
			mucMessage(s, m, to);
		} else if (world.user(to) == null && !(type.equals("favourite") && world.find(world.catalog.getAsJsonArray("boards"), "jid", World.bare(to)) != null)) {
			// A message to an account that does not exist gets item-not-found here, whereas RFC
			// 6121 has a server answer it with service-unavailable.
			if (!type.equals("error")) s.deliver(error(m, "item-not-found"));
		} else {
			// a favourite message to a board is kept in the board's log and echoed; boards have no session
			long now = System.currentTimeMillis();
			boolean content = m.child("body", null) != null;
			if (content) world.log(World.chatKey(s.jid, to)).add(new World.Logged(now, logged(m, now)));
			boolean away = online(to).isEmpty();
			deliver(to, logged(m, now), content || m.child("message-state", "http://qeon.co.id") != null);
			if (content && away && type.equals("chat")) toDevice(world.user(to), fields("messages", name(s.user), World.bare(s.jid), m, now));
			if (content && type.equals("chat")) {
				// the sender's other sessions get the message, the sending one the server's sent receipt
				Xml echo = m.copy().set("to", World.bare(to));
				qeon(echo).set("bounce", "true").set("timestamp", now);
				for (XmppServer.Session t : online(s.jid)) if (t != s) t.deliver(echo.copy());
				Xml sent = new Xml("message", null).set("type", type).set("from", World.bare(to)).set("to", s.jid);
				sent.add(new Xml("message-id", "http://qeon.co.id")).text(m.attr("id"));
				sent.add(new Xml("message-state", "http://qeon.co.id")).text("s");
				qeon(sent).set("timestamp", now);
				s.deliver(sent);
			} else if (content && type.equals("favourite")) {
				Xml echo = m.copy();
				qeon(echo).set("bounce", "true").set("timestamp", now);
				s.deliver(echo.set("to", World.bare(to)));
			}
		}
	}

	/**
	 * A chat message, friend request or group message for a user with no session also goes to the
	 * device that the user's app named (jabber:iq:profile push_notification), through the push
	 * service of the HTTP stand-in (POST /gcm/send at stubs.gcm.host), with the fields the app's
	 * push handler reads for its type.
	 */
	private void toDevice(World.User u, Map<String, String> push) {
		if (u == null || u.deviceId == null || u.deviceId.isEmpty()) return;
		StringBuilder form = new StringBuilder();
		try {
			form.append("registration_id=").append(java.net.URLEncoder.encode(u.deviceId, "UTF-8"));
			for (Map.Entry<String, String> f : push.entrySet())
				form.append('&').append(f.getKey()).append('=').append(java.net.URLEncoder.encode(f.getValue(), "UTF-8"));
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					System.getProperty("stubs.gcm.host", "http://127.0.0.1:8088") + "/gcm/send").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.toString().getBytes("UTF-8"));
			c.getOutputStream().close();
			c.getResponseCode();
		} catch (java.io.IOException e) {
			System.out.println("XMPP stand-in: push to " + u.name + "'s device failed: " + e);
		}
	}

	/** A push's type and sender; with a message, its room (the peer of a chat) and the message's fields. */
	private static Map<String, String> fields(String type, String sender, String roomjid, Xml m, long now) {
		Map<String, String> push = new LinkedHashMap<String, String>();
		push.put("type", type);
		push.put("sender", sender);
		if (m == null) return push;
		Xml q = m.child("qeon", QEON);
		push.put("roomjid", roomjid);
		push.put("message", m.child("body", null).text());
		push.put("message_id", m.attr("id") != null ? m.attr("id") : UUID.randomUUID().toString());
		push.put("message_time", String.valueOf(now));
		push.put("content_type", q != null && q.attr("content_type") != null ? q.attr("content_type") : "text");
		return push;
	}

	private static String name(World.User u) {
		return u.fullname != null ? u.fullname : u.name;
	}

	/** A copy of the message stamped with the time the server got it, unless the sender stamped it. */
	private static Xml logged(Xml m, long now) {
		Xml copy = m.copy();
		Xml q = qeon(copy);
		if (q.attr("timestamp") == null) q.set("timestamp", now);
		return copy;
	}

	/**
	 * A type='history' request: to = the chat partner or room, qeon number/timestamp/request_status.
	 * The answer nests the logged messages in the qeon child of one history message.
	 */
	private void history(XmppServer.Session s, Xml m) {
		String to = m.attr("to");
		if (to == null) return;
		Xml q = m.child("qeon", QEON);
		String status = q == null ? null : q.attr("request_status");
		String key = isMuc(to) ? World.bare(to) : World.chatKey(s.jid, to);
		if ("clear_history".equals(status)) {
			s.user.cleared.put(key, System.currentTimeMillis());
			return;
		}
		int number = 20;
		long stamp = 0;
		try {
			if (q != null && q.attr("number") != null) number = Integer.parseInt(q.attr("number"));
			if (q != null && q.attr("timestamp") != null) stamp = Long.parseLong(q.attr("timestamp"));
		} catch (NumberFormatException ignored) {
		}
		boolean after = status != null && status.endsWith("after");
		if (!after && stamp <= 0) stamp = Long.MAX_VALUE;
		Long cleared = s.user.cleared.get(key);
		List<World.Logged> hits = new ArrayList<World.Logged>();
		for (World.Logged l : world.log(key))
			if ((cleared == null || l.time > cleared) && (after ? l.time > stamp : l.time < stamp)) hits.add(l);
		if (number > 0 && hits.size() > number) hits = after ? hits.subList(0, number) : hits.subList(hits.size() - number, hits.size());
		Xml reply = new Xml("message", null).set("type", "history").set("id", m.attr("id")).set("from", World.bare(to)).set("to", s.jid);
		Xml rq = reply.add(new Xml("qeon", QEON)).set("history", "true").set("request_status", status);
		if (q != null) rq.set("room", q.attr("room"));
		for (World.Logged l : hits) rq.add(l.message.copy());
		s.deliver(reply);
	}

	// ---- multi-user chat

	private World.Room room(String jid) {
		return world.rooms.get(World.bare(jid));
	}

	private static String resource(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? null : jid.substring(slash + 1);
	}

	private Xml occupant(World.Room r, String nick, XmppServer.Session who, String type) {
		Xml p = who.presence != null && type == null ? who.presence.copy() : new Xml("presence", null);
		p.children.remove(p.child("x", MUC_USER));
		p.children.remove(p.child("x", "http://jabber.org/protocol/muc"));
		p.attrs.remove("type");
		p.attrs.remove("id");
		p.set("type", type).set("from", r.jid + "/" + nick);
		boolean owner = Boolean.TRUE.equals(r.members.get(World.bare(who.jid)));
		p.add(new Xml("x", MUC_USER)).add(new Xml("item", null)).set("affiliation", owner ? "owner" : "member")
				.set("role", type == null ? (owner ? "moderator" : "participant") : "none").set("jid", who.jid);
		return p;
	}

	private void mucPresence(XmppServer.Session s, Xml p, String to) {
		String nick = resource(to);
		String bare = World.bare(to);
		World.Room r = room(bare);
		String me = World.bare(s.jid);
		if ("unavailable".equals(p.attr("type"))) {
			if (r != null && nick != null && r.occupants.get(nick) == s) leave(r, nick, true);
			return;
		}
		if (p.attr("type") != null || nick == null || nick.isEmpty()) return;
		boolean created = false;
		if (r == null) {
			r = new World.Room(bare);
			r.locked = true;
			r.members.put(me, true);
			world.rooms.put(bare, r);
			created = true;
		} else if (r.locked && !Boolean.TRUE.equals(r.members.get(me))) {
			s.deliver(error(p.set("to", to), "item-not-found"));
			return;
		}
		XmppServer.Session other = r.occupants.get(nick);
		if (other != null && other != s) {
			s.deliver(error(p.set("to", to), "conflict"));
			return;
		}
		if (!r.members.containsKey(me)) r.members.put(me, false);
		if (other == null)
			for (Map.Entry<String, XmppServer.Session> o : r.occupants.entrySet()) s.deliver(occupant(r, o.getKey(), o.getValue(), null).set("to", s.jid));
		r.occupants.put(nick, s);
		for (Map.Entry<String, XmppServer.Session> o : r.occupants.entrySet()) {
			Xml pres = occupant(r, nick, s, null).set("to", o.getValue().jid);
			if (o.getValue() == s) {
				pres.set("id", p.attr("id"));
				Xml x = pres.child("x", MUC_USER);
				x.add(new Xml("status", null)).set("code", "110");
				if (created) x.add(new Xml("status", null)).set("code", "201");
			}
			o.getValue().deliver(pres);
		}
	}

	private void leaveRooms(XmppServer.Session s, boolean tellSelf) {
		for (World.Room r : new ArrayList<World.Room>(world.rooms.values()))
			for (Map.Entry<String, XmppServer.Session> o : new ArrayList<Map.Entry<String, XmppServer.Session>>(r.occupants.entrySet()))
				if (o.getValue() == s) leave(r, o.getKey(), tellSelf);
	}

	private void leave(World.Room r, String nick, boolean tellSelf) {
		XmppServer.Session s = r.occupants.remove(nick);
		for (XmppServer.Session o : r.occupants.values()) o.deliver(occupant(r, nick, s, "unavailable").set("to", o.jid));
		if (tellSelf) {
			Xml self = occupant(r, nick, s, "unavailable").set("to", s.jid);
			self.child("x", MUC_USER).add(new Xml("status", null)).set("code", "110");
			s.deliver(self);
		}
	}

	/** A member taken out of the group (jabber:iq:multichat delete_member) is out of its room too (status 321). */
	void removed(World.Room r, String bare) {
		for (Map.Entry<String, XmppServer.Session> o : new ArrayList<Map.Entry<String, XmppServer.Session>>(r.occupants.entrySet()))
			if (World.bare(o.getValue().jid).equals(bare)) {
				XmppServer.Session s = o.getValue();
				leave(r, o.getKey(), false);
				Xml self = occupant(r, o.getKey(), s, "unavailable").set("to", s.jid);
				self.child("x", MUC_USER).add(new Xml("status", null)).set("code", "110");
				self.child("x", MUC_USER).add(new Xml("status", null)).set("code", "321");
				s.deliver(self);
			}
	}

	private String nickOf(World.Room r, XmppServer.Session s) {
		for (Map.Entry<String, XmppServer.Session> o : r.occupants.entrySet())
			if (o.getValue() == s) return o.getKey();
		return null;
	}

	private void mucMessage(XmppServer.Session s, Xml m, String to) {
		World.Room r = room(to);
		if (r == null) {
			s.deliver(error(m, "item-not-found"));
			return;
		}
		Xml x = m.child("x", MUC_USER);
		if (x != null && x.child("invite", null) != null) {
			for (Xml invite : x.elements()) {
				String who = invite.attr("to");
				if (!invite.name.equals("invite") || who == null) continue;
				if (!r.members.containsKey(World.bare(who))) r.members.put(World.bare(who), false);
				Xml out = new Xml("message", null).set("from", r.jid).set("id", m.attr("id"));
				Xml inv = out.add(new Xml("x", MUC_USER)).add(new Xml("invite", null)).set("from", s.jid);
				Xml reason = invite.child("reason", null);
				inv.add(new Xml("reason", null)).text(reason == null ? "" : reason.text());
				deliver(World.bare(who), out, true);
			}
			return;
		}
		String nick = nickOf(r, s);
		if (nick == null) {
			s.deliver(error(m, "not-acceptable"));
			return;
		}
		String target = resource(to);
		long now = System.currentTimeMillis();
		Xml out = logged(m, now).set("from", r.jid + "/" + nick);
		if (target != null) {
			XmppServer.Session t = r.occupants.get(target);
			// A private message to a nick that is not in the room is dropped here without a reply,
			// whereas XEP-0045 has the service return item-not-found.
			if (t != null) t.deliver(out.set("to", t.jid));
			return;
		}
		if (m.child("body", null) != null) world.log(r.jid).add(new World.Logged(now, out.copy()));
		for (XmppServer.Session o : r.occupants.values()) o.deliver(out.copy().set("to", o.jid));
		if (m.child("body", null) == null) return;
		// members who are away get it on their device, as the sender's nick in the room
		Map<String, String> push = fields("group_messages", nick, r.jid, m, now);
		push.put("room_name", r.name != null ? r.name : r.jid);
		for (String member : r.members.keySet())
			if (online(member).isEmpty()) toDevice(world.user(member), push);
	}

	private void mucIq(XmppServer.Session s, Xml iq, String to) {
		World.Room r = room(to);
		String type = iq.attr("type");
		if (!"get".equals(type) && !"set".equals(type)) return;
		Xml q = iq.child("query", MUC_OWNER);
		if (r == null || resource(to) != null) {
			s.deliver(error(iq, "item-not-found"));
			return;
		}
		// Owner requests in any other namespace, such as XEP-0045's muc#admin member lists, bans
		// and kicks, get feature-not-implemented here.
		if (q == null) {
			s.deliver(error(iq, "feature-not-implemented"));
			return;
		}
		if (!Boolean.TRUE.equals(r.members.get(World.bare(s.jid)))) {
			s.deliver(error(iq, "forbidden"));
			return;
		}
		Xml reply = new Xml("iq", null).set("type", "result").set("id", iq.attr("id")).set("from", r.jid).set("to", s.jid);
		if ("get".equals(type)) {
			Xml form = reply.add(new Xml("query", MUC_OWNER)).add(new Xml("x", "jabber:x:data")).set("type", "form");
			field(form, "FORM_TYPE", "hidden", "http://jabber.org/protocol/muc#roomconfig");
			field(form, "muc#roomconfig_roomname", "text-single", r.name == null ? "" : r.name);
			field(form, "muc#roomconfig_publicroom", "boolean", "1");
			field(form, "muc#roomconfig_persistentroom", "boolean", "1");
			field(form, "muc#roomconfig_membersonly", "boolean", "0");
		} else if (q.child("destroy", null) != null) {
			// Each occupant of a destroyed room gets only the ordinary leave presences here: the
			// others' unavailable presence and its own with status 110, with the affiliation
			// unchanged and no destroy element. XEP-0045 sends affiliation and role none with a
			// destroy element instead.
			for (String nick : new ArrayList<String>(r.occupants.keySet())) leave(r, nick, true);
			world.rooms.remove(r.jid);
		} else {
			// Only the room name is read from a submitted configuration form, and every field
			// served by the get is a fixed value. The other fields, and a form of type cancel, are
			// ignored, and any such set unlocks the room. XEP-0045 instead applies the submitted
			// options and destroys a newly created room whose owner cancels its configuration.
			Xml x = q.child("x", "jabber:x:data");
			if (x != null)
				for (Xml f : x.elements())
					if ("muc#roomconfig_roomname".equals(f.attr("var")) && f.child("value", null) != null && !f.child("value", null).text().isEmpty())
						r.name = f.child("value", null).text();
			r.locked = false;
		}
		s.deliver(reply);
	}

	private static void field(Xml form, String var, String type, String value) {
		form.add(new Xml("field", null)).set("var", var).set("type", type).add(new Xml("value", null)).text(value);
	}
}
