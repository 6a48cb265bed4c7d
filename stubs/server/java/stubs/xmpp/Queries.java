/*
 * Part of the XMPP stand-in server (test code; see XmppServer): answers to the app's custom
 * jabber:iq:* requests (roster extras, profile, location, game, favourite, stamp, themes, topup,
 * qpon, qacha, settings, news, event, multichat), computed from World's state and data files.
 * Requests carry no 'to'; every answer is a type='result' query that echoes request_status, or an
 * error that carries the query, so that the app's handlers still see which request failed.
 */
package stubs.xmpp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Queries {
	private final World world;
	Chat chat;

	Queries(World world) {
		this.world = world;
	}

	/** A refused request: the error condition and the query to send back with it. */
	static final class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String condition;
		final Xml query;

		Refused(String condition, Xml query) {
			super(condition);
			this.condition = condition;
			this.query = query;
		}
	}

	/** The answer query, or null when the namespace is not served here. */
	Xml answer(XmppServer.Session s, String type, Xml q) {
		World.User u = s.user;
		String rs = q.attr("request_status");
		Xml r = new Xml("query", q.ns).set("request_status", rs);
		boolean set = "set".equals(type);
		if (q.ns.equals("jabber:iq:roster")) return roster(u, q, r, rs);
		if (q.ns.equals("jabber:iq:profile")) return profile(u, set, q, r, rs);
		if (q.ns.equals("jabber:iq:location")) return location(r, rs);
		if (q.ns.equals("jabber:iq:game")) return game(u, q, r, rs);
		if (q.ns.equals("jabber:iq:favourite")) return favourite(u, q, r, rs);
		if (q.ns.equals("jabber:iq:stamp")) return stamp(u, r, rs);
		if (q.ns.equals("jabber:iq:themes")) {
			for (JsonElement t : world.catalog.getAsJsonArray("themes")) r.add(item(t.getAsJsonObject()));
			return r;
		}
		if (q.ns.equals("jabber:iq:topup")) return topup(u, q, r, rs);
		if (q.ns.equals("jabber:iq:qpon") || q.ns.equals("jabber:iq:qacha")) return qpon(u, q, r, rs);
		if (q.ns.equals("jabber:iq:settings")) return settings(s, q, r);
		if (q.ns.equals("jabber:iq:news")) return news(q, r);
		if (q.ns.equals("jabber:iq:event")) {
			long now = System.currentTimeMillis();
			for (JsonElement e : world.catalog.getAsJsonArray("events")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("start").getAsLong() <= now && now <= o.get("end").getAsLong()) r.add(item(o, "start", "end"));
			}
			return r;
		}
		if (q.ns.equals("jabber:iq:multichat")) return multichat(u, q, r, rs);
		return null;
	}

	/** An item element with the object's plain values as attributes, but the keys left out. */
	private static Xml item(JsonObject o, String... leaveOut) {
		Xml it = new Xml("item", null);
		outer:
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			for (String k : leaveOut)
				if (k.equals(e.getKey())) continue outer;
			if (e.getValue().isJsonPrimitive()) it.set(e.getKey(), e.getValue().getAsString());
		}
		return it;
	}

	private static String str(JsonObject o, String key) {
		return World.str(o, key);
	}

	// ---- people

	/** A user as a roster or profile item, seen by viewer (subscription and ask are the viewer's). */
	private Xml person(World.User viewer, World.User u, boolean roster) {
		JsonObject i = u.info;
		Xml it = new Xml("item", null).set("jid", u.jid(world)).set("fullname", u.fullname).set("qeonid", u.name)
				.set("photo", str(i, "photo")).set("cover", str(i, "cover")).set("about", str(i, "about")).set("city_id", str(i, "city_id"));
		String gender = str(i, "gender");
		// The roster handler parses gender as the app's Gender ordinal (FEMALE 0, MALE 1); the profile handler reads male/female.
		it.set("gender", roster ? ("male".equals(gender) ? "1" : "0") : gender);
		it.set("contactid", u.uid).set("last_login", u.lastLogin > 0 ? u.lastLogin : null)
				.set("is_verified", i.has("is_verified") ? str(i, "is_verified") : "false")
				.set("lapak", i.has("lapak") ? i.get("lapak").toString() : null).set("login_game", u.nowPlaying);
		if (viewer == u) {
			it.set("qash", u.qash);
		} else {
			String sub = viewer.roster.get(u.jid(world));
			it.set("subscription", sub == null ? "none" : sub);
			if (viewer.asking.contains(u.jid(world))) it.set("ask", "subscribe");
		}
		return it;
	}

	private boolean friends(World.User a, World.User b) {
		String sub = a.roster.get(b.jid(world));
		return a == b || "both".equals(sub) || "to".equals(sub);
	}

	private Xml roster(World.User u, Xml q, Xml r, String rs) {
		if (rs == null || rs.equals("get_contact")) {
			for (Map.Entry<String, String> c : u.roster.entrySet()) {
				World.User v = world.user(c.getKey());
				Xml it = v != null ? person(u, v, true) : new Xml("item", null).set("jid", c.getKey()).set("subscription", c.getValue()).set("gender", "0");
				if (v == null && u.asking.contains(c.getKey())) it.set("ask", "subscribe");
				r.add(it);
			}
		} else if (rs.equals("search_username")) {
			Xml item = q.child("item", null);
			String text = item == null || item.attr("query") == null ? "" : item.attr("query").toLowerCase();
			for (World.User v : world.byName.values())
				if (v != u && !text.isEmpty() && (v.name.contains(text) || (v.fullname != null && v.fullname.toLowerCase().contains(text))))
					r.add(person(u, v, true));
		} else if (rs.equals("recommendation_list")) {
			String game = q.attr("game_id");
			r.set("game_id", game);
			for (World.User v : world.byName.values())
				if (!friends(u, v) && v.games.containsKey(game)) r.add(person(u, v, true));
		} else if (rs.equals("recommendation_list_by_location")) {
			r.set("longitude", q.attr("longitude")).set("latitude", q.attr("latitude"));
			final double lon, lat;
			try {
				lon = Double.parseDouble(q.attr("longitude"));
				lat = Double.parseDouble(q.attr("latitude"));
			} catch (RuntimeException e) {
				throw new Refused("bad-request", r);
			}
			List<World.User> near = new ArrayList<World.User>();
			for (World.User v : world.byName.values())
				if (!friends(u, v) && v.info.has("latitude") && v.info.has("longitude")) near.add(v);
			Collections.sort(near, new Comparator<World.User>() {
				public int compare(World.User a, World.User b) {
					return Double.compare(km(a, lat, lon), km(b, lat, lon));
				}
			});
			for (World.User v : near) r.add(person(u, v, true).set("distance", String.format(java.util.Locale.US, "%.1f", km(v, lat, lon))));
		} else {
			throw new Refused("bad-request", r);
		}
		return r;
	}

	/** Great-circle distance in km from (lat, lon) to the user's location. */
	private static double km(World.User v, double lat, double lon) {
		double la = Math.toRadians(v.info.get("latitude").getAsDouble()), lb = Math.toRadians(lat);
		double dl = Math.toRadians(v.info.get("longitude").getAsDouble() - lon);
		double c = Math.sin(la) * Math.sin(lb) + Math.cos(la) * Math.cos(lb) * Math.cos(dl);
		return 6371 * Math.acos(Math.max(-1, Math.min(1, c)));
	}

	private Xml profile(World.User u, boolean set, Xml q, Xml r, String rs) {
		Xml item = q.child("item", null);
		if ("push_notification".equals(rs)) {
			u.deviceId = q.attr("device_id");
			return r.set("device_id", u.deviceId);
		}
		if ("my_profile".equals(rs)) {
			if (set && item != null) {
				if (item.attr("fullname") != null && !item.attr("fullname").isEmpty()) u.fullname = item.attr("fullname");
				for (String key : new String[] {"photo", "cover", "about", "gender", "city_id"})
					if (item.attr(key) != null) u.info.addProperty(key, item.attr(key));
				if (item.attr("lapak") != null) u.info.add("lapak", com.google.gson.JsonParser.parseString(item.attr("lapak")));
			}
			return r.with(person(u, u, false));
		}
		World.User other = item == null ? null : world.user(item.attr("jid"));
		if (other == null) throw new Refused("item-not-found", r);
		return r.with(person(u, other, false));
	}

	// ---- catalog

	private Xml location(Xml r, String rs) {
		if ("get_province".equals(rs)) {
			for (JsonElement p : world.catalog.getAsJsonArray("provinces")) r.add(item(p.getAsJsonObject()));
		} else if ("get_city".equals(rs)) {
			for (JsonElement c : world.catalog.getAsJsonArray("cities")) {
				JsonObject p = world.find(world.catalog.getAsJsonArray("provinces"), "province_id", str(c.getAsJsonObject(), "province_id"));
				r.add(item(c.getAsJsonObject()).set("province_name", p == null ? null : str(p, "province_name")));
			}
		} else {
			throw new Refused("bad-request", r);
		}
		return r;
	}

	private Xml game(World.User u, Xml q, Xml r, String rs) {
		JsonArray games = world.catalog.getAsJsonArray("games");
		World.User who = u;
		if ("game_list".equals(rs)) {
			for (JsonElement g : games) r.add(played(u, g.getAsJsonObject()));
			return r;
		}
		if ("game_per_user".equals(rs)) {
			who = world.user(q.attr("jid"));
			if (who == null) throw new Refused("item-not-found", r.set("jid", q.attr("jid")));
		}
		r.set("jid", who.jid(world));
		for (String id : who.games.keySet()) {
			JsonObject g = world.find(games, "game_id", id);
			if (g != null) r.add(played(who, g));
		}
		return r;
	}

	private static Xml played(World.User u, JsonObject g) {
		Xml it = item(g).set("last_played", u.games.get(str(g, "game_id")));
		if (str(g, "game_id").equals(u.nowPlaying)) it.set("now_playing", "true");
		return it;
	}

	private Xml favourite(World.User u, Xml q, Xml r, String rs) {
		JsonArray boards = world.catalog.getAsJsonArray("boards");
		if ("fave".equals(rs) || "unfave".equals(rs)) {
			JsonObject b = world.find(boards, "username", q.attr("username"));
			r.set("username", q.attr("username"));
			if (b == null) throw new Refused("item-not-found", r);
			if ("fave".equals(rs)) u.faves.add(str(b, "favourite_id"));
			else u.faves.remove(str(b, "favourite_id"));
			return r.set("fav_id", str(b, "favourite_id"));
		}
		World.User who = u;
		if ("user_favorite".equals(rs)) {
			r.set("user_id", q.attr("user_id"));
			who = world.user(q.attr("user_id"));
			if (who == null) throw new Refused("item-not-found", r);
		} else if (!"favorite_list".equals(rs) && !"my_favorite".equals(rs)) {
			throw new Refused("bad-request", r);
		}
		for (JsonElement e : boards) {
			JsonObject b = e.getAsJsonObject();
			boolean faved = who.faves.contains(str(b, "favourite_id"));
			if (faved || "favorite_list".equals(rs)) r.add(item(b).set("follow_status", faved));
		}
		return r;
	}

	/** With a request_status the user's downloaded categories (the app marks them so); else all. */
	private Xml stamp(World.User u, Xml r, String rs) {
		for (JsonElement e : world.catalog.getAsJsonArray("stamps")) {
			JsonObject c = e.getAsJsonObject();
			boolean downloaded = c.get("default_status").getAsBoolean() || u.stamps.contains(str(c, "id"));
			if (rs != null && !rs.isEmpty() && !downloaded) continue;
			Xml it = r.add(item(c).set("is_downloaded", downloaded).set("active_status", true));
			for (JsonElement d : c.getAsJsonArray("details")) it.add(item(d.getAsJsonObject()).rename("detail"));
		}
		return r;
	}

	private Xml news(Xml q, Xml r) {
		String category = q.attr("category_id");
		String lastDate = q.attr("last_date");
		String lastCreated = q.attr("last_created_date") == null ? "" : q.attr("last_created_date");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : world.news) {
			JsonObject a = e.getAsJsonObject();
			if (category != null && !category.isEmpty() && !category.equals(str(a, "category_id"))) continue;
			if (lastDate != null && !lastDate.isEmpty()) {
				int c = Long.compare(a.get("date").getAsLong(), Long.parseLong(lastDate));
				if (c > 0 || c == 0 && str(a, "created_date").compareTo(lastCreated) >= 0) continue;
			}
			list.add(a);
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int c = Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong());
				return c != 0 ? c : str(b, "created_date").compareTo(str(a, "created_date"));
			}
		});
		for (JsonObject a : list.subList(0, Math.min(10, list.size()))) r.add(item(a));
		return r.set("category_id", category);
	}

	// ---- money

	private Xml topup(World.User u, Xml q, Xml r, String rs) {
		JsonArray carriers = world.shop.getAsJsonArray("carriers");
		if ("topup_get_denom".equals(rs)) {
			for (JsonElement e : carriers) {
				Xml it = r.add(item(e.getAsJsonObject(), "instruction"));
				for (JsonElement d : e.getAsJsonObject().getAsJsonArray("denoms")) it.add(item(d.getAsJsonObject()).rename("denom"));
			}
			return r;
		}
		if ("topup_voucher".equals(rs)) {
			String code = q.attr("topup_code");
			JsonObject v = world.find(world.shop.getAsJsonArray("vouchers"), "code", code);
			r.set("topup_code", code);
			if (v == null || world.usedVouchers.contains(str(v, "code")))
				throw new Refused("item-not-found", r.set("success", "false").set("current_qash", u.qash));
			world.usedVouchers.add(str(v, "code"));
			u.qash += v.get("qash").getAsLong();
			return r.set("success", "true").set("qash", str(v, "qash")).set("current_qash", u.qash);
		}
		if ("topup_carrier".equals(rs)) {
			// Carrier billing is a payment the stand-in can't take: the answer gives the carrier's
			// steps and leaves the balance unpaid.
			r.set("method_code", q.attr("method_code")).set("nominal", q.attr("nominal")).set("phone", q.attr("phone"));
			JsonObject c = world.find(carriers, "name", q.attr("method_code"));
			JsonObject d = c == null ? null : world.find(c.getAsJsonArray("denoms"), "nominal", q.attr("nominal"));
			if (d == null || q.attr("phone") == null) throw new Refused("bad-request", r);
			r.set("success", "false").set("qash", str(d, "qash")).set("current_qash", u.qash);
			r.add(new Xml("instruction", null)).text(str(c, "instruction").replace("{nominal}", str(d, "nominal")).replace("{phone}", q.attr("phone")));
			return r;
		}
		throw new Refused("bad-request", r);
	}

	/** qpon and qacha: one shake a day wins the next free coupon code; codes are validated and redeemed once. */
	private Xml qpon(World.User u, Xml q, Xml r, String rs) {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		long now = System.currentTimeMillis();
		if ("qpon_check_shake".equals(rs) || "qacha_check_shake".equals(rs)) return r.set("shaked", today.equals(u.shakeDay));
		if ("qpon_shake".equals(rs) || "qacha_shake".equals(rs)) {
			// The app shows the won coupon from a qpon answer, also for the qacha shake.
			Xml won = new Xml("query", "jabber:iq:qpon").set("request_status", rs);
			if (today.equals(u.shakeDay)) return won.set("shaked", "false");
			for (World.Code c : world.codes.values()) {
				if (c.owner == null && c.redeemed == 0 && c.coupon.get("expire").getAsLong() > now) {
					c.owner = u.name;
					c.won = now;
					u.shakeDay = today;
					return won.set("shaked", "true").set("code", c.code).with(coupon(c, now, false));
				}
			}
			return won.set("shaked", "false");
		}
		if ("qpon_history".equals(rs)) {
			int nrow = q.attr("nrow") == null ? 10 : Integer.parseInt(q.attr("nrow"));
			int last = q.attr("last_id") == null || q.attr("last_id").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(q.attr("last_id"));
			List<World.Code> mine = new ArrayList<World.Code>();
			for (World.Code c : world.codes.values())
				if (u.name.equals(c.owner) && serial(c) < last) mine.add(0, c);
			r.set("nrow", nrow);
			for (World.Code c : mine.subList(0, Math.min(nrow, mine.size()))) {
				r.add(coupon(c, now, false));
				r.set("last_id", serial(c));
			}
			return r;
		}
		Xml item = q.child("item", null);
		String code = item == null || item.attr("code") == null ? "" : item.attr("code").replace("-", "").replace(" ", "").toUpperCase();
		World.Code c = world.codes.get(code);
		r.set("code", code);
		if ("qpon_validate".equals(rs) || "qpon_redeem".equals(rs)) {
			if (c == null) throw new Refused("item-not-found", r);
			if (c.redeemed != 0 || c.coupon.get("expire").getAsLong() < now || c.owner != null && !c.owner.equals(u.name))
				throw new Refused("not-acceptable", r.with(coupon(c, now, false)));
			if ("qpon_redeem".equals(rs)) {
				c.owner = u.name;
				c.redeemed = now;
				if (c.won == 0) c.won = now;
				for (JsonElement w : c.coupon.getAsJsonArray("rewards"))
					if ("qash".equals(str(w.getAsJsonObject(), "key"))) u.qash += w.getAsJsonObject().get("amount").getAsLong();
			}
			Xml it = r.add(coupon(c, now, true));
			if (item != null)
				for (Xml chosen : item.elements())
					for (Xml reward : it.elements())
						if (reward.attr("key").equals(chosen.attr("key")))
							for (Xml ch : chosen.elements()) keepCharacter(reward, ch.attr("id"));
			return r;
		}
		throw new Refused("bad-request", r);
	}

	private int serial(World.Code c) {
		return new ArrayList<String>(world.codes.keySet()).indexOf(c.code) + 1;
	}

	/** The coupon item; its id is the code's serial (history pages by it); status_id 3 redeemed, 5 expired, 6 available; dates in
	 * seconds, as the app reads them, redeem 0 when not redeemed. */
	private Xml coupon(World.Code c, long now, boolean rewards) {
		JsonObject o = c.coupon;
		boolean expired = c.redeemed == 0 && o.get("expire").getAsLong() < now;
		Xml it = item(o, "id", "codes", "rewards").set("id", serial(c)).set("code", c.code).set("serial_number", c.code)
				.set("redeemed", c.redeemed != 0).set("expired", expired)
				.set("start", o.get("start").getAsLong() / 1000).set("expire", o.get("expire").getAsLong() / 1000).set("redeem", c.redeemed / 1000)
				.set("status_id", c.redeemed != 0 ? "3" : expired ? "5" : "6").set("status", c.redeemed != 0 ? "redeemed" : expired ? "expired" : "available");
		if (!rewards) return it;
		for (JsonElement w : o.getAsJsonArray("rewards")) {
			JsonObject wo = w.getAsJsonObject();
			Xml reward = it.add(item(wo, "reward_name", "characters", "amount").rename("reward"));
			reward.add(new Xml("reward_name", null)).text(str(wo, "reward_name"));
			if (wo.has("characters"))
				for (JsonElement ch : wo.getAsJsonArray("characters")) reward.add(item(ch.getAsJsonObject()).rename("characters"));
		}
		return it;
	}

	/** After a redeem, a reward lists only the character the user picked. */
	private static void keepCharacter(Xml reward, String id) {
		for (Xml ch : reward.elements())
			if (ch.name.equals("characters") && !ch.attr("id").equals(id)) reward.children.remove(ch);
	}

	// ---- settings

	private Xml settings(XmppServer.Session s, Xml q, Xml r) {
		for (Xml item : q.elements()) {
			String name = item.attr("name");
			if (name == null) continue;
			if (item.attr("value") != null) s.user.info.addProperty("setting_" + name, item.attr("value"));
			if (name.equals("is_visible")) {
				String v = str(s.user.info, "setting_is_visible");
				boolean visible = !"false".equalsIgnoreCase(v) && !"0".equals(v);
				if (visible != s.user.visible) chat.visibility(s, visible);
			}
			r.add(new Xml("item", null)).set("name", name).set("value", str(s.user.info, "setting_" + name));
		}
		return r;
	}

	// ---- multichat

	private Xml roomItem(World.Room room) {
		Xml it = new Xml("item", null).set("jid", room.jid).set("name", room.name).set("created_date", room.created).set("image", room.image);
		for (Map.Entry<String, Boolean> m : room.members.entrySet()) {
			World.User v = world.user(m.getKey());
			it.add(new Xml("participant", null)).set("room_jid", room.jid).set("participant_jid", m.getKey())
					.set("qeon_id", v == null ? null : v.name).set("photo", v == null ? null : str(v.info, "photo")).set("owner", m.getValue());
		}
		return it;
	}

	private Xml multichat(World.User u, Xml q, Xml r, String rs) {
		Xml item = q.child("item", null);
		String me = u.jid(world);
		if ("get_chatrooms".equals(rs)) {
			Xml p = item == null ? null : item.child("participant", null);
			String who = p == null || p.attr("participant_jid") == null ? me : World.bare(p.attr("participant_jid"));
			for (World.Room room : world.rooms.values())
				if (room.members.containsKey(who)) r.add(roomItem(room));
			return r;
		}
		String jid = item == null || item.attr("jid") == null ? null : World.bare(item.attr("jid"));
		World.Room room = jid == null ? null : world.rooms.get(jid);
		if (rs == null || rs.isEmpty()) {
			if (room == null) throw new Refused("item-not-found", r);
			return r.with(roomItem(room));
		}
		if (jid == null) throw new Refused("bad-request", r);
		if ("add_group".equals(rs) && room == null) {
			world.rooms.put(jid, room = new World.Room(jid));
			room.members.put(me, true);
		}
		if (room == null) throw new Refused("item-not-found", r);
		if (!room.members.containsKey(me)) throw new Refused("forbidden", r);
		List<String> told = new ArrayList<String>(room.members.keySet());
		if (item.attr("name") != null && ("add_group".equals(rs) || "update_group".equals(rs))) room.name = item.attr("name");
		if (item.attr("image") != null && ("add_group".equals(rs) || "upload_group_photo".equals(rs))) room.image = item.attr("image");
		for (Xml p : item.elements()) {
			String who = p.attr("participant_jid") == null ? null : World.bare(p.attr("participant_jid"));
			if (who == null) continue;
			boolean owner = "true".equalsIgnoreCase(p.attr("owner"));
			if ("delete_member".equals(rs)) room.members.remove(who);
			else if ("update_member".equals(rs) && room.members.containsKey(who)) room.members.put(who, owner);
			else if (("add_group".equals(rs) || "add_member".equals(rs)) && !room.members.containsKey(who)) room.members.put(who, owner);
		}
		r.with(roomItem(room));
		for (String m : room.members.keySet())
			if (!told.contains(m)) told.add(m);
		told.remove(me);
		for (String m : told) chat.notify(m, r);
		return r;
	}
}
