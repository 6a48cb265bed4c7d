/*
 * Answers the login SDK's account requests from in-memory state. handle dispatches by endpoint:
 * timestamp checks only the gameKey, and users/info, relogin and logout go through withToken. The
 * remaining endpoints answer only a POST that passes checkPost. Tokens, pending verification codes
 * (keyed by phone plus action type) and per-account login failure counts live in maps shared by
 * all calls. Because handle is synchronized, one request's checks and updates of them finish
 * before the next request starts. A phone registration or password recovery takes three steps:
 * verify_phone or request_recover_password issues a code, verify_code marks it verified, and
 * register or recover_password consumes it.
 */
package stubs.http;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the HTTP stand-in server (HttpStubServer): the login SDK's account API (paths
 * /1.2/...), form parameters in, {statusCode, message, data} out, status codes as the SDK reads
 * them. Every POST carries gameKey (one of the configured package names, else 216), timestamp and
 * a checksum, SHA-512 of the non-null fields joined by "#;" in the SDK's fixed order (218 when it
 * differs). Phone verification codes are "sent" by printing them to this server's log, as an SMS
 * gateway would deliver them.
 */
final class SdkApi {
	static final String OK = "200", TOKEN_EXPIRED = "210", CODE_EXPIRED = "211", UNAUTHORIZED_TOKEN = "215",
			UNAUTHORIZED_GAMEKEY = "216", CHECKSUM_MISMATCH = "218", ACCOUNT_EXISTS = "409", NOT_VALID = "410",
			BAD_FORMAT = "420", SMS_QUOTA = "421", LIMIT = "43", NO_TIMESTAMP = "50", NO_GAMEKEY = "60",
			NO_TOKEN = "70", NO_CHECKSUM = "80";
	static final String REGISTER = "33", FORGOT = "42";
	/** The order in which the SDK joins the fields for the checksum. */
	private static final String[] CHECKSUM_FIELDS = { "gameKey", "timestamp", "loginType", "email", "socialId",
			"tokenForBusiness", "tokenSocial", "firstName", "lastName", "avatar", "birthday", "gender", "userAgent",
			"phoneNumber", "actionType", "verificationCode", "registerType", "password", "account" };

	static final class Config {
		String[] gameKeys;
		int codeSeconds;
		int tokenSeconds;
		int maxCodeSends;
		int maxCodeFailures;
		int maxLoginFailures;
	}

	private static final class Token {
		final String uid;
		final long expires;

		Token(String uid, long expires) {
			this.uid = uid;
			this.expires = expires;
		}
	}

	/** A verification code sent to a phone for registration (33) or password recovery (42). */
	private static final class Pending {
		String code;
		long expires;
		int sends;
		int failures;
		boolean verified;
	}

	private final Accounts accounts;
	private final Config config;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Token> tokens = new ConcurrentHashMap<String, Token>();
	private final Map<String, Pending> pending = new ConcurrentHashMap<String, Pending>();
	private final Map<String, Integer> loginFailures = new ConcurrentHashMap<String, Integer>();

	SdkApi(Accounts accounts, Config config) {
		this.accounts = accounts;
		this.config = config;
	}

	/** Answers one request to /1.2/ENDPOINT; null for an unknown endpoint. */
	synchronized Map<String, Object> handle(String endpoint, String method, Map<String, String> p, String tokenAccess) {
		if (endpoint.equals("timestamp")) {
			String gate = gameKey(p.get("gameKey"));
			if (gate != null)
				return reply(gate, "gameKey not accepted", null);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("timestamp", String.valueOf(now() / 1000));
			return reply(OK, "", data);
		}
		if (endpoint.equals("users/info"))
			return withToken(tokenAccess, false, new UserAction() {
				public Map<String, Object> run(Accounts.Account a, String token) {
					return userReply(a, token);
				}
			});
		if (endpoint.equals("relogin"))
			return withToken(tokenAccess, true, new UserAction() {
				public Map<String, Object> run(Accounts.Account a, String token) {
					tokens.remove(token);
					return userReply(a, issueToken(a));
				}
			});
		if (endpoint.equals("logout"))
			return withToken(tokenAccess, true, new UserAction() {
				public Map<String, Object> run(Accounts.Account a, String token) {
					tokens.remove(token);
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("logoutTimestamp", String.valueOf(now() / 1000));
					return reply(OK, "Logout success", data);
				}
			});
		if (!method.equals("POST"))
			return null;
		Map<String, Object> gate = checkPost(p);
		if (gate != null)
			return gate;
		if (endpoint.equals("login"))
			return login(p);
		if (endpoint.equals("connect"))
			return connect(p, tokenAccess);
		if (endpoint.equals("verify_phone"))
			return verifyPhone(p);
		if (endpoint.equals("verify_code"))
			return verifyCode(p);
		if (endpoint.equals("resend_code"))
			return resendCode(p);
		if (endpoint.equals("register"))
			return register(p);
		if (endpoint.equals("request_recover_password"))
			return requestRecoverPassword(p);
		if (endpoint.equals("recover_password"))
			return recoverPassword(p);
		return null;
	}

	// ---- gates

	private String gameKey(String gameKey) {
		if (gameKey == null || gameKey.isEmpty())
			return NO_GAMEKEY;
		for (String k : config.gameKeys)
			if (k.equals(gameKey))
				return null;
		return UNAUTHORIZED_GAMEKEY;
	}

	private Map<String, Object> checkPost(Map<String, String> p) {
		String gate = gameKey(p.get("gameKey"));
		if (gate != null)
			return reply(gate, "gameKey not accepted", null);
		if (p.get("timestamp") == null)
			return reply(NO_TIMESTAMP, "timestamp is missing", null);
		if (p.get("checksum") == null)
			return reply(NO_CHECKSUM, "checksum is missing", null);
		// the SDK hashes the platform charset's bytes: UTF-8 on Android, maybe another on a test JVM
		if (!checksum(p, StandardCharsets.UTF_8).equals(p.get("checksum"))
				&& !checksum(p, Charset.defaultCharset()).equals(p.get("checksum")))
			return reply(CHECKSUM_MISMATCH, "checksum mismatch", null);
		return null;
	}

	static String checksum(Map<String, String> p, Charset charset) {
		StringBuilder joined = new StringBuilder();
		for (String field : CHECKSUM_FIELDS) {
			if (p.get(field) == null)
				continue;
			if (joined.length() > 0)
				joined.append("#;");
			joined.append(p.get(field));
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-512").digest(joined.toString().getBytes(charset));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private interface UserAction {
		Map<String, Object> run(Accounts.Account a, String token);
	}

	/** Runs the action for the token's user; an expired token only serves relogin and logout. */
	private Map<String, Object> withToken(String tokenAccess, boolean expiredAllowed, UserAction action) {
		if (tokenAccess == null || tokenAccess.isEmpty())
			return reply(NO_TOKEN, "tokenAccess is missing", null);
		Token t = tokens.get(tokenAccess);
		Accounts.Account a = t == null ? null : accounts.byUid(t.uid);
		if (a == null)
			return reply(UNAUTHORIZED_TOKEN, "Unauthorized token access", null);
		if (!expiredAllowed && t.expires < now())
			return reply(TOKEN_EXPIRED, "Token expired", null);
		return action.run(a, tokenAccess);
	}

	// ---- login and social accounts

	private Map<String, Object> login(Map<String, String> p) {
		String type = p.get("loginType");
		if ("fb".equals(type) || "google".equals(type)) {
			if (p.get("socialId") == null)
				return reply(BAD_FORMAT, "socialId is missing", null);
			Accounts.Account a = accounts.bySocial(type, p.get("socialId"));
			if (a == null && p.get("email") != null)
				a = accounts.byEmailOrUsername(p.get("email"));
			if (a == null) {
				a = new Accounts.Account();
				a.email = p.get("email");
				a.socialId = p.get("socialId");
				a.loginType = type;
				fillProfile(a, p);
				accounts.add(a);
			}
			if (link(a, type, p.get("socialId")))
				fillProfile(a, p);
			accounts.update(a);
			return userReply(a, issueToken(a));
		}
		Accounts.Account a;
		if ("email".equals(type))
			a = p.get("account") == null ? null : accounts.byEmailOrUsername(p.get("account"));
		else if ("phone".equals(type))
			a = p.get("phoneNumber") == null ? null : accounts.byPhone(p.get("phoneNumber"));
		else
			return reply(BAD_FORMAT, "Unknown loginType", null);
		if (a == null)
			return reply(NOT_VALID, "Incorrect account or password", null);
		int failures = loginFailures.containsKey(a.uid) ? loginFailures.get(a.uid) : 0;
		if (failures >= config.maxLoginFailures)
			return reply(LIMIT, "Too many failed logins; reset the password", null);
		if (a.password == null || !a.password.equals(decodePassword(p.get("password")))) {
			loginFailures.put(a.uid, failures + 1);
			return reply(NOT_VALID, "Incorrect account or password", null);
		}
		loginFailures.remove(a.uid);
		return userReply(a, issueToken(a));
	}

	/** Links a Facebook or Google id to the token's account; 409 when another account has it. */
	private Map<String, Object> connect(final Map<String, String> p, String tokenAccess) {
		final String type = p.get("loginType");
		if (!"fb".equals(type) && !"google".equals(type) || p.get("socialId") == null)
			return reply(BAD_FORMAT, "connect needs a fb or google socialId", null);
		return withToken(tokenAccess, false, new UserAction() {
			public Map<String, Object> run(Accounts.Account a, String token) {
				Accounts.Account owner = accounts.bySocial(type, p.get("socialId"));
				if (owner != null && !owner.uid.equals(a.uid))
					return reply(ACCOUNT_EXISTS, "This account has been used", null);
				link(a, type, p.get("socialId"));
				if (a.email == null)
					a.email = p.get("email");
				fillProfile(a, p);
				accounts.update(a);
				return userReply(a, token);
			}
		});
	}

	/** True when the id was not linked yet. */
	private static boolean link(Accounts.Account a, String type, String socialId) {
		boolean fb = "fb".equals(type);
		if (socialId.equals(fb ? a.fbId : a.googleId))
			return false;
		if (fb)
			a.fbId = socialId;
		else
			a.googleId = socialId;
		return true;
	}

	private static void fillProfile(Accounts.Account a, Map<String, String> p) {
		if (p.get("firstName") != null)
			a.firstName = p.get("firstName");
		if (p.get("lastName") != null)
			a.lastName = p.get("lastName");
		if (p.get("avatar") != null)
			a.avatar = p.get("avatar");
		if (p.get("birthday") != null)
			a.birthday = p.get("birthday");
		if (p.get("gender") != null)
			a.gender = p.get("gender");
	}

	// ---- phone numbers and verification codes

	private static boolean isE164(String phone) {
		return phone != null && phone.matches("\\+[1-9][0-9]{6,14}");
	}

	private Map<String, Object> verifyPhone(Map<String, String> p) {
		String phone = p.get("phoneNumber");
		if (!isE164(phone))
			return reply(BAD_FORMAT, "Invalid phone number", null);
		if (accounts.byPhone(phone) != null)
			return phoneReply(true, null);
		return sendCode(phone, REGISTER, true);
	}

	private Map<String, Object> resendCode(Map<String, String> p) {
		String phone = p.get("phoneNumber");
		String action = p.get("actionType");
		if (action == null)
			action = pending.containsKey(phone + "/" + FORGOT) && !pending.containsKey(phone + "/" + REGISTER) ? FORGOT : REGISTER;
		if (!isE164(phone) || !(action.equals(REGISTER) || action.equals(FORGOT)))
			return reply(BAD_FORMAT, "Invalid phone number or action", null);
		if ((accounts.byPhone(phone) != null) != action.equals(FORGOT))
			return reply(NOT_VALID, action.equals(FORGOT) ? "Phone number is not registered"
					: "Phone number is already registered", null);
		return sendCode(phone, action, false);
	}

	private Map<String, Object> requestRecoverPassword(Map<String, String> p) {
		String phone = p.get("phoneNumber");
		if (!isE164(phone))
			return reply(BAD_FORMAT, "Invalid phone number", null);
		if (accounts.byPhone(phone) == null)
			return reply(NOT_VALID, "Phone number is not registered", null);
		return sendCode(phone, FORGOT, true);
	}

	/** Sends a new code; a first request starts a new count of sends, a resend adds to it. */
	private Map<String, Object> sendCode(String phone, String action, boolean first) {
		String key = phone + "/" + action;
		Pending v = pending.get(key);
		if (v == null || first && v.expires < now()) {
			v = new Pending();
			pending.put(key, v);
		}
		if (v.sends >= config.maxCodeSends)
			return reply(SMS_QUOTA, "Verification code quota reached; request a new code later", null);
		v.sends++;
		v.failures = 0;
		v.verified = false;
		v.code = String.format("%04d", random.nextInt(10000));
		v.expires = now() + config.codeSeconds * 1000L;
		HttpStubServer.log("SMS to " + phone + ": your verification code is " + v.code + " (valid "
				+ config.codeSeconds + " s)");
		return phoneReply(action.equals(FORGOT), String.valueOf(config.codeSeconds));
	}

	/** null when the code is right and fresh, else the reply that says why not. */
	private Map<String, Object> checkCode(String phone, String action, String code) {
		Pending v = phone == null ? null : pending.get(phone + "/" + action);
		if (v == null)
			return reply(SMS_QUOTA, "Request a verification code first", null);
		if (v.expires < now())
			return reply(CODE_EXPIRED, "Verification code expired", null);
		if (v.failures >= config.maxCodeFailures)
			return reply(LIMIT, "Too many wrong codes; request a new one", null);
		if (!v.code.equals(code)) {
			v.failures++;
			return reply(NOT_VALID, "Invalid verification code", null);
		}
		return null;
	}

	private Map<String, Object> verifyCode(Map<String, String> p) {
		String phone = p.get("phoneNumber");
		String action = p.get("actionType");
		Map<String, Object> error = checkCode(phone, action, p.get("verificationCode"));
		if (error != null)
			return error;
		Pending v = pending.get(phone + "/" + action);
		v.verified = true;
		return phoneReply(action.equals(FORGOT), String.valueOf((v.expires - now()) / 1000));
	}

	/** Consumes the phone's verified code; null when it was right, fresh and verified. */
	private Map<String, Object> consumeVerified(String phone, String action, String code) {
		Map<String, Object> error = checkCode(phone, action, code);
		if (error != null)
			return error;
		if (!pending.get(phone + "/" + action).verified)
			return reply(NOT_VALID, "Verification code not verified", null);
		pending.remove(phone + "/" + action);
		return null;
	}

	private Map<String, Object> register(Map<String, String> p) {
		String phone = p.get("phoneNumber");
		String password = decodePassword(p.get("password"));
		if (password == null || password.length() < 4 || password.length() > 20)
			return reply(BAD_FORMAT, "Password must have 4 to 20 characters", null);
		if (phone != null && accounts.byPhone(phone) != null)
			return reply(ACCOUNT_EXISTS, "Phone number is already registered", null);
		Map<String, Object> error = consumeVerified(phone, REGISTER, p.get("verificationCode"));
		if (error != null)
			return error;
		Accounts.Account a = new Accounts.Account();
		a.phone = phone;
		a.password = password;
		a.loginType = "phone";
		accounts.add(a);
		return userReply(a, issueToken(a));
	}

	private Map<String, Object> recoverPassword(Map<String, String> p) {
		String phone = p.get("phoneNumber");
		String password = decodePassword(p.get("password"));
		if (password == null || password.length() < 4 || password.length() > 20)
			return reply(BAD_FORMAT, "Password must have 4 to 20 characters", null);
		Accounts.Account a = phone == null ? null : accounts.byPhone(phone);
		if (a == null)
			return reply(NOT_VALID, "Phone number is not registered", null);
		Map<String, Object> error = consumeVerified(phone, FORGOT, p.get("verificationCode"));
		if (error != null)
			return error;
		a.password = password;
		accounts.update(a);
		loginFailures.remove(a.uid);
		return userReply(a, issueToken(a));
	}

	// ---- replies

	private String issueToken(Accounts.Account a) {
		String token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(random.nextLong());
		tokens.put(token, new Token(a.uid, now() + config.tokenSeconds * 1000L));
		return token;
	}

	private static String decodePassword(String base64) {
		if (base64 == null)
			return null;
		try {
			return new String(Base64.getMimeDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	static Map<String, Object> reply(String statusCode, String message, Object data) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("statusCode", statusCode);
		r.put("message", message);
		r.put("data", data == null ? new HashMap<String, Object>() : data);
		return r;
	}

	private static Map<String, Object> userReply(Accounts.Account a, String token) {
		Map<String, Object> userData = new LinkedHashMap<String, Object>();
		userData.put("firstName", a.firstName);
		userData.put("lastName", a.lastName);
		userData.put("avatar", a.avatar);
		userData.put("birthday", a.birthday);
		userData.put("gender", a.gender);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("tokenAccess", token);
		data.put("uid", a.uid);
		data.put("email", a.email);
		data.put("userData", userData);
		return reply(OK, "", data);
	}

	private static Map<String, Object> phoneReply(boolean registered, String expireSeconds) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("isRegisteredPhone", String.valueOf(registered));
		if (expireSeconds != null)
			data.put("verificationCodeExpireTime", expireSeconds);
		return reply(OK, "", data);
	}
}
