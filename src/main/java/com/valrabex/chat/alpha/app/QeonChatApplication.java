package com.valrabex.chat.alpha.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrabex.chat.alpha.daomanager.DaoSessionManager;
import com.valrabex.chat.alpha.model.QXMPPClient;
import com.valrabex.chat.alpha.receiver.LoginReceiver;
import com.valrabex.chat.alpha.service.QeonChatService;
import com.valrabex.chat.alpha.util.Logr;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.initializer.SmackQeonInitializer;

import org.jivesoftware.smackx.chatstates.ChatStateManager;

/**
 * The application: sets up the Smack providers, the image loader and the database session once,
 * and holds the process-wide state (connection, logged-in user, bound chat service) that the
 * screens, helpers and services reach through the static members.
 */
public class QeonChatApplication extends Application {

	private static QeonChatApplication instance;
	private static QeonXMPPConnection staticConnection;
	private static QXMPPClient user;
	private static QeonChatService service;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		new SmackQeonInitializer().initialize();

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build());

		// A stored login opens that user's database and stands as the current user until the
		// relogin replaces it.
		QXMPPClient stored = QXMPPClient.loadFromPreference(getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE));
		if (stored != null) {
			setUser(stored);
			DaoSessionManager.setJid(stored.getUsername());
		}
		DaoSessionManager.get(this);
	}

	public static QeonChatApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	/**
	 * The connection set at login, else the one QeonXMPPConnection holds (set by a relogin).
	 */
	public static QeonXMPPConnection getConnection() {
		if (staticConnection != null)
			return staticConnection;
		return QeonXMPPConnection.getConnection();
	}

	public static QeonXMPPConnection getStaticConnection() {
		return staticConnection;
	}

	public static void setStaticConnection(QeonXMPPConnection connection) {
		staticConnection = connection;
	}

	/**
	 * The logged-in user, as setUser stored it. (Not getUser(): that would clash with
	 * Context.getUser().)
	 */
	public static QXMPPClient getLoggedInUser() {
		return user;
	}

	public static void setUser(QXMPPClient client) {
		user = client;
	}

	public static QeonChatService getService() {
		return service;
	}

	public static void setService(QeonChatService chatService) {
		service = chatService;
	}

	public static ChatStateManager getChatStateManager() {
		return ChatStateManager.getInstance(getConnection());
	}

	/**
	 * After a login: LoginReceiver starts the service that sends what was queued while offline.
	 */
	public static void callLoginService() {
		getContext().sendBroadcast(new Intent(getContext(), LoginReceiver.class));
	}

	/**
	 * Analytics event; no analytics service is part of this build, so the event is logged.
	 */
	public void trackEvent(String category, String action, String label) {
		Logr.d("trackEvent", category + " / " + action + " / " + label);
	}
}
