package com.valrabex.chat.alpha.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmevio.qeon.utils.QeonConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.model.QXMPPClient;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.packet.RosterPacket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;

/**
 * App-wide helpers: request_status values of the custom IQs and history messages, image loader
 * presets, network checks, date texts, image helpers and the XMPP login strings.
 */
public class QeonUtils {

	/**
	 * Rough link quality, stored with String.valueOf in pref_connection_speed.
	 */
	public enum ConnectionSpeed {
		VERY_SLOW, SLOW, NORMAL, FAST
	}

	// request_status values. Where QeonConstants holds one, that constant is the single source.
	public static final String REQUEST_STATUS_QACHA_CHECK_SHAKE = QeonConstants.REQUEST_STATUS_QACHA_CHECK_SHAKE;
	public static final String REQUEST_STATUS_QACHA_SHAKE = QeonConstants.REQUEST_STATUS_QACHA_SHAKE;
	public static final String REQUEST_STATUS_QPON_CHECK_SHAKE = QeonConstants.REQUEST_STATUS_QPON_CHECK_SHAKE;
	public static final String REQUEST_STATUS_QPON_SHAKE = QeonConstants.REQUEST_STATUS_QPON_SHAKE;
	public static final String REQUEST_STATUS_QPON_GET_HISTORY = QeonConstants.REQUEST_STATUS_QPON_HISTORY;
	public static final String REQUEST_STATUS_QPON_VALIDATE = "qpon_validate";
	public static final String REQUEST_STATUS_QPON_REDEEM = "qpon_redeem";
	public static final String REQUEST_STATUS_TOPUP_VOUCHER = "topup_voucher";
	public static final String REQUEST_STATUS_TOPUP_GET_DENOM = QeonConstants.REQUEST_STATUS_TOPUP_GET_DENOM;
	public static final String REQUEST_STATUS_TOPUP_CARRIER = QeonConstants.REQUEST_STATUS_TOPUP_CARRIER;
	public static final String REQUEST_STATUS_EVENT_LIST = "event_list";
	public static final String REQUEST_STATUS_GET_ALL_FAVORITE = QeonConstants.REQUEST_STATUS_GET_FAVORITE_LIST;
	public static final String REQUEST_STATUS_GET_MY_FAVORITE = "my_favorite";
	public static final String REQUEST_STATUS_USER_FAVORITE = "user_favorite";
	public static final String REQUEST_STATUS_FAVE_FAVORITE = QeonConstants.REQUEST_STATUS_FAVE_FAVORITE;
	public static final String REQUEST_STATUS_UNFAVE_FAVORITE = QeonConstants.REQUEST_STATUS_UNFAVE_FAVORITE;
	public static final String REQUEST_SETTING_SINGLE_UPDATE = "single_update";
	public static final String REQUEST_STATUS_MESSAGE_HISTORY_AFTER = "history_after";
	public static final String REQUEST_STATUS_MESSAGE_CLEAR_HISTORY = "clear_history";
	public static final String REQUEST_STATUS_MESSAGE_HISTORY_CONFERENCE_BEFORE = "conference_history_before";
	public static final String REQUEST_STATUS_MESSAGE_HISTORY_CONFERENCE_AFTER = "conference_history_after";

	public static final String RequestStatusMUCAddGroup = QeonConstants.REQUEST_STATUS_MUC_ADD_GROUP;
	public static final String RequestStatusMUCUpdateGroup = QeonConstants.REQUEST_STATUS_MUC_UPDATE_GROUP;
	public static final String RequestStatusMUCGetGroupList = QeonConstants.REQUEST_STATUS_MUC_GET_GROUP_LIST;
	public static final String RequestStatusMUCAddMember = QeonConstants.REQUEST_STATUS_MUC_ADD_MEMBER;
	public static final String RequestStatusMUCDeleteMember = QeonConstants.REQUEST_STATUS_MUC_DELETE_MEMBER;
	public static final String RequestStatusMUCUpdateMember = QeonConstants.REQUEST_STATUS_MUC_UPDATE_MEMBER;
	public static final String RequestStatusMUCUpdateGroupPhoto = QeonConstants.REQUEST_STATUS_MUC_UPDATE_GROUP_PHOTO;

	// Image loader presets. Every preset keeps a disc copy, since callers read it back through
	// getDiscCache().get(url).
	public static DisplayImageOptions opt = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	public static DisplayImageOptions optGame = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();
	public static DisplayImageOptions optNews = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	// Full-size chat pictures: not kept in memory.
	public static DisplayImageOptions optNormal = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	private static Snackbar snackbar;

	/**
	 * Setting qeon.http.host (e.g. "http://127.0.0.1:8088") replaces the scheme and host of a
	 * fixed URL; without it the URL is returned unchanged.
	 */
	public static String host(String url) {
		String h = System.getProperty("qeon.http.host");
		if (h == null || h.length() == 0 || url == null)
			return url;
		int start = url.indexOf("://");
		int path = url.indexOf('/', start < 0 ? 0 : start + 3);
		if (h.endsWith("/"))
			h = h.substring(0, h.length() - 1);
		return h + (path < 0 ? "" : url.substring(path));
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Wifi and wired links count as FAST; mobile links by their radio generation; no link as
	 * VERY_SLOW.
	 */
	public static ConnectionSpeed checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return ConnectionSpeed.VERY_SLOW;
		if (info.getType() != ConnectivityManager.TYPE_MOBILE)
			return ConnectionSpeed.FAST;
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return ConnectionSpeed.VERY_SLOW;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return ConnectionSpeed.SLOW;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return ConnectionSpeed.FAST;
		default:
			return ConnectionSpeed.NORMAL;
		}
	}

	/**
	 * Shows a connection status posted on EventBus ("Connecting", "Connected", "Connection
	 * Failed"); other strings are ignored. With keep, the connecting and failed states stay up
	 * until the next status replaces them.
	 */
	public static void showSnackbar(String status, Activity activity, boolean keep) {
		int text;
		boolean done = false;
		if ("Connecting".equals(status)) {
			text = R.string.GlossNotificationConnecting;
		} else if ("Connected".equals(status)) {
			text = R.string.GlossNotificationConnected;
			done = true;
		} else if ("Connection Failed".equals(status)) {
			text = R.string.GlossNotificationConnectionFailed;
		} else {
			return;
		}
		View root = activity.findViewById(android.R.id.content);
		if (root == null)
			return;
		if (snackbar != null)
			snackbar.dismiss();
		snackbar = Snackbar.make(root, text, keep && !done ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_SHORT);
		snackbar.show();
	}

	/**
	 * Midnight at the start of the current day.
	 */
	public static Calendar getToday() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Header text of a chat day section: "Today", "Yesterday", or the date.
	 */
	public static String getArchiveTextFromCalendarForChat(Context context, Calendar cal) {
		long time = cal.getTimeInMillis();
		Calendar today = getToday();
		if (time >= today.getTimeInMillis() - DateUtils.DAY_IN_MILLIS)
			return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
		return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR);
	}

	public static String getArchiveTextFromCalendarForChat(Calendar cal, QeonChatActivity context) {
		return getArchiveTextFromCalendarForChat((Context) context, cal);
	}

	/**
	 * Last-seen text from the roster's last_login (epoch milliseconds, or seconds). Without a
	 * readable value the user shows as offline.
	 */
	public static String getArchiveTextFromCalendarForLastSeen(Context context, String lastSeen) {
		long time;
		try {
			time = Long.parseLong(lastSeen.trim());
		} catch (Exception e) {
			return context.getResources().getString(R.string.GlossPresenceOffline);
		}
		if (time < 100000000000L)
			time *= 1000;
		String clock = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
		Calendar today = getToday();
		String day;
		if (time >= today.getTimeInMillis() - DateUtils.DAY_IN_MILLIS)
			day = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString().toLowerCase();
		else
			day = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
		return "last seen " + day + " at " + clock;
	}

	/**
	 * Full-screen picture: the thumbnail (if any) shows until the full image has loaded over it.
	 * A tap closes it.
	 */
	public static void popUpImageView(Context context, String url, String thumb) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout frame = new FrameLayout(context);
		if (thumb != null) {
			ImageView back = new ImageView(context);
			back.setScaleType(ImageView.ScaleType.FIT_CENTER);
			frame.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(thumb, back, opt);
		}
		ImageView front = new ImageView(context);
		front.setScaleType(ImageView.ScaleType.FIT_CENTER);
		frame.addView(front, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().displayImage(url, front, optNormal);
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(frame);
		dialog.show();
	}

	public static void copy(File src, File dst) throws IOException {
		if (src == null || !src.exists())
			throw new FileNotFoundException(String.valueOf(src));
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Decodes a picture scaled down by a power of two to at most about 1024 px a side; null if it
	 * cannot be read.
	 */
	public static Bitmap decodeFile(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		int scale = 1;
		while (o.outWidth / scale > 1024 || o.outHeight / scale > 1024)
			scale *= 2;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), o2);
	}

	public static Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Scales the bitmap to cover newWidth x newHeight and crops the overflow evenly.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		int w = source.getWidth();
		int h = source.getHeight();
		float scale = Math.max((float) newWidth / w, (float) newHeight / h);
		float left = (newWidth - scale * w) / 2;
		float top = (newHeight - scale * h) / 2;
		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
		new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + scale * w, top + scale * h), null);
		return dest;
	}

	/**
	 * 1500000 gives "1.500.000".
	 */
	public static String stringPriceWithDot(long price) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator('.');
		return new DecimalFormat("#,##0", symbols).format(price);
	}

	/**
	 * The XMPP resource this client binds.
	 */
	public static String getResources() {
		return "android";
	}

	/**
	 * App name and version, device and OS, and whether this is a fresh login or a relogin.
	 */
	public static String getUserAgent(Context context, boolean login) {
		return "QeonChat/" + getVersion(context) + "(" + Build.MODEL + "; " + Build.VERSION.RELEASE + ")/" + (login ? "login" : "relog");
	}

	public static String getUserAgentSDK(Context context, boolean login) {
		return "QeonChatSDK/" + getVersion(context) + "(" + Build.MODEL + "; " + Build.VERSION.RELEASE + ")/" + (login ? "login" : "relog");
	}

	private static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/**
	 * Device key: hex SHA-1 of the device id and the user name.
	 */
	public static String getKeygen(String deviceId, QXMPPClient client) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest((deviceId + ":" + client.getUsername()).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Downloads and decodes a picture; null on any failure. Blocks, so call it off the UI thread.
	 */
	public static Bitmap getImageFromUrl(String src) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(src).openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A unique local file name for a received media message, e.g. "alice_Room_1400000000000.jpg".
	 */
	public static String createLocalFileName(String name, Message.ContentType type) {
		String ext = "";
		if (type == Message.ContentType.picture)
			ext = ".jpg";
		else if (type == Message.ContentType.video)
			ext = ".mp4";
		else if (type == Message.ContentType.voice)
			ext = ".amr";
		return name.replaceAll("[^A-Za-z0-9_.-]", "_") + "_" + System.currentTimeMillis() + ext;
	}

	/**
	 * Roster subscription to friendship state: both and to are friends, from is a request to me,
	 * none with a pending subscribe is my own request, a pending unsubscribe is an unlink.
	 */
	public static QeonDaoUtil.RequestType parseFromItemType(RosterPacket.ItemType type, RosterPacket.ItemStatus status) {
		if (status == RosterPacket.ItemStatus.UNSUBSCRIPTION_PENDING)
			return QeonDaoUtil.RequestType.REQUEST_UNLINK;
		if (type == null)
			return QeonDaoUtil.RequestType.NONE;
		switch (type) {
		case both:
		case to:
			return QeonDaoUtil.RequestType.FRIEND;
		case from:
			return QeonDaoUtil.RequestType.REQUEST_LINK;
		case none:
			return status == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING ? QeonDaoUtil.RequestType.PENDING_LINK : QeonDaoUtil.RequestType.NONE;
		default:
			return QeonDaoUtil.RequestType.NONE;
		}
	}
}
