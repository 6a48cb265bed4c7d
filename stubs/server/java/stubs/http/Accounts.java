package stubs.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The accounts shared by the HTTP and XMPP stand-in servers: the JSON file
 * stubs/server/data/accounts.json, or the file named by the system property stubs.accounts (use a
 * copy there when a run registers users). Each change is written back at once, and the file is
 * read again before each look-up, so the XMPP server and this one see the same accounts.
 */
final class Accounts {
	static final class Account {
		String uid;
		String username;
		String phone;
		String email;
		String password;
		String firstName;
		String lastName;
		String socialId;
		String loginType;
		/** Social accounts linked by login or connect. */
		String fbId;
		String googleId;
		String avatar;
		String birthday;
		String gender;
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private final File file;

	Accounts(File file) {
		this.file = file;
	}

	static File defaultFile() {
		return new File(System.getProperty("stubs.accounts", "stubs/server/data/accounts.json"));
	}

	synchronized List<Account> load() {
		try {
			if (!file.exists())
				return new ArrayList<Account>();
			String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			List<Account> list = GSON.fromJson(json, new TypeToken<List<Account>>() {
			}.getType());
			return list == null ? new ArrayList<Account>() : list;
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
	}

	private void save(List<Account> list) {
		try {
			Files.write(file.toPath(), GSON.toJson(list).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + file, e);
		}
	}

	interface Match {
		boolean test(Account a);
	}

	synchronized Account find(Match match) {
		for (Account a : load())
			if (match.test(a))
				return a;
		return null;
	}

	Account byUid(final String uid) {
		return find(new Match() {
			public boolean test(Account a) {
				return uid.equals(a.uid);
			}
		});
	}

	Account byPhone(final String phone) {
		return find(new Match() {
			public boolean test(Account a) {
				return phone.equals(a.phone);
			}
		});
	}

	/** By e-mail address (any case) or by user name. */
	Account byEmailOrUsername(final String account) {
		return find(new Match() {
			public boolean test(Account a) {
				return account.equalsIgnoreCase(a.email) || account.equals(a.username);
			}
		});
	}

	/** By the Facebook ("fb") or Google ("google") id linked to it. */
	Account bySocial(final String type, final String socialId) {
		return find(new Match() {
			public boolean test(Account a) {
				return socialId.equals("fb".equals(type) ? a.fbId : a.googleId)
						|| (type.equals(a.loginType) && socialId.equals(a.socialId));
			}
		});
	}

	/** Adds a new account under the next free numeric uid and user name "u" + uid. */
	synchronized Account add(Account a) {
		List<Account> list = load();
		long max = 1000;
		for (Account o : list) {
			try {
				max = Math.max(max, Long.parseLong(o.uid));
			} catch (NumberFormatException e) {
				// uids that are not numbers take no part in numbering
			}
		}
		a.uid = String.valueOf(max + 1);
		if (a.username == null)
			a.username = "u" + a.uid;
		list.add(a);
		save(list);
		return a;
	}

	/** Writes the changed copy of an account (same uid) back. */
	synchronized void update(Account a) {
		List<Account> list = load();
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).uid.equals(a.uid))
				list.set(i, a);
		save(list);
	}
}
