/*
 * Shows a one-on-one conversation with the contact whose JID arrives in the launching intent, and
 * lets the user send text, emoji, stamps, pictures and attention "buzz" messages. Outgoing
 * messages are written to the local database through the entity managers. EventBus events come
 * back into onEvent: connection status strings, MessageHistory, MessageEntity, Smack Message and
 * UserEntity. onEvent then reloads the room's messages and refreshes the list, the status icons
 * and the header. Typing state runs both ways through chat-state extensions, and background
 * counters fall back to paused, or to the presence text, after a few idle seconds. A picture send
 * first stores a SENDING placeholder, then uploads the file over HTTP, then overwrites the
 * placeholder through sendPicture using the same packet ID.
 */
package com.valrabex.chat.alpha.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.adapter.EmoticonsGridAdapter;
import com.valrabex.chat.alpha.adapter.EmoticonsPagerAdapter;
import com.valrabex.chat.alpha.adapter.ListChatOneOnOneAdapter;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.RoomEntity;
import com.valrabex.chat.alpha.daogenerator.StampEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daogenerator.UserGameEntity;
import com.valrabex.chat.alpha.daomanager.GameEntityManager;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.daomanager.RoomEntityManager;
import com.valrabex.chat.alpha.daomanager.StampCategoryEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.MessageHelper;
import com.valrabex.chat.alpha.model.Emoji;
import com.valrabex.chat.alpha.model.EmojiLibrary;
import com.valrabex.chat.alpha.model.MessageHistory;
import com.valrabex.chat.alpha.util.FileExternalStorageUtil;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.MessageStateUtil;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.valrabex.chat.alpha.util.ShakeDetector;
import com.valrabex.chat.alpha.util.Utils;
import com.valrabex.chat.alpha.view.BackgroundView;
import com.valrabex.chat.alpha.view.RobotoEditText;
import com.viewpagerindicator.IconPageIndicator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.attention.packet.AttentionExtension;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the emoji key callback, the editor's TextWatcher, and the focus, scroll,
 * click and long-click listener. The same instance is handed to several views, so onFocusChange
 * and onClick must act on, or branch by, whichever view fired.
 */
public class ChatActivity extends QeonChatActivity implements EmoticonsGridAdapter.KeyClickListener,
		TextWatcher, View.OnFocusChangeListener, AbsListView.OnScrollListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	ActionBar act;
	Typeface regular;
	/**
	 * Application context set in onCreate, used for resources and toasts; it is not the activity,
	 * so it must not be used for dialogs.
	 */
	Context context;
	RobotoEditText content;
	ImageView photo, send, emoji, online;
	/**
	 * typing is the header subtitle, reused for presence, last seen, game, public status and the
	 * "typing" notice; several code paths overwrite it in turn.
	 */
	TextView title, typing, notifcount;
	UserEntity user;
	/**
	 * jid is the contact's bare JID from the intent and the room id used in every database query
	 * here; sItemName, when present, prefills a purchase request in the editor.
	 */
	String jid, sItemName;
	ListView listChat;
	ArrayList<Spanned> chats;
	/**
	 * 24-hour "HH:mm" in the default locale, used for the time label on the user's own sent rows.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	View vSearch, popUpView;
	PopupWindow popupWindow;
	LinearLayout emoticonsCover, newMessage;
	LinearLayout parentLayout;
	/**
	 * Keyboard-occupied height from the previous global layout pass; a drop of more than 50 px
	 * between two passes closes the emoji popup.
	 */
	int previousHeightDiffrence = 0;
	/**
	 * Last measured keyboard height above 100 px, used as the emoji popup height and the spacer
	 * height; it is seeded from R.dimen.keyboard_height and stays 0 if that dimension is 100 px or
	 * less.
	 */
	int keyboardHeight;
	/**
	 * firstVisibleItemList is kept by onScroll and read when scrolling stops; messageNumber is the
	 * history batch size, either 5 or 10.
	 */
	int firstVisibleItemList, messageNumber;
	boolean isKeyBoardVisible;
	/**
	 * Messages of this room as last loaded from the database; change events replace the whole list
	 * and hand it to the adapter.
	 */
	ArrayList<MessageEntity> items;
	/**
	 * Pages of the emoji pager: index 0 is the Emoji keyboard, followed by one entry per stamp
	 * category.
	 */
	ArrayList<Object> listEmoji;
	ListChatOneOnOneAdapter adapter;
	/**
	 * The message on the row last long-pressed; the Copy context action reads its content.
	 */
	MessageEntity msg;
	/**
	 * New messages of this room as returned by getNewMessages, used for the banner, the scroll
	 * target and readThread.
	 */
	ArrayList<MessageEntity> news;
	UserEntity ownUser;
	/**
	 * Three-second ticks since the last local keystroke (timeTyping) and since the last remote
	 * composing notice (timeTyped); each new event resets its counter to 0, and the matching
	 * worker stops once it reaches 3.
	 */
	int timeTyping, timeTyped;
	/**
	 * Volatile because the worker threads clear these flags while the UI thread reads them; a set
	 * flag keeps a second worker from starting for the same direction.
	 */
	volatile boolean composeWorkerActive, composedWorkerActive;
	/**
	 * Picture source: the camera output file before capture, or the picked URI after a result;
	 * onSaveInstanceState keeps it across recreation.
	 */
	Uri tempUri;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * main looper.
	 */
	final Handler handler = new Handler();
	MenuItem buzz;
	/**
	 * Seconds left in the buzz cooldown; sendBuzz sends only while this is 0.
	 */
	int timeBuzz = 0;
	/**
	 * Vibrator used only for incoming buzz messages.
	 */
	Vibrator vb;

	// shake detection
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private ShakeDetector mShakeDetector;

	// search
	MenuItem searchItem;
	MenuItem menuItemSearch;
	MenuItem profile;
	/**
	 * Cursor into adapter.getPositionSearch() for the next/previous search buttons; it is reset to
	 * 0 on each menu build and on each query change.
	 */
	int searchPos;
	EditText etSearchView;

	/**
	 * Dismisses the emoji popup, records the room as looked at, and detaches the shake and
	 * EventBus listeners so no more events reach this instance.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		popupWindow.dismiss();
		markAsRead();
		mSensorManager.unregisterListener(mShakeDetector);
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * The shake listener is off while the screen is not in front, and sf_active_room, which
	 * onCreate and onResume set to this jid, is cleared; commit writes synchronously before
	 * pausing continues.
	 */
	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(mShakeDetector);
		// Clear the active room
		SharedPreferences sp = getSharedPreferences("com.chat.hive.pref", MODE_PRIVATE);
		sp.edit().putString("sf_active_room", "").commit();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The accelerometer check covers devices without one, where getDefaultSensor returns null.
		if (mShakeDetector != null && mAccelerometer != null) {
			mSensorManager.registerListener(mShakeDetector, mAccelerometer,
					SensorManager.SENSOR_DELAY_UI);
		}
		// Mark this room as active
		SharedPreferences sp = getSharedPreferences("com.chat.hive.pref", MODE_PRIVATE);
		sp.edit().putString("sf_active_room", jid).commit();
		super.onResume();
	}
	
	/**
	 * Called by EventBus, possibly off the main thread, so every view change is wrapped in
	 * runOnUiThread while database reads run on the calling thread. The String check is a separate
	 * if; MessageHistory, MessageEntity, Message and UserEntity form one else-if chain after it.
	 */
	public void onEvent(Object obj) {
		if (obj instanceof String) {
			final String status = (String) obj;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The snackbar shows the raw status string that was posted.
					QeonUtils.showSnackbar(status, ChatActivity.this, true);
					
				}
			});
			
			// On "Connected" (any case) a new Chat is made on the current connection, so later
			// sends go through it rather than the chat bound to an earlier connection.
			if(status.equalsIgnoreCase("Connected") && QeonChatActivity.getConnection() != null) {
				setChat(ChatManager.getInstanceFor(QeonChatActivity.getConnection()).createChat(jid, null));
			}
			
		}
		if (obj instanceof MessageHistory) {
			MessageHistory mh = (MessageHistory) obj;
			final MessageEntity msg = mh.getMessage();
			final Boolean isHistory = mh.getIsHistory();
			// The first visible position is read before the refresh, so rows added by a history
			// load can be skipped relative to where the user was looking.
			final int firstChat = listChat.getFirstVisiblePosition();
			// Events for other rooms are ignored; the null check runs before equals.
			if (msg.getRoom_id() != null && msg.getRoom_id().equals(jid)) {
				final ArrayList<MessageEntity> tmp = MessageEntityManager
						.get(this).getAllMessagesInRoomId(jid);
				final ArrayList<MessageEntity> newMsg = MessageEntityManager
						.get(this).getNewMessages(jid);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						// For a history batch, transcript mode is turned off so the list stops
						// jumping to the bottom, and the selection moves to the old first row plus
						// a fixed 11 rows.
						if (isHistory) {
							listChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
							listChat.setSelection(firstChat + 11);
						}
					}
				});
				if (newMsg.size() > 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (MessageEntity msg : newMsg) {
								if (msg.getStatus() != null) {
									// The status is compared in string form; only messages neither
									// DELIVERED nor READ can show the banner, and any other state
									// hides it.
									String msgState = String.valueOf(msg.getStatus());
									if ((msgState != null && !msgState.equals(String.valueOf(QeonDaoUtil.MessageState.DELIVERED)))
										&& (msgState != null && !msgState.equals(String.valueOf(QeonDaoUtil.MessageState.READ)))) {
										// The banner appears only if the last message is off
										// screen. Example: 20 messages, last visible position 17,
										// and 17 < 19, so the banner shows the count of newMsg.
										// During a history load it is hidden instead.
										if (listChat.getLastVisiblePosition() < tmp.size() - 1) {											
											if (!isHistory) {
												newMessage.setVisibility(LinearLayout.VISIBLE);
												// newMsg.size() is passed both as the plural
												// quantity and as the format argument.
												notifcount.setText(context.getResources().getQuantityString(R.plurals.GlossChatRoomBanner, newMsg.size(), newMsg.size()));												
											} else {
												newMessage.setVisibility(LinearLayout.GONE);
											}
										}
									} else {
										newMessage.setVisibility(LinearLayout.GONE);
									}							
								}	
							}
						}
					});
				}
				
			}
		} else if (obj instanceof MessageEntity) {
			final MessageEntity msg = (MessageEntity) obj;
			if (msg.getRoom_id() != null && msg.getRoom_id().equals(jid)) {
				
				ArrayList<MessageEntity> tmp = MessageEntityManager
						.get(this).getAllMessagesInRoomId(jid);
				
				
				// An unchanged count means an existing message changed state, so only its visible
				// row is patched in place instead of relying on a full rebind.
				if (tmp.size() == items.size()) {
					items = tmp;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter.setItem(items);
							adapter.notifyDataSetChanged();
							int start = listChat.getFirstVisiblePosition();
							// Only visible positions are scanned; the child view index is i -
							// start because getChildAt counts from the first visible child.
							for (int i = start, j = listChat
									.getLastVisiblePosition(); i <= j; i++)
								if (adapter.getItem(i) != null && ((MessageEntity) adapter.getItem(i)).getMessage_id().equals(msg.getMessage_id())) {
									View view = listChat.getChildAt(i - start);
									ImageView v = (ImageView) view
											.findViewById(R.id.selfimgStatus), error = (ImageView) view
											.findViewById(R.id.error);
									LinearLayout layout = (LinearLayout) view
											.findViewById(R.id.selflayout);
									TextView time = (TextView) view
											.findViewById(R.id.selftxtTime);
									ProgressBar loading = (ProgressBar) view.findViewById(R.id.selfloading);
									// On the user's own messages the status icon and spinner are
									// updated; on incoming messages only the bubble background
									// changes.
									if (msg.getFrom_user().equals(
											ownUser.getJid())) {										
										if (msg.getStatus() == QeonDaoUtil.MessageState.SENT) {
											if (loading != null) {
												loading.setVisibility(View.GONE);											
											}
											if (error != null) {
												error.setVisibility(View.GONE);
											}
											if (v != null) {
												v.setImageDrawable(context.getResources()
														.getDrawable(R.drawable.ic_msg_sent));
												// For a picture, the row is rebound through
												// adapter.getView on the existing view so the image
												// state refreshes, then the sent icon is set again
												// on top of it.
												if (msg.getMessage_type() == QeonDaoUtil.ContentType.picture) {
													adapter.getView(i, view, listChat);
												}
												
												v.setImageDrawable(context.getResources()
														.getDrawable(
																R.drawable.ic_msg_sent));
											}
											if (time != null) {
												time.setText(timeFormat
														.format(((MessageEntity) adapter
																.getItem(i))
																.getMessage_date()));												
											}
										} else if (msg.getStatus() == QeonDaoUtil.MessageState.DELIVERED) {
											if (error != null) {
												error.setVisibility(View.GONE);
											}
											if (loading != null) {
												loading.setVisibility(View.GONE);
											}
											v.setImageDrawable(context.getResources()
													.getDrawable(R.drawable.ic_msg_delivered));
										} else if (msg.getStatus() == QeonDaoUtil.MessageState.READ) {
											if (error != null) {
												error.setVisibility(View.GONE);
											}
											if (loading != null) {
												loading.setVisibility(View.GONE);
											}
											v.setImageDrawable(context.getResources()
													.getDrawable(R.drawable.ic_msg_read));
										} else if (msg.getStatus() == QeonDaoUtil.MessageState.FAILED) {
											// A failed send lets the adapter redraw the whole row.
											adapter.getView(i, view, listChat);
										} else if (msg.getStatus() == QeonDaoUtil.MessageState.SENDING && msg.getMessage_type() == QeonDaoUtil.ContentType.picture) {
											if (loading != null) {
												loading.setVisibility(View.VISIBLE);
											}
											if (error != null) {
												error.setVisibility(View.GONE);
											}
										}
									} else {
										// Incoming NEW messages get the highlighted background; a
										// text or picture buzz keeps its current background; other
										// content types get none.
										if (msg.getStatus() == QeonDaoUtil.MessageState.NEW) {
											layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_incoming_new));
										} else if (msg.getMessage_type() == QeonDaoUtil.ContentType.text || msg.getMessage_type() == QeonDaoUtil.ContentType.picture) {
											if (msg.getBuzz() != null && msg.getBuzz()) {
											} else {
												layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_incoming));
											}
										} else {
											layout.setBackgroundDrawable(null);				
										}
									}	
									// Message ids identify one row, so the scan stops at the first
									// match.
									break;
								}
						}
					});
				} else {
					// A different count means messages were added or removed, so the list is
					// replaced. shown is a final snapshot because items may be reassigned by a
					// later event before this runnable runs.
					items = tmp;
					final ArrayList<MessageEntity> shown = items;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter.setItem(shown);
							adapter.notifyDataSetChanged();
						}
					});
					// news and the first visible position are read on the event thread, before the
					// queued refresh has run.
					news = MessageEntityManager.get(this).getNewMessages(jid);
					final int start = listChat.getFirstVisiblePosition();
					// Vibrates only for an incoming buzz: wait 0 ms, vibrate 500, pause 200,
					// vibrate 300.
					if(msg.getBuzz() != null && msg.getBuzz()){
						if(msg.getFrom_user().equals(ownUser.getJid())){
							
						} else {
							long[] pattern = {0, 500, 200, 300};
							vb.vibrate(pattern, -1); // -1 plays the pattern once without repeating
						}
					}
					

					if (news.size() > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							 	// If the row right after the first visible one is the first new
							 	// message and transcript mode is still on, the list freezes and
							 	// scrolls by the top offset of child 1, bringing that message to
							 	// the top.
							 	if ((MessageEntity) adapter.getItem(start + 1) != null && news.size() > 0 && ((MessageEntity) adapter.getItem(start + 1)).equals(news.get(0)) && listChat.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_DISABLED) {
									View v = listChat.getChildAt(1);
					    			int i = (v == null ? 0 : v.getTop());
					    			listChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
					    			listChat.scrollBy(0, i);
								}
							}
						});
					} else if (news.size() == 0) {
						// With nothing new, the banner is hidden and transcript mode returns to
						// normal, so the list follows incoming rows.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								newMessage.setVisibility(LinearLayout.GONE);
								listChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
							}
							
						});
					}

					// Queued after the runnables above, so the adapter refreshes once more after
					// them.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		} else if (obj instanceof Message) {
			Message msg = (Message) obj;
			String s;
			// Drops the resource part of a full JID, e.g. "a@host/phone" becomes "a@host", so it
			// can be compared with the stored bare jid.
			if (msg.getFrom().indexOf('/') != -1)
				s = msg.getFrom().split("/")[0];
			else
				s = msg.getFrom();
			
			if(s.equals(jid)) {
				// Only the composing and paused states are passed on; the active extension read on
				// the next lines is not used.
				ChatStateExtension composingStateExt = (ChatStateExtension) msg.getExtension("composing", "http://jabber.org/protocol/chatstates");
				ChatStateExtension pauseStateExt = (ChatStateExtension) msg.getExtension("paused", "http://jabber.org/protocol/chatstates");
				ChatStateExtension extension = (ChatStateExtension) msg.getExtension("active", "http://jabber.org/protocol/chatstates");
				refreshBubble(s, composingStateExt, pauseStateExt);
			}
			
		} else if (obj instanceof UserEntity) {
			final UserEntity tmp = (UserEntity) obj;
			// Only updates about this contact count; friend status is decided from the stored
			// record, not from the event object.
			if(user != null && tmp.getJid().equals(user.getJid())) {
				if(UserEntityManager.get(this).getUserById(tmp.getJid()) != null && UserEntityManager.get(this).getUserById(tmp.getJid()).getRequest_type() == QeonDaoUtil.RequestType.FRIEND) {
					user = UserEntityManager.get(this).getUserById(jid);
					// As a friend, input and menu actions are enabled and the header is rebuilt.
					// The header starts with presence or last seen, is replaced by a "now playing"
					// line when status holds a game id, or by the public status when one is set.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							emoji.setEnabled(true);
				       	    send.setEnabled(true);
				       	    photo.setEnabled(true);
				       	    content.setEnabled(true);
				       	    if (profile != null) profile.setEnabled(true);
					        if (buzz != null) buzz.setEnabled(true);
				       	    if(typing != null && user.getPresence() != null) {
								typing.setText(user.getPresence() == Presence.Mode.available ? 
										context.getResources().getString(R.string.GlossPresenceOnline)
										: QeonUtils.getArchiveTextFromCalendarForLastSeen(getApplicationContext(), user.getLast_seen()));
								if(user.getStatus() != null && !user.getStatus().equals("")) {
									UserGameEntity cg = GameEntityManager.get(getApplicationContext()).getGameByGameId(user.getStatus());									
									if(cg != null) {
										typing.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.GlossFriendListNowPlaying), cg.getGame_name())));
									} else {
										typing.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.GlossFriendListNowPlaying), "Game")));									
									}
								} else if(user.getPublic_status() != null && !"".equalsIgnoreCase(user.getPublic_status())) {
				       	    		typing.setVisibility(View.VISIBLE);
				       	    		typing.setText(user.getPublic_status());
				       	    	} else {
				       	    		// Setting the text to its own value leaves the current
				       	    		// subtitle in place.
				       	    		typing.setText(typing.getText());
				       	    	}
					       	    typing.setTypeface(regular, 0);
					       	    if(user.getPresence() == Presence.Mode.available) {
				       	    		online.setVisibility(View.VISIBLE);
									online.setImageDrawable(QPocketThemeElementsList.get(getParent()).getIcon_online());
				       	    	} else {
				       	    		online.setVisibility(View.GONE);
				       	    	}
					       	}
						}
					});
				} else {
					// No longer a friend: the emoji popup closes, all input and menu actions are
					// disabled, and a toast explains why.
					user = UserEntityManager.get(this).getUserById(jid);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
							
							online.setVisibility(View.GONE);
				       	    emoji.setEnabled(false);
				       	    send.setEnabled(false);
				       	    photo.setEnabled(false);
				       	    content.setEnabled(false);
				       	    if (profile != null) profile.setEnabled(false);
				       	    if (buzz != null) buzz.setEnabled(false);
							Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.GlossToastNotYourFriend), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Setup runs in order. Views, the adapter and the popup are created before the calls that use
	 * them, and content, send and photo exist only after enableFooterView, which runs before the
	 * friend check that enables them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chat);
		// tempUri is restored so a camera result delivered after recreation still finds its output
		// file.
		if (savedInstanceState != null) {
			tempUri = savedInstanceState.getParcelable("tempUri");
		}
		BackgroundView bgView = (BackgroundView) findViewById(R.id.backgroundView);
		bgView.setImageDrawable(QPocketThemeElementsList.get(this).getBackground_chat());
		
		context = getApplicationContext();

		// begin register
		EventBus.getDefault().register(this);
		// end of register

		// get intent info
		jid = getIntent().getStringExtra("jid");
		sItemName = getIntent().getStringExtra("item_name");
		// user is null when the contact is not stored; much of the code below checks it before
		// use.
		user = UserEntityManager.get(this).getUserById(jid);
		ownUser = UserEntityManager.get(this).getOwnerProfile();
		vb = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE); // used for the buzz vibration

		// Mark this room as active
		SharedPreferences sp = getSharedPreferences("com.chat.hive.pref", MODE_PRIVATE);
		sp.edit().putString("sf_active_room", jid).commit();
		
		// With no saved preference the speed defaults to VERY_SLOW, which gives batches of 5.
		String speed = sp.getString("pref_connection_speed", String.valueOf(QeonUtils.ConnectionSpeed.VERY_SLOW));

		// size of each history batch depends on the connection speed
		if (speed.equals(String.valueOf(QeonUtils.ConnectionSpeed.NORMAL)) || speed.equals(String.valueOf(QeonUtils.ConnectionSpeed.FAST))) {
			messageNumber = 10;
		} else {
			messageNumber = 5;
		}
		
		// The newest stored message anchors the history request.
		MessageEntity msg = MessageEntityManager.get(this).getLastMessageByRoomId(jid);

		
		// With a stored message, only messages after its timestamp are requested (0 if it has no
		// date). With none, one batch is requested in each direction from time 0.
		if (ownUser != null) {
			if (msg != null) {
				MessageHelper.getMessageHistoryafter(ownUser.getJid(), jid, msg.getMessage_date() != null ? msg.getMessage_date().getTime() : 0, messageNumber);
			} else {
				MessageHelper.getMessageHistoryBefore(ownUser.getJid(), jid, 0, messageNumber);
				MessageHelper.getMessageHistoryafter(ownUser.getJid(), jid, 0, messageNumber);
			}
		}

		act = getSupportActionBar();

		// Custom font
		regular = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");

		// UI initialization
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_actionbar, null);
		act.setCustomView(v);
		act.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_USE_LOGO);
		act.setHomeButtonEnabled(true);
		// The default icon shows first and is replaced by the photo's bitmap when loading
		// completes; the ImageView only serves as a load target and is never added to a layout.
		if (user != null) {
			if (user.getUrl_photo() != null && !user.getUrl_photo().equals("")) {
				act.setIcon(context.getResources().getDrawable(R.drawable.default_main_male));					
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(user.getUrl_photo(), imageView
						, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								
							}
							
							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								
							}
							
							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								act.setIcon(new BitmapDrawable(context.getResources(), arg2));

							}
							
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								
							}
						});
			} else {
				act.setIcon(context.getResources().getDrawable(R.drawable.default_main_male));				
			}
		}
		act.setDisplayShowCustomEnabled(true);
		act.setDisplayHomeAsUpEnabled(true);

		// Tapping anywhere on the custom action bar opens the contact's profile.
		act.getCustomView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user != null) {
					toProfile(user.getJid());
				}

			}
		});

		listChat = (ListView) findViewById(R.id.chat_list);
		// Stored messages are loaded before the adapter is built, so the list has content at once.
		items = MessageEntityManager.get(this).getAllMessagesInRoomId(jid);

		adapter = new ListChatOneOnOneAdapter(items, this);
		listChat.setAdapter(adapter);
		parentLayout = (LinearLayout) findViewById(R.id.list_parent);
		emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);

		// title
		title = (TextView) v.findViewById(R.id.txtName);
		// online
		online = (ImageView) v.findViewById(R.id.imgStatus);
		typing = (TextView) v.findViewById(R.id.txtTyping);

		newMessage = (LinearLayout) findViewById(R.id.new_message);
		notifcount = (TextView) findViewById(R.id.txtfavenotifcount);

		popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);

		listChat.setOnFocusChangeListener(this);
		listChat.setOnScrollListener(this);
		listChat.setOnItemLongClickListener(this);
		popUpView.setOnFocusChangeListener(this);
		// The list gets both a long-click listener and a context menu; the long click records the
		// row and the context menu then acts on it.
		registerForContextMenu(listChat);
		newMessage.setOnClickListener(this);

		// Subtitle precedence: presence or last seen first. A non-empty status overrides it with a
		// "now playing" line (game name or the word "Game"); otherwise the public status applies.
		if (user != null) {
			typing.setText(user.getPresence() == Presence.Mode.available ? context
					.getResources().getString(R.string.GlossPresenceOnline)
					: QeonUtils.getArchiveTextFromCalendarForLastSeen(getApplicationContext(), user.getLast_seen()));
			if (user.getStatus() != null) {
				if (user.getStatus() != null && !user.getStatus().equals("")) {
					UserGameEntity cg = GameEntityManager.get(
							getApplicationContext()).getGameByGameId(
							user.getStatus());
					if (cg != null) {
						typing.setText(Html.fromHtml(String.format(context
								.getResources().getString(
										R.string.GlossFriendListNowPlaying),
								cg.getGame_name())));
					} else {
						typing.setText(Html.fromHtml(String.format(
								context.getResources().getString(
										R.string.GlossFriendListNowPlaying),
								"Game")));
					}
				} else if (user.getPublic_status() != null
						&& !"".equalsIgnoreCase(user.getPublic_status())) {
					typing.setText(user.getPublic_status());
				} else {
					typing.setText(typing.getText());
				}
			} else if (user.getPublic_status() != null
					&& !"".equalsIgnoreCase(user.getPublic_status())) {
				typing.setVisibility(View.VISIBLE);
				typing.setText(user.getPublic_status());
			} else {
				// With no status and no public status, presence or last seen is set again.
				typing.setText(user != null
						&& user.getPresence() == Presence.Mode.available ? context
						.getResources().getString(R.string.GlossPresenceOnline)
						: QeonUtils.getArchiveTextFromCalendarForLastSeen(getApplicationContext(), user.getLast_seen()));
			}

		}
		typing.setTypeface(regular, Typeface.NORMAL);

		if (user != null && user.getPresence() == Presence.Mode.available) {
			online.setVisibility(View.VISIBLE);
			online.setImageDrawable(QPocketThemeElementsList.get(getParent()).getIcon_online());
		} else {
			online.setVisibility(View.GONE);
		}

		chats = new ArrayList<Spanned>();
		listEmoji = new ArrayList<Object>();
		// Emoji sits at index 0, so the first pager page is the emoji keyboard and the stamp
		// categories follow.
		listEmoji.add(new Emoji());
		listEmoji.addAll(StampCategoryEntityManager.get(this).getAllStampCategory());

		// Must run after emoticonsCover is found and before enablePopUpView, which sizes the popup
		// from keyboardHeight.
		float popUpheigt = context.getResources().getDimension(R.dimen.keyboard_height);
		changeKeyboardHeight((int) popUpheigt);

		// (emoticons button)
		emoji = (ImageView) findViewById(R.id.btnEmo);
		// Opens the popup at the keyboard's height at the bottom of the screen. The spacer is
		// shown only when the keyboard is hidden, so the list is pushed up as it would be by the
		// keyboard. A second tap dismisses it.
		emoji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markAsRead();
				if (!popupWindow.isShowing()) {
					emoji.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_emoji_on));
					popupWindow.setHeight(keyboardHeight);
					if (isKeyBoardVisible) {
						emoticonsCover.setVisibility(View.GONE);
					} else {
						emoticonsCover.setVisibility(View.VISIBLE);
					}
					popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0,0);
				} else {
					popupWindow.dismiss();
				}
			}
		});

		// Without a connection no chat is made here; each send method tries again.
		if(QeonChatActivity.getConnection() != null) {
			setChat(ChatManager.getInstanceFor(QeonChatActivity.getConnection()).createChat(jid, null));
		}

		// The popup must exist before the layout listener, which dismisses it; the footer views
		// must exist before the friend check below.
		enablePopUpView();
		checkKeyboardHeight(parentLayout);
		enableFooterView();

		// get title


		if (user != null
				&& RoomEntityManager.get(this).getRoomByRoomId(jid) == null) {
			if (user.getQeonid() != null && !user.getQeonid().equals("")) {
				title.setText(user.getQeonid());
			}
		} else {
			String s = RoomEntityManager.get(this).getRoomByRoomId(jid)
					== null ? null : RoomEntityManager.get(
					this).getRoomByRoomId(jid).getRoom_title();
			if (s != null && !s.equals("")) {
				title.setText(s);
			}
		}

		// Opens at the first new message if there is one, otherwise at the end of the list.
		news = MessageEntityManager.get(this).getNewMessages(jid);

		if (news.size() > 0) {
			gotoNewMessage();
		} else {
			gotoLastMessage();
		}
		markAsRead();
		
		// Input is enabled only when the stored contact is a FRIEND; otherwise it is disabled, the
		// online dot hidden and a toast shown.
		if(user != null && UserEntityManager.get(this).getUserById(user.getJid()).getRequest_type() == QeonDaoUtil.RequestType.FRIEND) {
	       	emoji.setEnabled(true);
   	        send.setEnabled(true);
	       	photo.setEnabled(true);
	       	content.setEnabled(true);
		} else {
			emoji.setEnabled(false);
       	    send.setEnabled(false);
       	    photo.setEnabled(false);
       	    content.setEnabled(false);
			online.setVisibility(View.GONE);
       	    Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.GlossToastNotYourFriend), Toast.LENGTH_LONG).show();
		}

		// ShakeDetector initialization
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A shake sends a buzz, subject to the same 15-second cooldown as the menu action.
		mShakeDetector = new ShakeDetector(new ShakeDetector.OnShakeListener() {

			@Override
			public void onShake() {
				sendBuzz();
			}
		});
		// Registered here and again in onResume; onPause unregisters it.
		mSensorManager.registerListener(mShakeDetector, mAccelerometer,	SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-null tempUri is saved, matching the restore in onCreate.
		if (tempUri != null) {
			outState.putParcelable("tempUri", tempUri);
		}
	}

	/**
	 * Called from focus, scroll, typing, emoji and destroy paths. It resets the list to follow new
	 * rows and hides the banner on the UI thread, then persists the room's is_look flag.
	 */
	public void markAsRead() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				newMessage.setVisibility(LinearLayout.GONE);
			}
		});
		RoomEntity room = RoomEntityManager.get(this).getRoomByRoomId(jid);
		if (room != null) {
			room.setIs_look(true);
			RoomEntityManager.get(this).insertOrReplaceRoom(room);
		}
	
	}
	
	/**
	 * The state is sent first, so the entity is marked READ before it is stored; if sending
	 * throws, the entity is still stored with its previous status.
	 */
	public void markAsMessageRead(MessageEntity msg) {
		sendReadState(msg);
		MessageEntityManager.get(getApplicationContext())
				.insertOrReplaceMessage(msg);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.notifyDataSetChanged();				
			}
		});
	}
	
	/**
	 * The entity becomes READ only after sendMessageState returns without an XMPPException.
	 */
	public void sendReadState(MessageEntity msg) { 
		try { 
			MessageStateUtil.sendMessageState(QeonChatApplication.getConnection(), msg, QeonDaoUtil.MessageState.READ); 
			msg.setStatus(QeonDaoUtil.MessageState.READ); 
		} catch (XMPPException e) { 
			e.printStackTrace(); 
		} 
	}
	
	/**
	 * Relies on the entities in news being found in items by indexOf.
	 */
	public void gotoNewMessage() {
		if (news.size() > 0) {
			Logr.d("" + items.indexOf(news.get(0)));
			listChat.setSelection(items.indexOf(news.get(0)));
		}

	}

	/**
	 * Selects position getCount(), which is one past the last index.
	 */
	public void gotoLastMessage() {
		if (items.size() > 0) {
			listChat.setSelection(adapter.getCount());
		}

	}

	/**
	 * Called from the upload thread after a successful upload. It reuses the Message created for
	 * the placeholder, so the packet ID matches and insertOrReplaceMessage overwrites the SENDING
	 * row with a SENT row carrying the URLs.
	 */
	public void sendPicture(Message message, String url, String thumb) {
		MessageEntity sendModel = null;
		if(QeonChatActivity.getConnection() != null && getChat() == null) {
			setChat(ChatManager.getInstanceFor(QeonChatActivity.getConnection()).createChat(jid, null));
		}
		Logr.d("zxc", "Send : " + (getChat() != null));
		try {
			message.setBody(url);
			message.setThumb(thumb);
			message.setTo(jid);
			message.setFrom(ownUser.getJid());
	
			// Save message to database
			sendModel = new MessageEntity(message.getPacketID());
			sendModel.setFrom_user(ownUser.getJid());
			sendModel.setTo_user(jid);
			sendModel.setMessage_content(context.getResources().getString(R.string.GlossChatListSentImage));
			sendModel.setMessage_date(new Date(message.getTimeStamp()));
			sendModel.setRoom_id(jid);
			sendModel.setMessage_type(QeonDaoUtil.ContentType.picture);
			sendModel.setStatus(QeonDaoUtil.MessageState.SENT);
			sendModel.setUrl_media(url);
			sendModel.setThumbnail(thumb);
			sendModel.setLocal_time(new Date());
	
			// Save room to database
			RoomEntity room = new RoomEntity();
			room.setRoom_id(jid);
			room.setRoom_title(UserEntityManager.get(this).getUserById(jid) != null ? UserEntityManager
					.get(this).getUserById(jid).getQeonid() : user.getQeonid());
			room.setRoom_type(QeonDaoUtil.RoomType.CHAT);
			// The message goes out only with a chat, an application connection and a network;
			// otherwise it is stored as FAILED without being sent. The room is saved on both
			// paths.
			if (getChat() != null && QeonChatApplication.getConnection() != null && QeonUtils.isNetworkConnected(this)) {
				getChat().sendMessage(message);
				MessageEntityManager.get(this).insertOrReplaceMessage(sendModel);
				RoomEntityManager.get(this).insertOrReplaceRoom(room);
			} else {
				sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
				MessageEntityManager.get(this).insertOrReplaceMessage(sendModel);
				RoomEntityManager.get(this).insertOrReplaceRoom(room);
			}
		} catch (SmackException.NotConnectedException e) {
			Logr.e("ChatActivity.onEditorAction", e.getMessage());
			if (sendModel != null) {
				sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
				MessageEntityManager.get(this).insertOrReplaceMessage(sendModel);
			}
		}
	}

	/**
	 * The text listener is attached before the prefill, so the prefill runs onTextChanged: the
	 * send button appears and, if a chat exists, a composing state goes out.
	 */
	private void enableFooterView() {
		content = (RobotoEditText) findViewById(R.id.message);
		content.setOnClickListener(this);
		content.addTextChangedListener(this);
		send = (ImageView) findViewById(R.id.btnSend);

		photo = (ImageView) findViewById(R.id.btnPhoto);
		content.setOnFocusChangeListener(this);
		send.setOnFocusChangeListener(this);
		photo.setOnClickListener(this);
		send.setOnClickListener(this);
		if (sItemName != null) {
			content.setText(String.format(getResources().getString(R.string.GlossWantToBuy), sItemName));
		}
	}

	/**
	 * While the popup shows, any key only closes it and returns false; otherwise the default
	 * handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Detects the soft keyboard from layout changes. Example: root height 1920 and visible bottom
	 * 1200 give 720, which is above 100, so the keyboard is visible and 720 becomes its height.
	 * When it closes and the difference falls to 0, 720 - 0 > 50 closes the popup.
	 */
	private void checkKeyboardHeight(final View parentLayout) {
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);

						int screenHeight = parentLayout.getRootView()
								.getHeight();
						int heightDifference = screenHeight - (r.bottom);

						if (previousHeightDiffrence - heightDifference > 50) {
							popupWindow.dismiss();
						}

						previousHeightDiffrence = heightDifference;
						if (heightDifference > 100) {
							isKeyBoardVisible = true;
							changeKeyboardHeight(heightDifference);
						} else {
							isKeyBoardVisible = false;
						}

					}
				});

	}

	/**
	 * Heights of 100 px or less are ignored, so a hidden keyboard never shrinks the stored height
	 * or the spacer.
	 */
	private void changeKeyboardHeight(int height) {

		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
			emoticonsCover.setLayoutParams(params);
		}
	}

	/**
	 * Builds the emoji and stamp pager and the popup that hosts it. The popup is created
	 * non-focusable, so the editor keeps focus and the keyboard stays up. Up to 3 pages on each
	 * side of the current page are kept alive.
	 */
	private void enablePopUpView() {
		ViewPager emoticonsPager = (ViewPager) popUpView
				.findViewById(R.id.emoticons_pager);
		emoticonsPager.setOffscreenPageLimit(3);
		EmoticonsPagerAdapter emoticonsPagerAdapter = new EmoticonsPagerAdapter(
				this, listEmoji, this, this);
		emoticonsPager.setAdapter(emoticonsPagerAdapter);

		IconPageIndicator indicator = (IconPageIndicator) popUpView
				.findViewById(R.id.indicator);

		indicator.setImageLoader(ImageLoader.getInstance());
		indicator.setViewPager(emoticonsPager);

		popupWindow = new PopupWindow(popUpView, LinearLayout.LayoutParams.FILL_PARENT, keyboardHeight, false);
		ImageView backSpace = (ImageView) popUpView.findViewById(R.id.btnBack);
		backSpace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A synthetic DEL key event is sent to the editor, so deletion follows the cursor
				// and the editor's own key handling.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
						0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				content.dispatchKeyEvent(event);

			}
		});
		// Every dismissal, from any path, restores the emoji icon and hides the spacer.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				emoji.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_emoji));
				emoticonsCover.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * A composing notice shows italic "typing" text and resets timeTyped, starting a single revert
	 * worker. A paused notice rebuilds the normal subtitle at once.
	 */
	private void refreshBubble(final String from, final ChatStateExtension composingStateExt, final ChatStateExtension pauseStateExt) {
		if (composingStateExt != null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					typing.setText(context.getResources().getString(R.string.GlossChatRoomTyping));
					typing.setTypeface(regular, Typeface.ITALIC);
					timeTyped = 0;
					if (!composedWorkerActive) {
						composedWorkerActive = true;
						handler.post(pauseComposedThread);
					}
				}
			});
		}

		if (pauseStateExt != null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Rebuilds in steps: presence or last seen, then a non-empty status string,
					// then the game line for a non-empty status or "online" when available.
					// Offline with no status, the text from the first step stays.
					typing.setText(user.getPresence() == Presence.Mode.available ? context
							.getResources().getString(R.string.GlossPresenceOnline)
							: QeonUtils.getArchiveTextFromCalendarForLastSeen(
									getApplicationContext(), user.getLast_seen()));
					typing.setText(user.getStatus() != null
							&& !user.getStatus().equals("") ? user.getStatus()
							: typing.getText());
					if (user.getPresence() != null
							&& user.get__presence() == Presence.Mode.available
									.ordinal()) {
						if (user.getStatus() != null
								&& !user.getStatus().equals("")) {
							UserGameEntity cg = GameEntityManager.get(
									getApplicationContext()).getGameByGameId(
									user.getStatus());
							if (cg != null) {
								typing.setText(Html
										.fromHtml(String.format(
												context.getResources()
														.getString(
																R.string.GlossFriendListNowPlaying),
												cg.getGame_name())));
							} else {
								typing.setText(Html
										.fromHtml(String
												.format(context
														.getResources()
														.getString(
																R.string.GlossFriendListNowPlaying),
														"Game")));
							}
						} else {
							typing.setText(context.getResources().getString(
									R.string.GlossPresenceOnline));
						}
					} else {
						if (user.getStatus() != null
								&& !user.getStatus().equals("")) {
							UserGameEntity cg = GameEntityManager.get(
									getApplicationContext()).getGameByGameId(
									user.getStatus());
							if (cg != null) {
								typing.setText(Html
										.fromHtml(String.format(
												context.getResources()
														.getString(
																R.string.GlossFriendListNowPlaying),
												cg.getGame_name())));
							} else {
								typing.setText(Html
										.fromHtml(String
												.format(context
														.getResources()
														.getString(
																R.string.GlossFriendListNowPlaying),
														"Game")));
							}
						} else {
							QeonUtils
									.getArchiveTextFromCalendarForLastSeen(
											getApplicationContext(),
											user.getLast_seen());
						}
					}
					typing.setTypeface(regular, Typeface.NORMAL);
				}
			});
		}
	}

	/**
	 * An Emoji key edits the editor text: delete drops the last character ("hi" becomes "h"; empty
	 * stays empty), any other key appends its first shortcut. The cursor then moves to the end. A
	 * stamp is sent at once and closes the popup.
	 */
	@Override
	public void keyClickedIndex(Object index) {
		CharSequence message = content.getText();
		if (index instanceof Emoji) {
			Emoji emoticon = (Emoji) index;
			if (emoticon != null) {
				if (emoticon.isDelete()) {
					if (message.length() > 0) {
						message = message.subSequence(0, message.length() - 1);
					}
				} else {
					String emoji = emoticon.getShortCut().get(0);
					message = message.toString() + emoji;
				}

				content.setText(message);
				content.setSelection(message.length());
			}
		} else if (index instanceof StampEntity) {
			StampEntity stamp = (StampEntity) index;
			sendStamp(stamp);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

	}

	/**
	 * Turns shortcuts into image spans in place: the text is converted and each ImageSpan is
	 * copied onto the editable at the offsets it has in the converted text. This relies on those
	 * offsets matching the editor text.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {
		Spannable s = (Spannable) arg0.subSequence(0, arg0.length());

		if (s != null && s.length() > 0) {
			EmojiLibrary.get(this);
			Spannable messageSpan = EmojiLibrary.getTextWithSmiley(
					s.toString(), this);
			ImageSpan[] imgSpan = messageSpan.getSpans(0,
					messageSpan.length(), ImageSpan.class);
			for (int i = 0; i < imgSpan.length; i++) {
				arg0.setSpan(imgSpan[i], messageSpan.getSpanStart(imgSpan[i]),
						messageSpan.getSpanEnd(imgSpan[i]),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	/**
	 * Non-blank text swaps the photo button for send. Each change resets timeTyping, so paused is
	 * sent about 6 to 9 seconds after the last change: the tick in progress, then two full
	 * 3-second sleeps.
	 */
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		if (arg0.toString().trim().length() > 0) {
			photo.setVisibility(View.GONE);
			send.setVisibility(View.VISIBLE);
		} else {
			photo.setVisibility(View.VISIBLE);
			send.setVisibility(View.GONE);
		}
		if (getChat() != null) {
			try {
				markAsRead();
				QeonChatApplication.getChatStateManager().setCurrentState(ChatState.composing, getChat());
				timeTyping = 0;
				if (!composeWorkerActive) {
					composeWorkerActive = true;
					handler.post(pauseComposeThread);
				}
			} catch (SmackException.NotConnectedException e) {
				Logr.e("ChatActivity.onTextChanged", e.getMessage());
			}
		}
	}

	/**
	 * Builds the in-conversation search in the search item's action view. Expanding hides the
	 * overflow item and shows a back icon; collapsing restores both, clears the query and reloads
	 * the contact photo as the icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chat, menu);
		final MenuItem item_more = menu.findItem(R.id.action_more);
		// Search
		searchItem = menu.findItem(R.id.menu_search);
		View v = searchItem.getActionView();
		etSearchView = (EditText) v.findViewById(R.id.etSearchView);
		final ImageView btnNext = (ImageView) v.findViewById(R.id.btnNext);
		final ImageView btnPrev = (ImageView) v.findViewById(R.id.btnPrev);
		RelativeLayout layoutNext = (RelativeLayout) v.findViewById(R.id.layoutNext);
		RelativeLayout layoutPrev = (RelativeLayout) v.findViewById(R.id.layoutPrev);
		searchPos = 0;
		
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem arg0) {
				etSearchView.requestFocus();
				
				act.setIcon(R.drawable.ic_chat_search_back);
				item_more.setVisible(false);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem arg0) {
				item_more.setVisible(true);
				etSearchView.clearFocus();
				etSearchView.setText("");

				btnPrev.setImageResource(R.drawable.ic_chat_search_right_arrow);
				btnNext.setImageResource(R.drawable.ic_chat_search_right_arrow);
				
				
				
				if (user != null && user.getUrl_photo() != null && !user.getUrl_photo().equals("")) {
					act.setIcon(context.getResources().getDrawable(R.drawable.default_main_male));					
					ImageView imageView = new ImageView(getApplicationContext());
					imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(user.getUrl_photo(), imageView
							, new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String arg0, View arg1) {
									
								}
								
								@Override
								public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
									
								}
								
								@Override
								public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
									act.setIcon(new BitmapDrawable(context.getResources(), arg2));

								}
								
								@Override
								public void onLoadingCancelled(String arg0, View arg1) {
									
								}
							});
				} else {
					act.setIcon(context.getResources().getDrawable(R.drawable.default_main_male));				
				}
				
				return true;
			}
		});
		// Example with matches at positions [4, 9, 15]: from searchPos 0, taps select 4, 9 and 15
		// in turn. At the last index the cursor stops and the next arrow turns grey. With no
		// matches, "Not found" is shown.
		layoutNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (searchPos < adapter.getPositionSearch().size() && searchPos >= 0 && adapter.getPositionSearch().size() > 0) {
					listChat.setSelection(adapter.getPositionSearch().get(searchPos));			
					if (searchPos < adapter.getPositionSearch().size() - 1) {	
						btnNext.setImageResource(R.drawable.ic_chat_search_right_arrow_red);				
						btnPrev.setImageResource(R.drawable.ic_chat_search_right_arrow_red);
						searchPos++;
					} else {
						btnNext.setImageResource(R.drawable.ic_chat_search_right_arrow);				
						btnPrev.setImageResource(R.drawable.ic_chat_search_right_arrow_red);
					}
				} else {
					Toast.makeText(getApplicationContext(), "Not found", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Mirrors next: it selects the current match, then steps back until index 0, where the
		// previous arrow turns grey.
		layoutPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (searchPos < adapter.getPositionSearch().size() && searchPos >= 0 && adapter.getPositionSearch().size() > 0) {
					listChat.setSelection(adapter.getPositionSearch().get(searchPos));
					if (searchPos > 0) {	
						btnNext.setImageResource(R.drawable.ic_chat_search_right_arrow_red);				
						btnPrev.setImageResource(R.drawable.ic_chat_search_right_arrow_red);
						searchPos--;
					} else {
						btnPrev.setImageResource(R.drawable.ic_chat_search_right_arrow);				
						btnNext.setImageResource(R.drawable.ic_chat_search_right_arrow_red);
					}
				} else {
					Toast.makeText(getApplicationContext(), "Not found", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		etSearchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Filtering runs asynchronously, so the arrows are updated 500 ms later, once
				// getPositionSearch should hold the new matches.
				searchPos = 0;
				adapter.getFilter().filter(arg0);
				new Handler().postDelayed(new Runnable() {					

					@Override
					public void run() {
						if (adapter.getPositionSearch().size() > 0) {
							btnNext.setImageResource(R.drawable.ic_chat_search_right_arrow_red);	
						} else {
							btnPrev.setImageResource(R.drawable.ic_chat_search_right_arrow);	
							btnNext.setImageResource(R.drawable.ic_chat_search_right_arrow);							
						}
					}
				}, 500);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});

		etSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        
	        @Override
	        public boolean onEditorAction(TextView v, int actionId,
	                KeyEvent event) {
	            // Read as (event present and ENTER) or DONE; either jumps to the first match.
	            // Returning false leaves the default editor handling in place.
	            if(event!=null&& (event.getKeyCode()== KeyEvent.KEYCODE_ENTER)||(actionId==EditorInfo.IME_ACTION_DONE)){
	            	if (adapter.getPositionSearch().size() > 0) {
						listChat.setSelection(adapter.getPositionSearch().get(0));
					}
	            }
	            return false;
	        }
	    }); 
		
		item_more.setIcon(QPocketThemeElementsList.get(this).getIcon_ab_more());
		
		profile = menu.findItem(R.id.action_view);
		buzz = menu.findItem(R.id.action_buzz);
		// Profile and buzz are enabled only for a stored FRIEND; onEvent toggles them again when
		// the friendship changes.
		if(user != null && UserEntityManager.get(this).getUserById(user.getJid()).getRequest_type() == QeonDaoUtil.RequestType.FRIEND) {
			profile.setEnabled(true);
			buzz.setEnabled(true);
		} else {
			profile.setEnabled(false);
			buzz.setEnabled(false);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each action is handled, then the call still goes to the superclass, which may handle the
		// same id.
		switch (item.getItemId()) {
		case R.id.action_buzz:
			sendBuzz();
			break;
		case R.id.action_view:
			toProfile(jid);
			break;
		case R.id.action_delete:
			dialogDelete();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Confirming clears the history through MessageHelper, deletes the room and all its stored
	 * messages, then closes the screen.
	 */
	public void dialogDelete() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(context.getResources().getString(R.string.GlossPopupAlertDeleteChat))
				.setNegativeButton(context.getResources().getString(R.string.GlossPopupAlertNo),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(context.getResources().getString(R.string.GlossPopupAlertYes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MessageHelper.clearMessageHistory(jid);
						RoomEntityManager.get(getApplicationContext())
								.deleteById(jid);
						MessageEntityManager.get(getApplicationContext())
								.deleteAllMessageByRoomId(jid);
						finish();
					}
				});

		dialog.show();
	}

	/**
	 * The copy menu is offered only for text messages; other rows get no menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		MessageEntity item = (MessageEntity) adapter.getItem(info.position);
		if(item != null) {
			if(item.getMessage_type() == QeonDaoUtil.ContentType.text) {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.menu_chat, menu);
			}
		}
	}

	/**
	 * Copies the row recorded by onItemLongClick. Before Honeycomb the older text clipboard is
	 * used; later versions get a plain-text ClipData.
	 */
	@SuppressLint({ "ServiceCast", "NewApi" })
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Copy:
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(msg.getMessage_content());
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Qpocket",
						msg.getMessage_content());
				clipboard.setPrimaryClip(clip);
			}
			return true;

		default:
			return super.onContextItemSelected(item);
		}

	}

	/**
	 * Any focus change marks the room read; focus entering the editor also closes the emoji popup.
	 */
	@Override
	public void onFocusChange(View arg0, boolean arg1) {
		markAsRead();
		if (arg0 == content && arg1 && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onScroll(AbsListView s, int f, int vi, int ti) {
		firstVisibleItemList = f;
	}

	/**
	 * Reaching the top and stopping requests one more batch of history older than the oldest
	 * stored message.
	 */
	@Override
	public void onScrollStateChanged(AbsListView s, int scs) {
		if (scs == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& firstVisibleItemList == 0) {
			MessageEntity msg = MessageEntityManager.get(this)
					.getFirstMessageByRoomId(jid);
			if (msg != null && ownUser != null) {
				MessageHelper.getMessageHistoryBefore(ownUser.getJid(), jid,
						msg.getMessage_date() != null ? msg.getMessage_date()
								.getTime() : 0, messageNumber);
			}
		}
		
		markAsRead();
	}

	/**
	 * Handles photo, send, the editor and the new-message banner through one listener.
	 */
	@Override
	public void onClick(View v) {
		if (v == photo) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final ChatActivity activity = this;
			builder.setItems(
					new CharSequence[] {
							getResources().getString(R.string.GlossPopupTakePhoto),
							getResources().getString(R.string.GlossPopupGallery)
					},
					new DialogInterface.OnClickListener() {

						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The camera output file is named from the current time in
							// milliseconds and kept in tempUri, so the result handler can find it.
							if (which == 0) {
								// Open camera
								tempUri = Uri
										.fromFile(new File(
												FileExternalStorageUtil
														.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER),
												"Qpocket_"
														+ String.valueOf(System
																.currentTimeMillis())
														+ ".jpg"));
								((QeonChatActivity) activity)
										.toImageCamera(tempUri);
							} else {
								// pick from gallery
								((QeonChatActivity) activity)
										.toImageGallery();
							}
						}
					});
			builder.show();

		} else if (v == send) {

			// Only non-empty text is sent; sendMessage trims it again.
			if (content.getText().toString().length() > 0) {
				sendMessage();
			}

		} else if (v == content) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} else if(v == newMessage) {
			newMessage.setVisibility(LinearLayout.GONE);
			// New messages are read again on tap, so the jump goes to the current first unread
			// message.
			news = MessageEntityManager.get(this).getNewMessages(jid);
			if (news != null && news.size() > 0) {
				listChat.setSelection(items.indexOf(news.get(0)));		
			}
		}

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code leads to the preview or to an upload, and only when the stored contact
		// is still a FRIEND.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				tempUri = data.getData();
				if (user != null && UserEntityManager.get(this).getUserById(user.getJid()) != null
						&& UserEntityManager.get(this).getUserById(user.getJid()).getRequest_type() == QeonDaoUtil.RequestType.FRIEND) {
					toPreview(tempUri,  user.getQeonid());
				} else {
					Toast.makeText(this, "Sending Failed", Toast.LENGTH_LONG).show();		
				}
			}
		} else if (requestCode == 105) {
			if (resultCode == RESULT_OK) {
				tempUri = data.getData();
				// Only the read and write grant flags the result carries are kept, so the picked
				// URI stays readable.
				final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(tempUri, takeFlags);
				if (user != null && UserEntityManager.get(this).getUserById(user.getJid()) != null
						&& UserEntityManager.get(this).getUserById(user.getJid()).getRequest_type() == QeonDaoUtil.RequestType.FRIEND) {
					toPreview(tempUri,  user.getQeonid());
				} else {
					Toast.makeText(this, "Sending Failed", Toast.LENGTH_LONG).show();		
				}
			}
		} else if (requestCode == 102) {
			// This path ignores data and uses the tempUri set before launch; the media-scanner
			// broadcast adds the new file to the gallery.
			if (resultCode == RESULT_OK && tempUri != null) {
				Logr.d(tempUri.getPath());
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// this is your image's Uri
				mediaScanIntent.setData(tempUri);
				this.sendBroadcast(mediaScanIntent); 
				
				if (user != null && UserEntityManager.get(this).getUserById(user.getJid()) != null
						&& UserEntityManager.get(this).getUserById(user.getJid()).getRequest_type() == QeonDaoUtil.RequestType.FRIEND) {
					toPreview(tempUri,  user.getQeonid());
				} else {
					Toast.makeText(this, "Sending Failed", Toast.LENGTH_LONG).show();		
				}
			}
		} else if (requestCode == 103) {
			if (resultCode == RESULT_OK) {
				if (user != null && UserEntityManager.get(this).getUserById(user.getJid()) != null
						&& UserEntityManager.get(this).getUserById(user.getJid()).getRequest_type() == QeonDaoUtil.RequestType.FRIEND) {
					File f = (File) data.getSerializableExtra("file");
					// The new Message's packet ID keys the placeholder below, and the upload
					// thread later passes the same Message to sendPicture.
					final Message msg = new Message();
					msg.setType(Message.Type.chat);
					msg.setContentType(Message.ContentType.picture);
					msg.setTimeStamp(Calendar.getInstance().getTimeInMillis());
					
					// data for upload picture
					Object[] d = { f, jid, msg };
					
					// Adding temporary message in database after insert picture
					final MessageEntity sendModel = new MessageEntity(msg.getPacketID());
					sendModel.setFrom_user(ownUser.getJid());
					sendModel.setTo_user(jid);
					sendModel.setMessage_content("Sent a Image");
					sendModel.setMessage_date(new Date(msg.getTimeStamp()));
					sendModel.setRoom_id(jid);
					sendModel.setMessage_type(QeonDaoUtil.ContentType.picture);
					sendModel.setStatus(QeonDaoUtil.MessageState.SENDING);
					sendModel.setUrl_media(null);
					sendModel.setThumbnail(null);
					sendModel.setLocalpath_media(f.getPath());
					sendModel.setLocal_time(new Date());
					MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(sendModel);
					final File file = f;
					
					// upload the picture in the background
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							HttpClient httpClient = new DefaultHttpClient();
							try {
								HttpPost httpPost = new HttpPost(QeonUtils.host("https://media-upload.example/users/picture"));
								
								ContentBody filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
								// On API 19 and later, the upload first tries to find the image
								// through MediaStore by document id. Any failure in that lookup
								// leaves the first compression result in place.
								if (Build.VERSION.SDK_INT >= 19) {
									try {
									    String wholeID = DocumentsContract.getDocumentId(Uri.fromFile(file));
									    // Split at colon, use second item in the array
									    String id = wholeID.split(":")[1];

									    String[] column = { MediaStore.Images.Media.DATA };     
									
									    // where id is equal to             
									    String sel = MediaStore.Images.Media._ID + "=?";

									    Cursor cursor = getContentResolver().
									                              query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
									                              column, sel, new String[]{ id }, null);
									    String filePath = "";

									    int columnIndex = cursor.getColumnIndex(column[0]);

									    if (cursor.moveToFirst()) {
									       filePath = cursor.getString(columnIndex);
									    }

									    cursor.close();
									    
									    filePhoto = Utils.compressImageBeforeUpload(filePath, file.getName());
									    // If compressing the MediaStore path returns null, the
									    // original file is compressed instead.
									    if (filePhoto == null) {
									    	filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
									    }
								    } catch (Exception ex) {
								    	
								    }
								} else {							    
									filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
								}
								
								MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
								// The media part is added only when compression produced a body;
								// the key, target id and room JID are sent in every case.
								if (filePhoto != null) {
									reqEntity.addPart("media", filePhoto);
								}
								reqEntity.addPart("relog_key", new StringBody(QeonChatApplication.getLoggedInUser().getRelogKey()));
								reqEntity.addPart("target_id", new StringBody("2"));
								reqEntity.addPart("roomjid", new StringBody(jid));
								httpPost.setEntity(reqEntity);
								
								Logr.v("NF", "start 1");
								HttpResponse response = httpClient
										.execute(httpPost);
								Logr.v("NF", "start 2 " + response.getStatusLine().getStatusCode());
								// Both the HTTP status and the JSON code must be 200 before
								// sendPicture runs. Other codes and exceptions mark the
								// placeholder FAILED; a 200 with no body leaves it as SENDING.
								if (response.getStatusLine().getStatusCode() == 200) {
									HttpEntity resEntity = response
											.getEntity();
									if (resEntity != null) {
										String responseStr = EntityUtils
												.toString(resEntity).trim();
										Logr.d(responseStr);
										Logr.v("NF", "start 3");
										JSONObject object = new JSONObject(
												responseStr);
										if (object.getInt("code") == 200) {
											JSONObject jsonData = object
													.getJSONObject("data");
											HashMap<String, Object> hash = new HashMap<String, Object>();
											hash.put(
													"url",
													jsonData.getString("url_original"));
											hash.put(
													"url_thumb",
													jsonData.getString("url_thumb"));
											sendPicture(msg, jsonData.getString("url_original")
													,   jsonData.getString("url_thumb"));

										} else {
											Logr.v("Message", "Failed");
											// Full send picture failed
											sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
											MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(sendModel);
											Logr.d("Error when send picture");
										}
									}

								} else {
									Logr.v("Message", "Failed");
									// Full send picture failed
									sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
									MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(sendModel);
									Logr.d("Error when send picture");
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								Logr.d(e.getMessage());
								sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
								MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(sendModel);
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								Logr.d(e.getMessage());
								sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
								MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(sendModel);
							} catch (IOException e) {
								e.printStackTrace();
								Logr.d(e.getMessage());
								sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
								MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(sendModel);
							} catch (JSONException e) {
								e.printStackTrace();
								sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
								MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(sendModel);
							} finally {
								// Shuts down this request's client whether the upload succeeds or
								// fails.
								httpClient.getConnectionManager().shutdown();
							}
						}
					});
					thread.start();
					// Posted so the jump to the last row happens after the list has laid out the
					// placeholder.
					listChat.post(new Runnable() {
						
						@Override
						public void run() {
							listChat.setSelection(listChat.getCount() - 1);				
						}
					});
				} else {
					Toast.makeText(this, "Sending Failed", Toast.LENGTH_LONG).show();		
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
		// Returning false lets the long press go on to open the context menu, which then acts on
		// the message stored here.
		msg = (MessageEntity) arg0.getItemAtPosition(arg2);
		
		return false;
	}

	public Chat getChat() {
		return chat;
	}

	public void setChat(Chat chat) {
		this.chat = chat;
	}

	private Chat chat;

	/**
	 * Stores the message as SENDING under its packet ID, so later state events find it. It then
	 * either sends and saves it, or saves it as FAILED when there is no chat, connection or
	 * network.
	 */
	private void sendMessage() {
		CharSequence message = content.getText();
		MessageEntity sendModel = null;
		if(QeonChatActivity.getConnection() != null && getChat() == null) {
			setChat(ChatManager.getInstanceFor(QeonChatActivity.getConnection()).createChat(jid, null));
		}
		Logr.d("zxc", "Send : " + (getChat() != null));
		if (message != null && message.toString().trim().length() > 0) {

			try {
				EmojiLibrary.get(this);
				EmojiLibrary.getTextWithSmiley(
						message.toString(), this);
				Message msg = new Message();
				msg.setBody(message.toString());
	
				// Save message to database
				sendModel = new MessageEntity(msg.getPacketID());
				Logr.v("user :", ownUser.getJid() + " send message");
				sendModel.setFrom_user(ownUser.getJid());
				sendModel.setTo_user(jid);
				sendModel.setMessage_content(message.toString());
				sendModel.setRoom_id(jid);
				sendModel
						.setMessage_type(QeonDaoUtil.ContentType.text);
				sendModel.setStatus(QeonDaoUtil.MessageState.SENDING);
				sendModel.setLocal_time(new Date());
	
				// The editor is cleared before sending; this runs onTextChanged, which brings the
				// photo button back.
				content.setText("");
	
				// Save room to database
				RoomEntity room = new RoomEntity();
				room.setRoom_id(jid);
				room.setRoom_title(UserEntityManager.get(this).getUserById(jid) != null ? UserEntityManager
						.get(this).getUserById(jid).getQeonid() : user.getQeonid());
				room.setRoom_type(QeonDaoUtil.RoomType.CHAT);
				if (getChat() != null && QeonChatApplication.getConnection() != null && QeonUtils.isNetworkConnected(this)) {
					getChat().sendMessage(msg);
					MessageEntityManager.get(this).insertOrReplaceMessage(
							sendModel); 
					RoomEntityManager.get(this).insertOrReplaceRoom(room);
				} else {
					sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
					MessageEntityManager.get(this).insertOrReplaceMessage(
							sendModel);
					RoomEntityManager.get(this).insertOrReplaceRoom(room);
				}
			} catch (SmackException.NotConnectedException e) {
				Logr.e("ChatActivity.onEditorAction", e.getMessage());
				if (sendModel != null) {
					sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
					MessageEntityManager.get(this).insertOrReplaceMessage(sendModel);
				}
			}
		}
		// Runs even when nothing was sent, so the list moves to the last row in both cases.
		listChat.post(new Runnable() {
			
			@Override
			public void run() {
				listChat.setSelection(listChat.getCount() - 1);				
			}
		});
	}

	/**
	 * Same flow as sendMessage, but the Message comes from MessageHelper and the entity is keyed
	 * by its stanza id and carries the stamp id.
	 */
	private void sendStamp(StampEntity stamp) {
		MessageEntity sendModel = null;
		if(QeonChatActivity.getConnection() != null && getChat() == null) {
			setChat(ChatManager.getInstanceFor(QeonChatActivity.getConnection()).createChat(jid, null));
		}
		Logr.d("zxc", "Send : " + (getChat() != null));
		if (stamp != null) {
			try {
				Message msg = MessageHelper.createStampMessage(stamp, Message.Type.chat);
				msg.setTo(jid);
				msg.setFrom(ownUser.getJid());
	
				// Save message to database
				sendModel = new MessageEntity(msg.getStanzaId());
				sendModel.setFrom_user(ownUser.getJid());
				sendModel.setTo_user(jid);
				sendModel.setMessage_content(context.getResources().getString(R.string.GlossChatListSentStamp));
				sendModel.setRoom_id(jid);
				sendModel
						.setMessage_type(QeonDaoUtil.ContentType.stamp);
				sendModel.setStatus(QeonDaoUtil.MessageState.SENDING);
				sendModel.setStamp_id(stamp.getStamp_id());
				sendModel.setLocal_time(new Date());
	
				// Save room to database
				RoomEntity room = new RoomEntity();
				room.setRoom_id(jid);
				room.setRoom_title(UserEntityManager.get(this).getUserById(jid) != null ? UserEntityManager
						.get(this).getUserById(jid).getQeonid() : user.getQeonid());
				room.setRoom_type(QeonDaoUtil.RoomType.CHAT);
				if (getChat() != null && QeonChatApplication.getConnection() != null && QeonUtils.isNetworkConnected(this)) {
					getChat().sendMessage(msg);
					MessageEntityManager.get(this).insertOrReplaceMessage(
							sendModel);
					RoomEntityManager.get(this).insertOrReplaceRoom(room);
				} else {
					sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
					MessageEntityManager.get(this).insertOrReplaceMessage(
							sendModel);
					RoomEntityManager.get(this).insertOrReplaceRoom(room);
				}
			} catch (SmackException.NotConnectedException e) {
				Logr.e("ChatActivity.onEditorAction", e.getMessage());
				if (sendModel != null) {
					sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
					MessageEntityManager.get(this).insertOrReplaceMessage(sendModel);
				}
			}
		}
		listChat.post(new Runnable() {
			
			@Override
			public void run() {
				listChat.setSelection(listChat.getCount() - 1);				
			}
		});
	}
	
	/**
	 * Sends a fixed "BUZZ!" text with an attention extension, flagged as buzz in the database.
	 * Nothing is sent while timeBuzz is above 0.
	 */
	private void sendBuzz() {
		CharSequence message = (CharSequence) "BUZZ!";
		MessageEntity sendModel = null;
		if(QeonChatActivity.getConnection() != null && getChat() == null) {
			setChat(ChatManager.getInstanceFor(QeonChatActivity.getConnection()).createChat(jid, null));
		}
		Logr.d("zxc", "Send : " + (getChat() != null));
		if (message != null && message.toString().trim().length() > 0 && timeBuzz == 0) {
			try {
				Message msg = new Message();
				msg.addExtension(new AttentionExtension());
				msg.setBody(message.toString());
	
				// Save message to database
				sendModel = new MessageEntity(msg.getPacketID());
				sendModel.setFrom_user(ownUser.getJid());
				sendModel.setTo_user(jid);
				sendModel.setMessage_content(message.toString());
				sendModel.setRoom_id(jid);
				sendModel.setBuzz(true);
				sendModel
						.setMessage_type(
								QeonDaoUtil.ContentType.text);
				sendModel.setStatus(QeonDaoUtil.MessageState.SENDING);
				sendModel.setLocal_time(new Date());
	
				content.setText("");
	
				// Save room to database
				RoomEntity room = new RoomEntity();
				room.setRoom_id(jid);
				room.setRoom_title(UserEntityManager.get(this).getUserById(jid) != null ? UserEntityManager
						.get(this).getUserById(jid).getQeonid() : user.getQeonid());
				room.setRoom_type(QeonDaoUtil.RoomType.CHAT);
				if (getChat() != null && QeonChatApplication.getConnection() != null && QeonUtils.isNetworkConnected(this)) {
					getChat().sendMessage(msg); 
					MessageEntityManager.get(this).insertOrReplaceMessage(
							sendModel); 
					RoomEntityManager.get(this).insertOrReplaceRoom(room);
				} else {
					sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
					MessageEntityManager.get(this).insertOrReplaceMessage(
							sendModel);
					RoomEntityManager.get(this).insertOrReplaceRoom(room);
				}
				// Starts a 15-second cooldown, counted down once per second by buzzThread's
				// worker.
				timeBuzz = 15;
				// buzzThread is only posted as a Runnable and never started, so its state stays
				// NEW and each post runs its run() on the main looper, starting a fresh countdown
				// worker.
				if (buzzThread.getState() == Thread.State.TERMINATED || buzzThread.getState() == Thread.State.NEW) {
					handler.post(buzzThread);
				}
			} catch (SmackException.NotConnectedException e) {
				Logr.e("ChatActivity.onEditorAction", e.getMessage());
				if (sendModel != null) {
					sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
					MessageEntityManager.get(this).insertOrReplaceMessage(sendModel);
				}
			}
		}
		listChat.post(new Runnable() {
			
			@Override
			public void run() {
				listChat.setSelection(listChat.getCount() - 1);				
			}
		});
	}

	/**
	 * Uploads one file and returns url, url_thumb and the original message in a map, or null.
	 * onPostExecute hands a non-null result to sendPicture on the main thread.
	 */
	public class FileUploaders extends AsyncTask<Object, String, HashMap<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			if (result != null) {
				Logr.v("NF", "start 4");
				Message message = (Message) result.get("message");
					if (result != null) {
						Logr.v("NF", "start 5");
						sendPicture(message, (String) result.get("url")
								,   (String) result.get("url_thumb"));
						Logr.v("NF", "start 6");
					} else {
						MessageEntity m = MessageEntityManager.get(getApplicationContext()).getMessageByMessageId(message.getPacketID());
						Logr.v("Message", "Failed on FileUploaders");
						// Full send picture failed
						m.setStatus(QeonDaoUtil.MessageState.FAILED);
						MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(m);
						Logr.d("Error when send picture");
					}
			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... param) {
			// Expects exactly {File, jid, Message}, the same order as the array built for a
			// picture upload; any other count returns null.
			if (param.length == 3) {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					Logr.v("NF", "start 1");
					File file = (File) param[0];
					String jid = (String) param[1];
					Message message = (Message) param[2];
					HttpPost httpPost = new HttpPost(QeonUtils.host("https://media-upload.example/users/picture"));
					
					// Sends the raw file tagged image/jpg, without the compression the
					// picture-result path applies.
					FileBody filePhoto = new FileBody(file, "image/jpg");
					
					MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					if (filePhoto != null) {
						reqEntity.addPart("media", filePhoto);
					}
					reqEntity.addPart("relog_key", new StringBody(QeonChatApplication.getLoggedInUser().getRelogKey()));
					reqEntity.addPart("target_id", new StringBody("2"));
					reqEntity.addPart("roomjid", new StringBody(jid));
					httpPost.setEntity(reqEntity);
					
					HttpResponse response = httpClient
							.execute(httpPost);
					Logr.v("NF", "start 2");
					HttpEntity resEntity = response
							.getEntity();
					if (resEntity != null) {
						String responseStr = EntityUtils
								.toString(resEntity).trim();
						Logr.d(responseStr);
						Logr.v("NF", "start 3");
						JSONObject object = new JSONObject(
								responseStr);
						// Only a JSON code of 200 yields a result; any other code, a missing body
						// or an exception returns null.
						if (object.getInt("code") == 200) {
							JSONObject jsonData = object
									.getJSONObject("data");
							HashMap<String, Object> hash = new HashMap<String, Object>();
							hash.put(
									"url",
									jsonData.getString("url_original"));
							hash.put(
									"url_thumb",
									jsonData.getString("url_thumb"));
							hash.put("message", message);
							return hash;
						} else {
							return null;
						}
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Logr.d(e.getMessage());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					Logr.d(e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Logr.d(e.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
			return null;
		}

	}

	/**
	 * When posted, run() executes on the main thread and starts a worker, so the sleeping happens
	 * off the UI thread. The worker waits until timeTyping reaches 3, clears the flag and sends
	 * paused on the current chat.
	 */
	private Thread pauseComposeThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Every keystroke resets timeTyping to 0, so the loop keeps sleeping as
						// long as typing continues.
						while (timeTyping < 3) {
								Thread.sleep(3000);
								timeTyping++;
							} 
						composeWorkerActive = false;
						QeonChatApplication.getChatStateManager().setCurrentState(ChatState.paused, getChat());
					} catch (InterruptedException e) {
						Logr.e("ChatActivity.pauseComposeThread",
								e.getMessage());
					} catch (SmackException.NotConnectedException e) {
						Logr.e("ChatActivity.pauseComposeThread",
								e.getMessage());
					}
				}
			});
			thread.start();
		}
	});

	/**
	 * Same timing as pauseComposedThread's counterpart: it waits until timeTyped reaches 3 without
	 * a new composing notice, then rebuilds the subtitle on the UI thread.
	 */
	private Thread pauseComposedThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (timeTyped < 3) {
							Thread.sleep(3000);
							timeTyped++;
						}
						composedWorkerActive = false;
						ChatActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Any exception while rebuilding the subtitle is caught, so a
								// missing user or presence only leaves the typing text in place.
								try {
									typing.setText(user.getPresence() == Presence.Mode.available ? context
											.getResources().getString(R.string.GlossPresenceOnline)
											: QeonUtils.getArchiveTextFromCalendarForLastSeen(getApplicationContext(), user.getLast_seen()));
									typing.setText(user.getStatus() != null
											&& !user.getStatus().equals("") ? user.getStatus()
											: typing.getText());
	
									if (user.getPresence() != null
											&& user.get__presence() == Presence.Mode.available.ordinal()) {
										if (user.getStatus() != null
												&& !user.getStatus().equals("")) {
											UserGameEntity cg = GameEntityManager.get(getApplicationContext()).getGameByGameId(user.getStatus());
											if (cg != null) {
												typing.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.GlossFriendListNowPlaying), cg.getGame_name())));
											} else {
												typing.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.GlossFriendListNowPlaying), "Game")));
											}
										} else if (user.getPublic_status() != null && !user.getPublic_status().equalsIgnoreCase("")) {
											typing.setText(user.getPublic_status());
										} else {
											typing.setText(typing.getText());
										}
									} else {
										if (user.getStatus() != null
												&& !user.getStatus().equals("")) {
											UserGameEntity cg = GameEntityManager.get(getApplicationContext()).getGameByGameId(user.getStatus());
											if (cg != null) {
												typing.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.GlossFriendListNowPlaying), cg.getGame_name())));
											} else {
												typing.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.GlossFriendListNowPlaying), "Game")));
											}
										} else if (user.getPublic_status() != null && !user.getPublic_status().equalsIgnoreCase("")) {
											typing.setText(user.getPublic_status());
										} else {
											typing.setText(typing.getText());
										}
									}	
									typing.setTypeface(regular, Typeface.NORMAL);
								} catch (Exception e) {
								}
							} 
						});
					} catch (InterruptedException e) {
						Logr.e("ChatActivity.pauseComposedThread",
								e.getMessage());
					}
				}
			});
			thread.start();
		}
	});

	/**
	 * Its worker decrements timeBuzz once per second until it reaches 0, which reopens sendBuzz.
	 */
	private Thread buzzThread = new Thread(new Runnable() {

		@Override
		public void run() {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (timeBuzz > 0) {
						try {  
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						timeBuzz--;
					}
				}
			});
			thread.start();
		}
	});

	/**
	 * When posted, starts a worker that writes every entity in news back to the database.
	 */
	private Thread readThread = new Thread(new Runnable() {

		@Override
		public void run() {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					
					for (MessageEntity msg : news) {
						MessageEntityManager.get(getApplicationContext())
								.insertOrReplaceMessage(msg);
					}
				}
			});
			thread.start();
		}
	});
	
	/**
	 * Reports the screen start to analytics and logs the screen name through the inherited
	 * tracking call; onStop reports the stop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		Appsflyer("ChatActivity");
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
}
