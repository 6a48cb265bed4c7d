/*
 * Runs the screen for one group chat room: it loads the room's stored messages into a list, keeps
 * that list in step with database changes announced over EventBus, and sends text, stamps and
 * pictures to the room through a Smack MultiUserChat. onCreate reads the room jid from the intent,
 * joins the room in the background when online, requests history pages, and builds the action bar,
 * list, emoji popup and input footer before it registers for events. The sending methods only
 * write MessageEntity rows with a status of SENDING, SENT or FAILED and scroll the list; the
 * onEvent handler rereads the room's rows to redraw it. Pictures are uploaded over HTTP on a
 * worker thread, and only the returned URLs are posted to the room. Shared fields such as items,
 * news, popupWindow and keyboardHeight tie the listeners together, so the setup order in onCreate
 * matters.
 */
package com.valrabex.chat.alpha.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.manager.PendingTaskJoinManager;
import com.valrabex.chat.alpha.adapter.EmoticonsGridAdapter;
import com.valrabex.chat.alpha.adapter.EmoticonsPagerAdapter;
import com.valrabex.chat.alpha.adapter.ListNewGroupChatAdapter;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.GroupChatEntity;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.ParticipantGroupEntity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.RoomEntity;
import com.valrabex.chat.alpha.daogenerator.StampEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.GroupChatEntityManager;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.daomanager.ParticipantGroupEntityManager;
import com.valrabex.chat.alpha.daomanager.RoomEntityManager;
import com.valrabex.chat.alpha.daomanager.StampCategoryEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.MessageHelper;
import com.valrabex.chat.alpha.helper.MultichatHelper;
import com.valrabex.chat.alpha.model.Emoji;
import com.valrabex.chat.alpha.model.EmojiLibrary;
import com.valrabex.chat.alpha.model.MessageHistory;
import com.valrabex.chat.alpha.util.FileExternalStorageUtil;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;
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
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONException;
import org.json.JSONObject;

public class MUCRoomActivity extends QeonChatActivity implements EmoticonsGridAdapter.KeyClickListener  ,
TextWatcher , View.OnFocusChangeListener ,
AbsListView.OnScrollListener , View.OnClickListener
,  AdapterView.OnItemLongClickListener {

	int timeBuzz = 0;
	MultiUserChat muc;
	Vibrator vb;
	final Handler handler = new Handler();
	/**
	 * Index into adapter.getPositionSearch() of the search match the next or previous control
	 * works from; it is reset to 0 when the menu is built and on each change of the search text.
	 */
	int searchPos;
	ActionBar act;
	EditText etSearchView;;
	/**
	 * Profile of the signed-in user, read in onCreate; its jid and qeonid mark own rows, fill the
	 * sender of outgoing messages and give the join nickname.
	 */
	UserEntity ownUser;
	/**
	 * Formats a sent row's time as 24-hour hours and minutes, for example 14:05.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
			Locale.getDefault());
	TextView title, typing;
	ImageView online;
	Context context;
	RobotoEditText content;
	ListView listChat;
	LinearLayout newMessage;
	TextView notifcount;
	ImageView send, photo, emoji;
	View vSearch;
	View popUpView;
	LinearLayout emoticonsCover;
	LinearLayout parentLayout;
	PopupWindow popupWindow;

	/**
	 * Uri of the image being picked or taken; it is saved in onSaveInstanceState so a recreated
	 * activity can still use it in onActivityResult.
	 */
	Uri tempUri;
	/**
	 * First visible list position, written by onScroll and read by onScrollStateChanged to tell
	 * when the list rests at the top.
	 */
	int firstVisibleItemList;

	Typeface regular;
	/**
	 * The room's rows as last read from MessageEntityManager; the adapter is given the same list,
	 * and each reread replaces it and calls adapter.setItem.
	 */
	ArrayList<MessageEntity> items;
	/**
	 * Rows the database reports as new for this room; the first entry is where the jump-to-new
	 * logic and the banner click take the list.
	 */
	ArrayList<MessageEntity> news;
	GroupChatEntity group;
	ListNewGroupChatAdapter adapter;
	ArrayList<Spanned> chats;
	/**
	 * Row chosen by the last long press, stored by onItemLongClick and read by the Copy context
	 * action.
	 */
	MessageEntity msg;
	/**
	 * Set by the layout listener when the visible frame ends more than 100 px above the bottom of
	 * the root view.
	 */
	boolean isKeyBoardVisible;
	/**
	 * Height gap seen on the previous layout pass; a fall of more than 50 px from it closes the
	 * emoji popup.
	 */
	int previousHeightDiffrence = 0;
	/**
	 * Height given to the emoji popup and to the cover under the list; only values above 100 px
	 * are ever stored.
	 */
	int keyboardHeight;
	/**
	 * History page size: 10 for the NORMAL or FAST connection speed and 5 for any other.
	 */
	int messageNumber;

	/**
	 * Pages for the emoji pager, in order: one Emoji entry first, then every stamp category.
	 */
	ArrayList<Object> listEmoji;
	MenuItem mute, menuItemSearch;
	String group_name, group_jid;
	int timeTyping, timeTyped;

	MenuItem searchItem;

	@Override
	public void onDestroy() {
		// The popup is dismissed so its window does not outlive the activity, and the EventBus
		// registration from onCreate is removed so events stop reaching this instance.
		super.onDestroy();
		this.popupWindow.dismiss();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		SharedPreferences sp = getSharedPreferences("com.chat.hive.pref",
				MODE_PRIVATE);
		// Blanks the shared pref sf_active_room while the screen is not in front; onResume and
		// onCreate write the room jid back under the same key.
		sp.edit().putString("sf_active_room", "").commit();
		super.onPause();
	}

	@Override
	protected void onResume() {
		SharedPreferences sp = getSharedPreferences("com.chat.hive.pref",
				MODE_PRIVATE);
		sp.edit().putString("sf_active_room", group_jid).commit();
		super.onResume();
	}

	/**
	 * EventBus calls onEvent on the thread that posted the event, so every view change below is
	 * wrapped in runOnUiThread. Three kinds are handled: a String is shown as a snackbar, a
	 * MessageHistory refreshes the list after history arrives, and a MessageEntity either updates
	 * one visible row or reloads the whole list.
	 */
	public void onEvent(Object ev) {
		if (ev instanceof String) {
			final String status = (String) ev;

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					QeonUtils.showSnackbar(status, MUCRoomActivity.this, true);
				}
			});

		}
		// History rows for other rooms are ignored; for this room the full row list and the new
		// rows are read here, off the UI thread.
		if (ev instanceof MessageHistory) {
			MessageHistory mh = (MessageHistory) ev;
			final MessageEntity msg = mh.getMessage();

			final Boolean isHistory = mh.getIsHistory();

			// Captured before the refresh so the position can be moved relative to where the user
			// was when the history page arrived.
			final int firstChat = listChat.getFirstVisiblePosition();
			// Room ids are compared exactly here, while the MessageEntity branch below ignores
			// case.
			if (msg.getRoom_id() != null && msg.getRoom_id().equals(group_jid)) {
				final ArrayList<MessageEntity> tmp = MessageEntityManager
						.get(this).getAllMessagesInRoomId(group_jid);
				final ArrayList<MessageEntity> newMsg = MessageEntityManager
						.get(this).getNewMessages(group_jid);

				this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						// After a history page the transcript mode is turned off so the list does
						// not jump to the bottom, and the selection moves eleven rows below the
						// old first visible row.
						if (isHistory) {
							listChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
							listChat.setSelection(firstChat + 11);

						}
					}
				});

				// The banner follows the new-row count; for example three new rows, with the last
				// row off screen and a live event, show the plural banner text for 3, while a
				// history event hides the banner.
				if (newMsg.size() > 0) {
					this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							for (MessageEntity msg : newMsg) {
								if (msg.getStatus() != null) {
									String msgState;
									msgState = String.valueOf(msg.getStatus());

									if ((msgState != null && !msgState
											.equals(QeonDaoUtil.MessageState.DELIVERED))
											|| (msgState != null && !msgState
													.equals(QeonDaoUtil.MessageState.READ))) {
										// The banner shows only when the last visible position is
										// not the last row, that is, when the user has scrolled
										// up.
										if (listChat
												.getLastVisiblePosition() != tmp
												.size() - 1) {
											if (!isHistory) {
												newMessage
														.setVisibility(LinearLayout.VISIBLE);
												notifcount
														.setText(getResources()
																.getQuantityString(
																		R.plurals.GlossChatRoomBanner,
																		newMsg.size(),
																		newMsg.size()));
											} else {
												newMessage
														.setVisibility(LinearLayout.GONE);
											}
										}
									} else {
										newMessage
												.setVisibility(LinearLayout.GONE);
									}
								}
							}
						}
					});
				}
			}
		}

		// A stored or changed message. The room's row count is compared with items to tell two
		// cases apart: an equal count is taken as a status change of a row already shown, any
		// other count as an added or removed row.
		if (ev instanceof MessageEntity) {
			final MessageEntity msg = (MessageEntity) ev;
			if (msg.getRoom_id() != null
					&& msg.getRoom_id().equalsIgnoreCase(group_jid)) {
				final ArrayList<MessageEntity> tmp = MessageEntityManager.get(
						this).getAllMessagesInRoomId(group_jid);
				if (tmp.size() == items.size()) {
					// items is replaced on the event thread before the UI runnable runs, so the
					// setItem call inside it receives this new list.
					this.items = tmp;
					this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
							adapter.setItem(items);
							// Only visible rows have views, so the scan runs from the first to the
							// last visible position; the child index is position minus start, so
							// with start 20 a match at position 23 is child 3.
							int start = listChat.getFirstVisiblePosition();
							for (int i = start, j = listChat
									.getLastVisiblePosition(); i <= j; i++)
								if (adapter.getItem(i) != null)
									if (((MessageEntity) adapter.getItem(i))
											.getMessage_id().equals(
													msg.getMessage_id())) {
										View view = listChat.getChildAt(i
												- start);

										// findViewById gives null when a row's layout lacks the
										// own-row ids, so these views can be null for incoming
										// rows.
										ImageView error = (ImageView) view
												.findViewById(R.id.selferror);
										LinearLayout layout = (LinearLayout) view
												.findViewById(R.id.selflayout);
										TextView time = (TextView) view
												.findViewById(R.id.selftxtTime);

										ProgressBar loading = (ProgressBar) view
												.findViewById(R.id.selfloading);

										// A row counts as the user's own when its sender equals
										// the own qeonid or the own jid, ignoring case.
										boolean isSelf = false;
										if ((msg.getFrom_user()
												.equalsIgnoreCase(ownUser
														.getQeonid()))
												|| (msg.getFrom_user()
														.equalsIgnoreCase(ownUser
																.getJid())))
											isSelf = true;

										if (isSelf) {

											// For own rows the status sets the spinner and error
											// icon; SENT also writes the row's time and, for
											// pictures, rebinds the row through getView with its
											// existing view.
											if (msg.getStatus() == QeonDaoUtil.MessageState.SENT) {

												if (loading != null) {
													loading.setVisibility(View.GONE);
												}

												if (error != null) {
													error.setVisibility(View.GONE);
												}
												if (msg.getMessage_type() == QeonDaoUtil.ContentType.picture) {
													adapter.getView(i, view,
															listChat);
												}

												if (((MessageEntity) adapter.getItem(i))
														.getMessage_date() != null) {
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

											} else if (msg.getStatus() == QeonDaoUtil.MessageState.READ) {
												if (error != null) {
													error.setVisibility(View.GONE);
												}
												loading.setVisibility(View.GONE);
											} else if (msg.getStatus() == QeonDaoUtil.MessageState.FAILED) {
												// A failed row is rebound through the adapter's
												// getView so it takes the look the adapter gives
												// failed rows.
												adapter.getView(i, view,
														listChat);
											} else if (msg.getStatus() == QeonDaoUtil.MessageState.SENDING
													&& msg.getMessage_type() == QeonDaoUtil.ContentType.picture) {
												if (loading != null) {
													loading.setVisibility(View.VISIBLE);
												}
												if (error != null) {
													error.setVisibility(View.GONE);
												}
											}

											// Redraws every row after the direct view changes
											// above.
											adapter.notifyDataSetChanged();

										} else {

											// For rows from others: NEW rows get the highlighted
											// incoming background, text and picture rows that are
											// not buzz get the plain incoming one, and other types
											// get no background.
											if (msg.getStatus() == QeonDaoUtil.MessageState.NEW) {
												if (layout != null)
													layout.setBackgroundDrawable(getResources()
															.getDrawable(
																	R.drawable.bg_incoming_new));
											} else {
												if (msg.getMessage_type() == QeonDaoUtil.ContentType.text
														|| msg.getMessage_type() == QeonDaoUtil.ContentType.picture) {
													if (msg.getBuzz() == null
															|| !msg.getBuzz()) {
														layout.setBackgroundDrawable(getResources()
																.getDrawable(
																		R.drawable.bg_incoming));
													}
												} else {
													layout.setBackgroundDrawable(null);
												}

											}
										}
										// Only the first visible row with a matching message id is
										// updated.
										break;
									}

						}
					});
				}

				else {
					// Count changed: the list is replaced and redrawn; shown pins the list handed
					// to the adapter even if items is reassigned again before the runnable runs.
					this.items = tmp;
					final ArrayList<MessageEntity> shown = items;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter.setItem(shown);
							adapter.notifyDataSetChanged();
						}
					});

					news = MessageEntityManager.get(this).getNewMessages(
							group_jid);

					// Read before posting, so the check below works with the first visible row as
					// it was when the event arrived.
					final int start = listChat.getFirstVisiblePosition();
					// The pattern waits 0 ms, vibrates 500 ms, pauses 200 ms and vibrates 300 ms,
					// and -1 means no repeat; only buzz rows not sent from the own jid vibrate.
					if (msg.getBuzz() != null && msg.getBuzz()
							&& !msg.getFrom_user().equals(ownUser.getJid())) {
						long[] pattern = { 0, 500, 200, 300 };

						vb.vibrate(pattern, -1);
					}

					// news is refreshed on this thread just above and read again inside the
					// runnable.
					if (news.size() > 0) {
						this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// If the row just below the first visible one is the first new
								// row, transcript mode is turned off so later arrivals do not pull
								// the list down, and the list is shifted by the top offset of its
								// second child.
								if (adapter.getItem(start + 1) != null
										&& news.size() > 0
										&& adapter.getItem(start + 1).equals(
												news.get(0))) {
									if (listChat.getTranscriptMode() != ListView.TRANSCRIPT_MODE_DISABLED) {

										View v = listChat.getChildAt(1);
										int top = (v == null) ? 0 : v.getTop();
										listChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
										listChat.scrollBy(0, top);
									}
								}
							}
						});

					} else if (news.size() == 0) {
						this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								newMessage.setVisibility(LinearLayout.GONE);
								listChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

							}
						});

					}
					// A last redraw queued after the runnables above.
					this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
			}

		}
	}

	/**
	 * Builds the screen in a fixed order: saved state and data first, then the room join and
	 * history requests, then the action bar, list, emoji popup and footer, and last the EventBus
	 * registration. The intent must carry the extras group_id and group_name, and the room's
	 * GroupChatEntity is expected to exist, since its image and name are read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// Restores the Uri saved by onSaveInstanceState, so a picture result arriving after
		// recreation can still be sent.
		if (savedInstanceState != null) {
			tempUri = savedInstanceState.getParcelable("tempUri");
		}
		this.context = this;


		ownUser = UserEntityManager.get(this).getOwnerProfile();


		BackgroundView bgView = (BackgroundView) findViewById(R.id.backgroundView);
		bgView.setImageDrawable(QPocketThemeElementsList.get(this)
				.getBackground_chat());

		Bundle b = getIntent().getExtras();
		// group_id carries the room jid, which is the key for every table lookup, the join and the
		// history requests below.
		group_jid = b.getString("group_id");



		group_name = b.getString("group_name");
		group = GroupChatEntityManager.get(getApplicationContext())
				.getGroupByRoomId(group_jid);

		// With a live connection and network, the room's MultiUserChat is fetched and, if not yet
		// joined, joined by a background task.
		if (QeonChatApplication.getConnection() != null
				&& QeonUtils.isNetworkConnected(this)) {
			if (group_jid != null) {
				MultiUserChatManager manager = MultiUserChatManager
						.getInstanceFor(getConnection());
				setMuc(manager.getMultiUserChat(group_jid));
				if (getMuc() != null) {
					if (!getMuc().isJoined()) {
						// doJoin finishes at some point after onCreate returns, so a send made
						// before then finds the room unjoined and stores its row as FAILED.
						new doJoin().execute();

					}
				}
			}
		} else if (QeonChatApplication.getConnection() != null && group_jid != null) {
			// offline: the join waits in the pending queue until PendingTaskService runs after
			// the next login
			setMuc(MultiUserChatManager.getInstanceFor(getConnection()).getMultiUserChat(group_jid));
			PendingTaskJoinManager.addPendingTask(getMuc());
		}

		vb = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);

		SharedPreferences sp = getSharedPreferences("com.chat.hive.pref",
				MODE_PRIVATE);
		// Marks this room as active in the shared prefs, under the key onResume sets and onPause
		// blanks.
		sp.edit().putString("sf_active_room", group_jid).commit();

		// A missing pref reads as VERY_SLOW, which falls through to the 5-message page size.
		String speed = sp.getString("pref_connection_speed", String
				.valueOf(QeonUtils.ConnectionSpeed.VERY_SLOW));

		if (speed.equals(String.valueOf(QeonUtils.ConnectionSpeed.NORMAL))
				|| speed.equals(String.valueOf(QeonUtils.ConnectionSpeed.FAST))) {
			messageNumber = 10;
		} else {
			messageNumber = 5;
		}

		MessageEntity msg = MessageEntityManager.get(this)
				.getLastMessageByRoomId(group_jid);
		// History requests need the own jid. With a stored last message, only newer messages are
		// asked for, counting from its date in milliseconds or from 0 if the date is null; with no
		// stored rows, pages both before and after 0 are requested.
		if (ownUser != null) {
			if (msg != null) {

				MessageHelper.getMessageHistoryConferenceafter(ownUser
						.getJid(), group_jid,
						msg.getMessage_date() != null ? msg.getMessage_date()
								.getTime() : 0, messageNumber);

			} else {
				MessageHelper.getMessageHistoryConferenceBefore(ownUser
						.getJid(), group_jid, 0, messageNumber);
				MessageHelper.getMessageHistoryConferenceafter(ownUser
						.getJid(), group_jid, 0, messageNumber);
			}
		}

		// The custom action bar view inflated below carries the title, status icon and typing
		// label that are looked up later in this method.
		act = getSupportActionBar();
		regular = Typeface
				.createFromAsset(this.getAssets(), "font/Roboto-Regular.ttf");
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.custom_actionbar, null);
		act.setCustomView(v);

		act.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
		act.setHomeButtonEnabled(true);

		// The default icon is set first in both cases; when a chat image is set, the loader
		// fetches it into a throwaway ImageView and the listener swaps in a rounded copy once a
		// bitmap arrives.
		if (group.getGroup_chat_image() == null) {
			act.setIcon(this.getResources().getDrawable(
					R.drawable.default_main_male));
		} else {
			act.setIcon(this.getResources().getDrawable(
					R.drawable.default_main_male));
			final ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			ImageLoader.getInstance().displayImage(group.getGroup_chat_image(), imageView,
					QeonUtils.opt, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							if (arg2 != null) {
								act.setIcon(new BitmapDrawable(getResources(),
										QeonUtils.getRoundedRectBitmap(arg2, 8)));
							}

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {

						}
					});
		}

		act.setDisplayShowCustomEnabled(true);
		act.setDisplayHomeAsUpEnabled(true);
		// Tapping the custom title view opens the group detail screen for this room.
		act.getCustomView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toGroupDetail(group_jid);
			}
		});

		/**
		 * Init UI component
		 */
		listChat = (ListView) findViewById(R.id.chat_list);
		// The adapter is built on this same list object; later code replaces items and calls
		// adapter.setItem to keep the two in step.
		items = MessageEntityManager.get(this).getAllMessagesInRoomId(group_jid);	

		adapter = new ListNewGroupChatAdapter(items, this);

		listChat.setAdapter(adapter);
		parentLayout = (LinearLayout) findViewById(R.id.list_parent);
		emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
		title = (TextView) v.findViewById(R.id.txtName);
		online = (ImageView) v.findViewById(R.id.imgStatus);
		online.setVisibility(View.GONE);
		typing = (TextView) v.findViewById(R.id.txtTyping);
		newMessage = (LinearLayout) findViewById(R.id.new_message);
		notifcount = (TextView) findViewById(R.id.txtfavenotifcount);
		popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);
		// The activity itself listens for focus, scroll, long click and click, and these callbacks
		// share the fields set in this method.
		listChat.setOnFocusChangeListener(this);
		listChat.setOnScrollListener(this);
		listChat.setOnItemLongClickListener(this);
		popUpView.setOnFocusChangeListener(this);
		// Registering the list for a context menu lets a long press open menu_chat after
		// onItemLongClick has stored the pressed row.
		registerForContextMenu(listChat);
		newMessage.setOnClickListener(this);

		typing.setTypeface(regular, Typeface.NORMAL);

		chats = new ArrayList<Spanned>();

		ArrayList<ParticipantGroupEntity> participants = ParticipantGroupEntityManager
				.get(this.getApplicationContext()).getAllParticipants(group_jid);
		// The typing label doubles as a participant count, for example 4 stored participants show
		// 4 Participants; with none the label keeps its layout text.
		if (participants != null)
			if (participants.size() > 0)
				typing.setText(participants.size() + " " + "Participants");

		listEmoji = new ArrayList<Object>();
		listEmoji.add(new Emoji());
		listEmoji
				.addAll(StampCategoryEntityManager.get(this).getAllStampCategory());

		// Seeds keyboardHeight from a dimension before the keyboard has been measured;
		// changeKeyboardHeight ignores values of 100 px or less, so the seed only takes effect
		// above that.
		float popUpheight = getResources().getDimension(
				R.dimen.keyboard_height);
		changeKeyboardHeight((int) popUpheight);

		emoji = (ImageView) findViewById(R.id.btnEmo);
		// Toggles the emoji popup. Opening uses the last known keyboard height, and the cover
		// under the list shows only while the soft keyboard is hidden, so the list makes room for
		// the popup.
		emoji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!popupWindow.isShowing()) {
					emoji.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_emoji_on));
					popupWindow.setHeight(keyboardHeight);
					if (isKeyBoardVisible)
						emoticonsCover.setVisibility(View.GONE);
					else
						emoticonsCover.setVisibility(View.VISIBLE);
					popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0,
							0);
				} else {
					popupWindow.dismiss();
				}
			}
		});
		// enablePopUpView creates popupWindow, which the emoji, key, focus and layout listeners
		// use; enableFooterView finds send, photo and content, which the lines below enable, so
		// both must run before those lines.
		enablePopUpView();
		checkKeyboardHeight(parentLayout);
		enableFooterView();
		if (group.getGroup_chat_name() != null) {
			title.setText(group.getGroup_chat_name());
		}
		// Opening jumps to the first new row when there is one, otherwise to the end of the list.
		news = MessageEntityManager.get(this).getNewMessages(group_jid);
		if (news.size() > 0) {
			gotoNewMessage();

		} else {
			gotoLastMessage();

		}

		emoji.setEnabled(true);
		send.setEnabled(true);
		photo.setEnabled(true);
		content.setEnabled(true);
		EventBus.getDefault().register(this);
		// Rows stored while the screen was built, such as the history that the join above brings,
		// posted their events before this registration, so the list is read once more.
		items = MessageEntityManager.get(this).getAllMessagesInRoomId(group_jid);
		adapter.setItem(items);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Saves tempUri under the key onCreate reads back, so the Uri of a picture being taken
	 * survives recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempUri != null) {
			outState.putParcelable("tempUri", tempUri);
		}
	}




	public void setMuc(MultiUserChat muc) {
		this.muc = muc;
	}

	public MultiUserChat getMuc() {
		return muc;
	}

	/**
	 * Selects the position of the first new message, found in items by indexOf, which matches rows
	 * through equals.
	 */
	public void gotoNewMessage() {
		if (news.size() > 0) {
			Logr.d("" + items.indexOf(news.get(0)));
			listChat.setSelection(items.indexOf(news.get(0)));
		}

	}

	/**
	 * Selects position adapter.getCount(), one past the last row, when the room has any rows.
	 */
	public void gotoLastMessage() {
		if (items.size() > 0)
			listChat.setSelection(adapter.getCount());
	}



	/**
	 * Posts an uploaded picture to the room: the message body becomes the full-size URL and the
	 * thumb the thumbnail URL, and a picture row with both URLs is stored under the message's
	 * packet id together with the room entry. The upload thread calls it after a successful
	 * upload, so it runs off the UI thread.
	 */
	public void sendPicture(Message message, String url, String thumb) {
		Logr.d("zxc", "Send : " + (getMuc() != null));
		try {
			Message msg = message;
			msg.setBody(url);
			msg.setThumb(thumb);
			msg.setTo(group_jid);
			msg.setFrom(ownUser.getJid());

			MessageEntity sendModel = new MessageEntity(msg.getPacketID());
			sendModel.setFrom_user(ownUser.getJid());
			sendModel.setTo_user(group_jid);
			sendModel.setMessage_content(getResources().getString(
					R.string.GlossChatListSentImage));
			// The row's date comes from the timestamp set on the message before the upload, not
			// from when the upload ended.
			sendModel.setMessage_date(new Date(message.getTimeStamp()));
			sendModel.setRoom_id(group_jid);
			sendModel.setMessage_type(QeonDaoUtil.ContentType.picture);
			sendModel.setStatus(QeonDaoUtil.MessageState.SENT);
			sendModel.setUrl_media(url);
			sendModel.setThumbnail(thumb);
			sendModel.setLocal_time(new Date());

			// A RoomEntity with this title and the GROUP type is written with every outcome, sent
			// or failed.
			RoomEntity room = new RoomEntity();
			room.setRoom_id(group_jid);
			room.setRoom_title(group_name);
			room.setRoom_type(QeonDaoUtil.RoomType.GROUP);
			// The message is stored as SENT only after sendMessage returns; without a joined room
			// or connection, or when sending throws, it is stored FAILED.
			if (getMuc() != null && getMuc().isJoined()) {
				if (QeonChatApplication.getConnection() != null
						&& QeonUtils.isNetworkConnected(this)) {
					try {
						getMuc().sendMessage(msg);
					} catch (SmackException.NotConnectedException e) {
						sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
						MessageEntityManager.get(this).insertOrReplaceMessage(
								sendModel);
						RoomEntityManager.get(this)
								.insertOrReplaceRoom(room);
						// Rethrown after the failed row is stored, so the outer catch only logs
						// and no SENT row is written over it.
						throw e;
					}
					MessageEntityManager.get(this).insertOrReplaceMessage(
							sendModel);
					RoomEntityManager.get(this)
							.insertOrReplaceRoom(room);
				} else {
					sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
					MessageEntityManager.get(this).insertOrReplaceMessage(
							sendModel);
					RoomEntityManager.get(this)
							.insertOrReplaceRoom(room);
				}
			} else {
				sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
				MessageEntityManager.get(this).insertOrReplaceMessage(sendModel);
				RoomEntityManager.get(this).insertOrReplaceRoom(room);
			}
		} catch (SmackException.NotConnectedException e) {
			Logr.e("ChatActivity.onEditorAction", e.getMessage());
		}

	}

	/**
	 * Binds the input field and the send and photo buttons to this activity's listeners;
	 * onTextChanged later decides which of send or photo is visible.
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

	}

	/**
	 * While the emoji popup is open, any key press only closes it and returns false without
	 * calling super, so that press skips the activity's default key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (popupWindow.isShowing()) {
			popupWindow.dismiss();

			return false;
		} else {
			return super.onKeyDown(keyCode, event);

		}
	}

	/**
	 * Measures the soft keyboard on every layout pass as the root view height minus the bottom of
	 * the visible frame. For example a 1920 px root with the frame ending at 1100 gives 820, which
	 * marks the keyboard as shown and stores 820 as the popup height. A fall of more than 50 px
	 * from the last pass, such as 820 to 0, is taken as the keyboard closing, and the popup closes
	 * with it.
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
	 * Stores heights above 100 px only and gives the cover under the list the same height, so the
	 * popup covers that space instead of the list.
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
	 * Builds the emoji popup once: a pager over listEmoji with an icon indicator that loads
	 * through ImageLoader, a backspace button and a dismiss listener. The popup is created with
	 * focusable false, so the input field keeps focus and the keyboard while it shows. Its height
	 * is keyboardHeight at creation and is set again before each show.
	 */
	private void enablePopUpView() {
		ViewPager pager = (ViewPager) popUpView
				.findViewById(R.id.emoticons_pager);

		// Keeps three pages on each side of the current one alive, so swiping between nearby
		// categories does not rebuild them.
		pager.setOffscreenPageLimit(3);

		EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(this, listEmoji, this,this);
		pager.setAdapter(adapter);
		IconPageIndicator indicator = (IconPageIndicator) popUpView
				.findViewById(R.id.indicator);
		indicator.setImageLoader(ImageLoader.getInstance());
		indicator.setViewPager(pager);
		popupWindow = new PopupWindow(popUpView, LinearLayout.LayoutParams.MATCH_PARENT,
				keyboardHeight, false);
		ImageView backSpace = (ImageView) popUpView.findViewById(R.id.btnBack);
		backSpace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Action 0 is ACTION_DOWN, so the field handles it like a soft-keyboard delete of
				// one character.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
						0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				content.dispatchKeyEvent(event);
			}
		});

		// Whatever closes the popup, the emoji icon and the cover return to their closed state
		// here.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				emoji.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_emoji));
				emoticonsCover.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Called by the emoticon grid with an Emoji or a StampEntity. A delete Emoji drops the last
	 * char, so hi becomes h; any other Emoji appends its first shortcut. setText runs
	 * afterTextChanged, which turns shortcuts into images, and the cursor moves to the end. A
	 * stamp is sent at once and the popup closes.
	 */
	@Override
	public void keyClickedIndex(Object index) {
		CharSequence message = content.getText();

		if (index instanceof Emoji) {
			Emoji emoji = (Emoji) index;

			if (emoji != null) {
				if (emoji.isDelete()) {
					if (message.length() > 0)
						message = message.subSequence(0, message.length() - 1);
				} else {
					String emo = emoji.getShortCut().get(0);
					message = message.toString() + emo;
				}

				content.setText(message);
				content.setSelection(message.length());
			}
		} else if (index instanceof StampEntity) {
			StampEntity stamp = (StampEntity) index;
			sendStamp(stamp);
			if (popupWindow.isShowing())
				popupWindow.dismiss();
		}
	}

	/**
	 * Re-renders emoticons on every edit: the text is converted by EmojiLibrary and each ImageSpan
	 * of the result is set on the field at the same start and end, so the converted text is
	 * expected to keep the field's character positions. Setting spans does not change the text, so
	 * this does not run itself again.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {
		Spannable s = (Spannable) arg0.subSequence(0, arg0.length());
		if (s != null && s.length() > 0) {
			Spannable messageSpan = EmojiLibrary.get(this)
					.getTextWithSmiley(s.toString(), this);

			ImageSpan[] imgSpan = messageSpan.getSpans(0, messageSpan.length(),
					ImageSpan.class);
			for (int i = 0; i < imgSpan.length; i++) {
				arg0.setSpan(imgSpan[i],
						messageSpan.getSpanStart(imgSpan[i]),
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
	 * Shows the send button when the text has any non-blank char and the photo button otherwise,
	 * so a field of only spaces still shows photo.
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

	}

	/**
	 * Builds the action menu and wires the in-chat search: the search action view holds a text
	 * field and next and previous controls that step through adapter.getPositionSearch(), the
	 * match positions the adapter's filter produces, with searchPos as their shared cursor.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.group_chat, menu);

		final MenuItem item_more = menu.findItem(R.id.action_more);
		item_more.setIcon(QPocketThemeElementsList.get(this)
				.getIcon_ab_more());

		mute = menu.findItem(R.id.action_mute);

		searchItem = menu.findItem(R.id.menu_search);
		final View v = searchItem.getActionView();

		// The mute title follows the stored flag, with null counted as not muted.
		if (group.getIs_mute() != null && group.getIs_mute()) {
			mute.setTitle("Unmute");
		} else {
			mute.setTitle("Mute");
		}


		etSearchView = (EditText) v.findViewById(R.id.etSearchView);

		final ImageView btnNext = (ImageView) v.findViewById(R.id.btnNext);
		final ImageView btnPrev = (ImageView) v.findViewById(R.id.btnPrev);
		final RelativeLayout layoutNext = (RelativeLayout) v
				.findViewById(R.id.layoutNext);
		final RelativeLayout layoutPrev = (RelativeLayout) v
				.findViewById(R.id.layoutPrev);
		searchPos = 0;


		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			// Expanding search swaps the home icon for a back arrow and hides the more item.
			@Override
			public boolean onMenuItemActionExpand(MenuItem arg0) {
				etSearchView.requestFocus();
                act.setIcon(R.drawable.ic_chat_search_back);
				item_more.setVisible(false);
				return true;
			}

			// Collapsing clears the query, which through the watcher below refilters with empty
			// text, resets both arrows and reloads the group image as the home icon, cropped to
			// 200 by 200 and rounded.
			@Override
			public boolean onMenuItemActionCollapse(MenuItem arg0) {
				item_more.setVisible(true);
				etSearchView.clearFocus();
				etSearchView.setText("");
				btnPrev.setImageResource(R.drawable.ic_chat_search_right_arrow);
				btnNext.setImageResource(R.drawable.ic_chat_search_right_arrow);

                if (group.getGroup_chat_image() != null
                        && (!group.getGroup_chat_image().equals(""))) {
                    act.setIcon(context.getResources().getDrawable(
                            R.drawable.default_main_male));
                    ImageView imageView = new ImageView(getApplicationContext());
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    ImageLoader.getInstance().displayImage(group.getGroup_chat_image(), imageView,
                            QeonUtils.opt, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String arg0, View arg1) {

                                }

                                @Override
                                public void onLoadingFailed(String arg0, View arg1,
                                        FailReason arg2) {
                                }

                                @Override
                                public void onLoadingComplete(String arg0, View arg1,
                                        Bitmap arg2) {
                                    Bitmap bmp =QeonUtils.scaleCenterCrop(arg2, 200, 200);
                                    act.setIcon(new BitmapDrawable(getResources(),
                                            QeonUtils.getRoundedRectBitmap(bmp, 12)));

                                }

                                @Override
                                public void onLoadingCancelled(String arg0, View arg1) {

                                }
                            });
                } else {
                    act.setIcon(context.getResources().getDrawable(
                            R.drawable.default_main_male));
                }

				return true;
			}
		});
		// Next selects the match at searchPos, then moves the cursor on unless it already sits on
		// the last match. With matches at rows 5, 12 and 40 and searchPos 0, three presses select
		// 5, 12 and 40; later presses stay on 40 and show the plain next arrow.
		layoutNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ((searchPos < adapter.getPositionSearch().size())
						&& (searchPos >= 0) && adapter.getPositionSearch().size() > 0) {
					listChat.setSelection(adapter.getPositionSearch().get(
							searchPos));
					if (searchPos < adapter.getPositionSearch().size() - 1) {
						btnNext.setImageResource(R.drawable.ic_chat_search_right_arrow_red);
						btnPrev.setImageResource(R.drawable.ic_chat_search_right_arrow_red);
						searchPos++;
					} else {
						btnNext.setImageResource(R.drawable.ic_chat_search_right_arrow);
						btnPrev.setImageResource(R.drawable.ic_chat_search_right_arrow_red);
					}

				} else {
					Toast.makeText(getApplicationContext(), "Not found",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Previous moves the cursor back first and then selects, so from searchPos 2 it selects
		// row 12 and then row 5; at 0 it reselects the first match and shows the plain previous
		// arrow.
		layoutPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((searchPos < adapter.getPositionSearch().size())
						&& (searchPos >= 0) && adapter.getPositionSearch().size() > 0) {
					if (searchPos > 0) {
						btnNext.setImageResource(R.drawable.ic_chat_search_right_arrow_red);
						btnPrev.setImageResource(R.drawable.ic_chat_search_right_arrow_red);
						searchPos--;
					} else {
						btnPrev.setImageResource(R.drawable.ic_chat_search_right_arrow);
						btnNext.setImageResource(R.drawable.ic_chat_search_right_arrow_red);
					}
					listChat.setSelection(adapter.getPositionSearch().get(
							searchPos));

				} else {
					Toast.makeText(getApplicationContext(), "Not found",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Each query change resets the cursor and refilters. The filter call returns before its
		// results are published, so the match count is read 500 ms later to colour the arrows.
		etSearchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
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
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		etSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Enter or Done jumps to the first match without closing the keyboard, since false
				// is returned.
				if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					if (adapter.getPositionSearch().size() > 0)
						listChat.setSelection(adapter.getPositionSearch().get(0));
				}
				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Delete asks whether to leave the group. Mute flips the stored flag, with null treated as not
	 * muted so the first press mutes, then updates the title and saves the group.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_delete:
			dialogDelete();

			break;
		case R.id.action_mute:
			if (group.getIs_mute() != null && group.getIs_mute()) {
				group.setIs_mute(false);
			} else {
				group.setIs_mute(true);
			}
			if (group.getIs_mute() != null && group.getIs_mute()) {
				mute.setTitle("Unmute");
			} else {
				mute.setTitle("Mute");
			}
			GroupChatEntityManager.get(context).insertOrReplaceGroup(group);
			break;
		default:

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Confirms leaving the group. On yes, the own jid is removed through MultichatHelper, then the
	 * local participants, group, message history, room and messages for this jid are deleted
	 * before the screen closes.
	 */
	public void dialogDelete() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(
				"Are you sure want to leave from this group?")
		.setNegativeButton(
				this.getResources()
						.getString(R.string.GlossPopupAlertNo),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
		.setPositiveButton(
				this.getResources()
						.getString(R.string.GlossPopupAlertYes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The group is read again from storage here instead of using the field,
						// and this stored copy goes to the removal call.
						GroupChatEntity group = GroupChatEntityManager
								.get(getApplicationContext())
								.getGroupByRoomId(group_jid);
						ArrayList<ParticipantGroupEntity> participants = new ArrayList<ParticipantGroupEntity>();
						ParticipantGroupEntity participant = new ParticipantGroupEntity();
					
						participant.setJid(UserEntityManager.get(getApplicationContext()).getOwnerProfile().getJid());
						if (participant != null) {
							participants.add(participant);

						}
						MultichatHelper.deleteMember(group, participants);

						ParticipantGroupEntityManager
								.get(getApplicationContext())
								.deleteAllParticipantByGroupJid(group_jid);
						GroupChatEntityManager.get(getApplicationContext())
								.deleteById(group_jid);
						MessageHelper.clearMessageHistory(group_jid);
						RoomEntityManager.get(getApplicationContext())
								.deleteById(group_jid);
						MessageEntityManager.get(getApplicationContext())
								.deleteAllMessageByRoomId(group_jid);

						finish();
					}
				});
		dialog.show();
	}

	/**
	 * Only text rows get the copy menu; other row types open no menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		MessageEntity item = (MessageEntity) adapter.getItem(info.position);
		if (item != null) {
			if (item.getMessage_type() == QeonDaoUtil.ContentType.text) {
				this.getMenuInflater().inflate(R.menu.menu_chat, menu);
			}
		}
	}

	/**
	 * Copy puts the text of the long-pressed row, held in msg by onItemLongClick, on the
	 * clipboard, using the android.text clipboard below API 11 and ClipData from API 11 on.
	 */
	@SuppressLint({ "ServiceCast", "NewApi" })
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean z;
		switch (item.getItemId()) {
		case R.id.Copy:
			if (android.os.Build.VERSION.SDK_INT < 11) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(msg.getMessage_content());

			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData
						.newPlainText("Qpocket", msg.getMessage_content());
				clipboard.setPrimaryClip(clip);
			}
			z = true;
			break;

		default:
			z = super.onContextItemSelected(item);
			break;
		}

		return z;
	}

	/**
	 * Handles picked or taken images. For request codes 101, 105 and 102 the image Uri goes to
	 * toPreview for this room, while 103 receives a File and uploads it here. A null or empty room
	 * jid shows Sending Failed instead in each case.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101 && resultCode == RESULT_OK) {
			tempUri = data.getData();
			if (group_jid != null && !group_jid.equalsIgnoreCase("")) {
				toPreview(tempUri, group_jid);
			} else {
				Toast.makeText(this, "Sending Failed", Toast.LENGTH_LONG)
						.show();
			}

		} else if (requestCode == 105) {
			if (resultCode == RESULT_OK) {
				tempUri = data.getData();
				// Only the read and write grant bits of the result are kept, which
				// takePersistableUriPermission accepts, so access to the document lasts after the
				// app restarts.
				final int takeFlags = data.getFlags()
						& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(tempUri,
						takeFlags);
				if (group_jid != null && !group_jid.equalsIgnoreCase("")) {
					toPreview(tempUri, group_jid);
				} else {
					Toast.makeText(this, "Sending Failed", Toast.LENGTH_LONG)
							.show();
				}

			}
		} else if (requestCode == 102 && resultCode == RESULT_OK) {
			// This case uses tempUri, the file Uri chosen before launching, rather than the result
			// intent, and asks the media scanner to index that file first.
			if (tempUri != null) {
				Logr.d(tempUri.getPath());
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(tempUri);
				sendBroadcast(intent);
				if (group_jid != null && !group_jid.equalsIgnoreCase("")) {
					toPreview(tempUri, group_jid);
				} else {
					Toast.makeText(this, "Sending Failed", Toast.LENGTH_LONG)
							.show();
				}
			}
		} else if (requestCode == 103 && resultCode == RESULT_OK) {

			// Builds a groupchat picture message stamped with the current time and stores a
			// SENDING row with the local file path before uploading, so the row exists while the
			// upload runs on its own thread.
			if (group_jid != null && !group_jid.equalsIgnoreCase("")) {
				final File file = (File) data.getSerializableExtra("file");
				final Message msg = new Message();
				msg.setType(Message.Type.groupchat);
				msg.setContentType(Message.ContentType.picture);
				msg.setTimeStamp(Calendar.getInstance().getTimeInMillis());
				final Object objs[] = { file, group_jid, msg };
				final MessageEntity sendModel = new MessageEntity(msg.getStanzaId());
				sendModel.setFrom_user(ownUser.getJid());
				sendModel.setTo_user(group_jid);
				sendModel.setMessage_content("Sent a Image");
				sendModel.setMessage_date(new Date(msg.getTimeStamp()));
				sendModel.setRoom_id(group_jid);
				sendModel.setMessage_type(QeonDaoUtil.ContentType.picture);
				sendModel.setStatus(QeonDaoUtil.MessageState.SENDING);
				sendModel.setUrl_media(null);
				sendModel.setThumbnail(null);
				sendModel.setLocalpath_media(file.getPath());
				sendModel.setLocal_time(new Date());
				MessageEntityManager.get(getApplicationContext())
						.insertOrReplaceMessage(sendModel);
				Thread th = new Thread(new Runnable() {
					@Override
					public void run() {

						// On success sendPicture posts the returned URLs to the room and stores
						// the row; every failure path below rewrites the SENDING row as FAILED,
						// and the HTTP client is shut down in finally whatever happens.
						HttpClient httpClient = new DefaultHttpClient();
						try {
							HttpPost httpPost = new HttpPost(
									QeonUtils.host("https://upload.example/chat/upload/group/picture"));
							// A compressed copy of the given file path is made first and is kept
							// unless the block below finds another path that compresses.
							ContentBody filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
							// From API 19 the code tries to find the MediaStore data path through
							// the document id, taking the part after the first colon as the image
							// _ID. If no row matches, the empty path is compressed and a null
							// result falls back to the file path; any exception leaves the first
							// compressed copy.
							if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                try {
                                 String wholeID = DocumentsContract.getDocumentId(Uri.fromFile(file));
                                 String id = wholeID.split(":")[1];
                                 String[] column = { MediaStore.Images.Media.DATA };       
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
                                   filePhoto =  Utils.compressImageBeforeUpload(filePath, file.getName());
                                 if(filePhoto == null){
                                     filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
                                 }
                              } catch(Exception e) {
                             }
                            }else{
                                filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
                            }
							// Parts sent: the media file when compression gave one, the logged-in
							// user's relog_key, target_id and the room jid as group_id.
							MultipartEntity reqEntity = new MultipartEntity(
									HttpMultipartMode.BROWSER_COMPATIBLE);

							if (filePhoto != null)
								reqEntity.addPart("media", filePhoto);
							reqEntity.addPart("relog_key", new StringBody(
									QeonChatApplication.getLoggedInUser().getRelogKey()));
							reqEntity.addPart("target_id", new StringBody("2"));
							reqEntity.addPart("group_id", new StringBody(
									group_jid));
							httpPost.setEntity(reqEntity);
							Logr.v("NF", "start 1");
							// Runs on the worker thread; the status line is logged before the body
							// is read.
							HttpResponse response = httpClient.execute(httpPost);
							Logr.v("NF", "start 2 "
									+ response.getStatusLine().getStatusCode());
							// Success needs both HTTP 200 and a JSON code of 200; either failure
							// marks the SENDING row FAILED, and so does an exception.
							if (response.getStatusLine().getStatusCode() == 200) {
								final HttpEntity resEntity = response.getEntity();
								if (resEntity != null) {
									final String responseStr = EntityUtils.toString(resEntity).trim();
									Logr.d(responseStr);
									Logr.v("NF", "start 3");
									JSONObject object = new JSONObject(
											responseStr);
									if (object.getInt("code") == 200) {
										final JSONObject data = object
												.getJSONObject("data");
										final HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("url",
												data.getString("url_original"));
										hash.put("url_thumb",
												data.getString("url_thumb"));

										sendPicture(msg, data
												.getString("url_original"), data
												.getString("url_thumb"));
									} else {
										Logr.v("Message", "Failed");
										sendModel
												.setStatus(QeonDaoUtil.MessageState.FAILED);
										MessageEntityManager.get(
												getApplicationContext())
												.insertOrReplaceMessage(
														sendModel);
										Logr.d("Error when send picture");
									}

								}
							} else {
								Logr.v("Message", "Failed");
								sendModel
										.setStatus(QeonDaoUtil.MessageState.FAILED);
								MessageEntityManager.get(
										getApplicationContext())
										.insertOrReplaceMessage(sendModel);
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
							httpClient.getConnectionManager().shutdown();
						}
					}
				});

				th.start();
				// Posted to the list's queue, so the jump to the last row runs after the current
				// layout work.
				listChat.post(new Runnable() {
					@Override
					public void run() {
						listChat.setSelection(listChat.getCount() - 1);
					}
				});

			} else {
				Toast.makeText(this, "Sending Failed", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Uploads a picture on an AsyncTask. doInBackground takes a File, the room jid and the
	 * Message, and returns a map of url, url_thumb and the message when the server answers code
	 * 200, or null on any other reply or exception. onPostExecute runs on the UI thread, posts the
	 * picture through sendPicture, and does nothing for a null result.
	 */
	public class FileUploaders extends
			AsyncTask<Object, String, HashMap<String, Object>> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			if (result != null) {
				Message message = (Message) result.get("message");
				if (result != null) {
					sendPicture(message, (String) result.get("url"),
							(String) result.get("url_thumb"));
				} else {
					MessageEntity m = MessageEntityManager.get(
							getApplicationContext()).getMessageByMessageId(
							message.getPacketID());
					Logr.v("Message", "Failed on FileUploaders");
					m.setStatus(QeonDaoUtil.MessageState.FAILED);
					MessageEntityManager.get(getApplicationContext())
							.insertOrReplaceMessage(m);
					Logr.d("Error when send picture");
				}
			}

		}

		@SuppressWarnings("deprecation")
		@Override
		protected HashMap<String, Object> doInBackground(Object... obj) {
			// Any argument count other than three skips the upload and yields null.
			if (obj.length == 3) {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					final File data = (File) obj[0];
					String jid = (String) obj[1];
					Message msg = (Message) obj[2];
					HttpPost httpPost = new HttpPost(
							QeonUtils.host("https://api.example/users/picture"));
					// The file is sent as it is with an image/jpg type, without the compression
					// step used in onActivityResult.
					FileBody filePhoto = new FileBody(data, "image/jpg");
					MultipartEntity reqEntity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);

					if (filePhoto != null)
						reqEntity.addPart("media", filePhoto);
					reqEntity.addPart("relog_key", new StringBody(
							QeonChatApplication.getLoggedInUser().getRelogKey()));
					reqEntity.addPart("target_id", new StringBody("2"));
					reqEntity.addPart("roomjid", new StringBody(jid));
					httpPost.setEntity(reqEntity);

					final HttpEntity resEntity = httpClient.execute(httpPost)
							.getEntity();
					if (resEntity != null) {
						final String responseStr = EntityUtils
								.toString(resEntity).trim();
						Logr.d(responseStr);
						JSONObject object = new JSONObject(responseStr);
						if (object.getInt("code") == 200) {
							final JSONObject data1 = object
									.getJSONObject("data");
							final HashMap<String, Object> hash = new HashMap<String, Object>();
							hash.put("url", data1.getString("url_original"));
							hash.put("url_thumb", data1.getString("url_thumb"));
							hash.put("message", msg);
							return hash;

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
				}
			}
			return null;

		}
	}

	/**
	 * Stores the pressed row for the copy action and returns false, so the long press still opens
	 * the context menu.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		msg = (MessageEntity) arg0.getItemAtPosition(arg2);
		return false;
	}

	/**
	 * Focusing the input field closes the emoji popup, so the soft keyboard and the popup do not
	 * show together.
	 */
	@Override
	public void onFocusChange(View arg0, boolean arg1) {
		if (arg0 == content) {
			if (arg1) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstVisibleItemList = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When the list rests at the top, the page of history older than the oldest stored
		// message is requested, and any exception, such as a missing date, is ignored.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Each stop at the top repeats the request with the oldest stored date, until older
			// rows are stored and that date moves back.
			if (firstVisibleItemList == 0) {
				MessageEntity msg = MessageEntityManager.get(this)
						.getFirstMessageByRoomId(group_jid);
				if (msg != null) {
					try {
						MessageHelper.getMessageHistoryConferenceBefore(
								ownUser.getJid(), group_jid, msg
										.getMessage_date().getTime(),
								messageNumber);
					} catch (Exception e) {
					}
				}
			}
		}

	}

	/**
	 * Sends the field's text to the room. Null or blank text sends nothing, though the list still
	 * scrolls to the end. The row is keyed by the message's packet id and stored as text, and the
	 * field is cleared before sending, so after a failed send the text remains only in the stored
	 * FAILED row.
	 */
	private void sendMessage() {
		CharSequence message = content.getText();
		Logr.d("zxc", "Send : " + (getMuc() != null));
		if (message != null) {
			if (message.toString().trim().length() > 0) {
				try {
					EmojiLibrary.get(this).getTextWithSmiley(
							message.toString(), this);
					Message msg = new Message();

					msg.setTo(group_jid);
					msg.setFrom(ownUser.getJid());
					msg.setBody(message.toString());
					msg.setType(Message.Type.groupchat);
					MessageEntity sendModel = new MessageEntity(
							msg.getPacketID());
					sendModel.setFrom_user(ownUser.getJid());
					sendModel.setTo_user(group_jid);
					sendModel.setMessage_content(message.toString());
					sendModel.setRoom_id(group_jid);
					sendModel
							.setMessage_type(QeonDaoUtil.ContentType.text);
					// Unlike sendPicture, which stores SENT, a successful text send keeps the row
					// stored as SENDING.
					sendModel.setStatus(QeonDaoUtil.MessageState.SENDING);
					sendModel.setLocal_time(new Date());
					content.setText("");
					RoomEntity room = new RoomEntity();
					room.setRoom_id(group_jid);
					room.setRoom_title(group_name);
					room.setRoom_type(QeonDaoUtil.RoomType.GROUP);
					// If sending throws because the connection drops, the row is stored FAILED
					// before the exception is logged; otherwise it is stored SENDING or FAILED.
					if (getMuc() != null && getMuc().isJoined()) {
						if (QeonChatApplication.getConnection() != null
								&& QeonUtils
										.isNetworkConnected(this)) {
							try {
								getMuc().sendMessage(msg);
							} catch (SmackException.NotConnectedException e) {
								sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
								MessageEntityManager.get(this)
										.insertOrReplaceMessage(sendModel);
								RoomEntityManager.get(this)
										.insertOrReplaceRoom(room);
								throw e;
							}
							MessageEntityManager.get(this)
									.insertOrReplaceMessage(sendModel);
							RoomEntityManager.get(this)
									.insertOrReplaceRoom(room);
						} else {
							sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
							MessageEntityManager.get(this)
									.insertOrReplaceMessage(sendModel);
							RoomEntityManager.get(this)
									.insertOrReplaceRoom(room);
						}
					} else {
						sendModel
								.setStatus(QeonDaoUtil.MessageState.FAILED);
						MessageEntityManager.get(this)
								.insertOrReplaceMessage(sendModel);
						RoomEntityManager.get(this)
								.insertOrReplaceRoom(room);
					}
				} catch (SmackException.NotConnectedException e) {
					Logr.e("ChatActivity.onEditorAction", e.getMessage());
				}
			}
		}
		// Runs whether or not anything was sent.
		listChat.post(new Runnable() {
			@Override
			public void run() {
				listChat.setSelection(listChat.getCount() - 1);
			}
		});
	}

	/**
	 * Sends a stamp the way sendMessage sends text: MessageHelper builds the stanza, the row keeps
	 * the stamp id and a fixed content string, and it is stored SENDING after a send or FAILED
	 * otherwise.
	 */
	private void sendStamp(StampEntity stamp) {
		Logr.d("zxc", "Send : " + (getMuc() != null));
		if (stamp != null) {
			try {
				Message msg = MessageHelper
						.createStampMessage(stamp, Message.Type.groupchat);
				msg.setTo(group_jid);
				msg.setFrom(ownUser.getJid());
				msg.setType(Message.Type.groupchat);
				MessageEntity sendModel = new MessageEntity(msg.getPacketID());
				sendModel.setFrom_user(ownUser.getJid());
				sendModel.setTo_user(group_jid);
				sendModel.setMessage_content(getResources().getString(
						R.string.GlossChatListSentStamp));
				sendModel.setRoom_id(group_jid);
				sendModel
						.setMessage_type(QeonDaoUtil.ContentType.stamp);
				sendModel.setStatus(QeonDaoUtil.MessageState.SENDING);
				sendModel.setStamp_id(stamp.getStamp_id());
				sendModel.setLocal_time(new Date());
				RoomEntity room = new RoomEntity();
				room.setRoom_id(group_jid);
				room.setRoom_title(group_name);
				room.setRoom_type(QeonDaoUtil.RoomType.GROUP);

				if (getMuc() != null && getMuc().isJoined()) {
					if (QeonChatApplication.getConnection() != null
							&& QeonUtils
									.isNetworkConnected(this)) {
						try {
							getMuc().sendMessage(msg);
						} catch (SmackException.NotConnectedException e) {
							sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
							MessageEntityManager.get(this)
									.insertOrReplaceMessage(sendModel);
							RoomEntityManager.get(this)
									.insertOrReplaceRoom(room);
							throw e;
						}
						MessageEntityManager.get(this)
								.insertOrReplaceMessage(sendModel);
						RoomEntityManager.get(this)
								.insertOrReplaceRoom(room);
					} else {
						sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
						MessageEntityManager.get(this)
								.insertOrReplaceMessage(sendModel);
						RoomEntityManager.get(this)
								.insertOrReplaceRoom(room);
					}
				} else {
					sendModel.setStatus(QeonDaoUtil.MessageState.FAILED);
					MessageEntityManager.get(this)
							.insertOrReplaceMessage(sendModel);
					RoomEntityManager.get(this)
							.insertOrReplaceRoom(room);
				}
			} catch (SmackException.NotConnectedException e) {
				Logr.e("ChatActivity.onEditorAction", e.getMessage());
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
	 * One click handler for the photo button, the send button, the input field and the new-message
	 * banner.
	 */
	@Override
	public void onClick(View v) {
		if (v == photo) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final QeonChatActivity activity = this;
			builder.setItems(
					new CharSequence[] {
							this.getResources().getString(
									R.string.GlossPopupTakePhoto),
							this.getResources().getString(
									R.string.GlossPopupGallery) },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Option 0 builds a timestamped jpg path in the external image folder,
							// keeps it in tempUri and opens the camera with it; any other option
							// opens the gallery.
							if (which == 0) {
								tempUri = Uri.fromFile(new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER), "Qpocket_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
								activity.toImageCamera(tempUri);
							} else {
								activity.toImageGallery();

							}

						}
					});
			builder.show();

		} else if (v == send) {
			// Only a non-empty field reaches sendMessage, which also rejects text made only of
			// whitespace.
			if (content.getText().toString().length() > 0)
				sendMessage();
		} else if (v == content) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} else if (v == newMessage) {
			newMessage.setVisibility(LinearLayout.GONE);
			news = MessageEntityManager.get(this).getNewMessages(group_jid);
			if (news != null && news.size() > 0) {
				listChat.setSelection(items.indexOf(news.get(0)));
			}

		}
	}



	/**
	 * Sets the row's status to READ, saves it and redraws the list on the UI thread, so it can be
	 * called from any thread.
	 */
	public void markAsMessageRead(MessageEntity msg) {
		sendReadState(msg);
		MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(
				msg);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Changes only the in-memory status to READ; markAsMessageRead does the saving.
	 */
	public void sendReadState(MessageEntity msg) {
		msg.setStatus(QeonDaoUtil.MessageState.READ);
	}

	/**
	 * Joins the room off the UI thread, since join waits for the server's reply. It checks again
	 * at run time that the room is still unjoined and that a connection and network exist, as
	 * these can change after onCreate starts the task. The result is always null.
	 */
	public class doJoin extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				if (getMuc() != null && !getMuc().isJoined()) {
					if (QeonChatApplication.getConnection() != null
							&& QeonUtils.isNetworkConnected(getApplicationContext())) {
						// Joins with the own qeonid as nickname, no password and no history
						// request, waiting the connection's reply timeout; failures are only logged
						// and the room stays unjoined, so later sends are stored FAILED.
						getMuc().join(ownUser.getQeonid());

					}
				}

			} catch (XMPPException e) {
				e.printStackTrace();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			} catch (SmackException.NoResponseException e) {
				e.printStackTrace();
			}
			return null;

		}

	}

}
