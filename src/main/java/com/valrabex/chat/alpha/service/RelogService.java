/*
 * Restores a saved XMPP session in the background. It loads the stored client from preferences
 * and, when a session exists and a network is up, connects and logs in with relog credentials. It
 * then refreshes the owner profile and the province, city, game, group and stamp data. Progress is
 * reported three ways at once: an EventBus string event, the pref_notif_title preference and a
 * network status notification. The sync runs only when the static connection was missing,
 * disconnected or unauthenticated. Any exception other than AlreadyLoggedInException, or a missing
 * session or network, ends in the failed state.
 */
package com.valrabex.chat.alpha.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.CityEntity;
import com.valrabex.chat.alpha.daogenerator.ProvinceEntity;
import com.valrabex.chat.alpha.daomanager.CityEntityManager;
import com.valrabex.chat.alpha.daomanager.ProvinceEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.helper.MultichatHelper;
import com.valrabex.chat.alpha.helper.StampHelper;
import com.valrabex.chat.alpha.model.QXMPPClient;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.QeonXMPPConnection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.roster.packet.RosterPacket;

public class RelogService extends IntentService {
	private static final String TAG = "RelogService";
	boolean isFiveMinutes = true;

	public RelogService() {
		super("RelogService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		QXMPPClient client = QXMPPClient
				.loadFromPreference(getSharedPreferences("com.chat.hive.pref",
						Context.MODE_PRIVATE));
		final QeonXMPPConnection conn;
		// True only when preferences held a saved client; without one the else branch reports
		// failure without trying to connect.
		boolean SavedSession = client != null;
		final SharedPreferences sp = getApplication().getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE);
        EventBus.getDefault().post("Connecting");
		if (SavedSession && isNetworkAvailable()) {
			try {
				QeonChatApplication.setUser(client);
				final String speed;
				conn = QeonXMPPConnection.getConnection();
				Logr.v("User Agent",client.getContactInfo().getJid());
				Logr.v("Relog key existing",client.getRelogKey());
				// When the static connection is already connected and authenticated, this whole
				// block is skipped, so only the earlier Connecting event is posted and neither a
				// Connected nor a failed state follows.
				if (conn == null || (!conn.isConnected() || !conn.isAuthenticated())) {
                    final QeonXMPPConnection getConn = QeonXMPPConnection.getInstance();
					sp.edit().putString("pref_notif_title","connecting").commit();
                    EventBus.getDefault().post("connecting_status");
                    new QeonChatActivity().generateNetworkStatusNotification(getApplicationContext(),getApplicationContext().getResources().getString(R.string.GlossNotificationConnecting),getApplicationContext().getResources().getString(R.string.GlossNotificationConnecting));
					Logr.d("RelogService.onHandleIntent", "Connect to "
							+ getConn.getServiceName() + " successful "
							+ SavedSession);

					// Read before the check further down stores a fresh value, so the roster and
					// stamp choices use the speed saved by the previous run. With nothing saved
					// the default is VERY_SLOW, so no roster request is sent and
					// getStampListCategory is used.
					speed = sp.getString("pref_connection_speed",
							String.valueOf(QeonUtils.ConnectionSpeed.VERY_SLOW));

						// getInstance may hand back a connection that is already up, so connect
						// and login run only when it is not both connected and authenticated;
						// callLoginService is reached only on this path.
						if (!getConn.isAuthenticated() || !getConn.isConnected()){
							getConn.connect();
							UserEntityManager.get(getApplicationContext()).updatePresence();
							// updatePresence runs after connect and before login, so it sees a
							// connected but unauthenticated stream.
							// Smack logs a connection that was logged in before in again by itself on connect
							if (!getConn.isAuthenticated()) {
								try {
									getConn.login(client.createRelogUsername(RelogService.this), client.createRelogPassword(RelogService.this), QeonUtils.getResources());
								} catch (SmackException.AlreadyLoggedInException e) {
									// already logged in; continue with the sync below
								}
							}
							// request the roster on faster connections
							if (speed == null
									|| speed.equals(String.valueOf(QeonUtils.ConnectionSpeed.NORMAL))
									|| speed.equals(String.valueOf(QeonUtils.ConnectionSpeed.FAST))) {
								// A null speed also requests the roster; SLOW and VERY_SLOW skip
								// it.
								getConn.sendStanza(new RosterPacket());
							}

						QeonChatApplication.callLoginService();
					}

					// check connection speed
					QeonUtils.ConnectionSpeed connSpeed = QeonUtils.checkConnection(RelogService.this);
					sp.edit().putString("pref_connection_speed",
							String.valueOf(connSpeed)).commit();

					Logr.d("RelogService.onHandleIntent", "Logging as "
							+ client.getUsername() + " successful");

					// Replaces the in-memory user's contact info with the owner profile read from
					// the local database.
					QeonChatApplication.getLoggedInUser().setContactInfo(
							UserEntityManager.get(getApplicationContext())
									.getOwnerProfile());


					ContactHelper.getSelfProfile();

					ArrayList<ProvinceEntity> province = ProvinceEntityManager
							.get(getApplicationContext()).getAllProvinces();

					// Provinces and cities are requested only when their local tables are empty,
					// while games, own games and groups are requested on every run.
					if (province.isEmpty())
						ContactHelper.getProvince();

					ArrayList<CityEntity> city = CityEntityManager.get(
							getApplicationContext()).getAllCity();

					if (city.isEmpty()) {
						ContactHelper.getCity();
					}
					ContactHelper.getAllGame();
					ContactHelper.getMyGame();
					MultichatHelper
							.getGroupList(UserEntityManager
									.get(getApplicationContext())
									.getOwnerProfile().getJid());


					String SpeedConn;

					SpeedConn = sp.getString("pref_speed", "0");
					// pref_speed falls back to "0" when it was never stored.
					QeonChatApplication.getInstance().trackEvent(client.getUsername(), speed, SpeedConn);

					// Load stamp
					if (speed
							.equals(String.valueOf(QeonUtils.ConnectionSpeed.VERY_SLOW))
							|| speed.equals(String
									.valueOf(QeonUtils.ConnectionSpeed.SLOW))) {
						// VERY_SLOW and SLOW take this call; every other stored value, NORMAL and
						// FAST included, takes getStampCategory.
						StampHelper.getStampListCategory();
					} else {
						StampHelper.getStampCategory();
					}

                    sp.edit().putString("pref_notif_title","connected").commit();
                    EventBus.getDefault().post("Connected");
                    new QeonChatActivity().generateNetworkStatusNotification(getApplicationContext(),getResources().getString(R.string.GlossNotificationConnected),getResources().getString(R.string.GlossNotificationConnected));
				}

			} catch (SmackException.AlreadyLoggedInException e) {
				// already logged in; nothing to do
			}catch (Exception e) {
				// Any failure in connect, login or the sync lands here, so a partly finished sync
				// still ends in the failed state; appending "" yields "null" when the exception
				// has no message.
				sp.edit().putString("pref_notif_title","connection_failed").commit();
                EventBus.getDefault().post("Connection Failed");
                new QeonChatActivity().generateNetworkStatusNotification(getApplicationContext(),getResources().getString(R.string.GlossNotificationConnectionFailed),getResources().getString(R.string.GlossNotificationConnectionFailed));
				Logr.e(TAG, e.getMessage() + "");
			}
		}else{
			sp.edit().putString("pref_notif_title","connection_failed").commit();
            EventBus.getDefault().post("Connection Failed");
            new QeonChatActivity().generateNetworkStatusNotification(getApplicationContext(),getResources().getString(R.string.GlossNotificationConnectionFailed),getResources().getString(R.string.GlossNotificationConnectionFailed));
		}
	}

	/**
	 * True only when an active network exists and reports connected; getActiveNetworkInfo returns
	 * null when there is none, which counts as unavailable.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
