/*
 * Shows a group chat's detail screen: its picture, name, creation date, participant list and a
 * searchable list of contacts who can be added. initiateView loads the group, its participants and
 * the owner profile from the local managers, decides whether the owner is an admin, and rebuilds
 * both list adapters. It runs at creation and again whenever a matching group update arrives
 * through EventBus. Admins can pick a new picture by camera or gallery, which comes back through
 * onActivityResult as a cropped file, and can save a new name. Saving first uploads that file on a
 * worker thread when one exists, then hands the group to MultichatHelper in updateGroup.
 */
package com.valrabex.chat.alpha.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.adapter.ListContactForCreateGroupAdapter;
import com.valrabex.chat.alpha.adapter.ListParticipantsAdapter;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.GroupChatEntity;
import com.valrabex.chat.alpha.daogenerator.ParticipantGroupEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.GroupChatEntityManager;
import com.valrabex.chat.alpha.daomanager.ParticipantGroupEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.MultichatHelper;
import com.valrabex.chat.alpha.util.FileExternalStorageUtil;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.valrabex.chat.alpha.util.Utils;
import com.valrabex.chat.alpha.view.QPocketThemeRedButton;
import com.valrabex.chat.alpha.view.RobotoEditText;
import com.valrabex.chat.alpha.view.RobotoTextView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the default EventBus from onCreate until onDestroy. The click listener interface
 * serves only the camera icon and the group picture.
 */
public class GroupDetailActivity extends QeonChatActivity implements View.OnClickListener {

	ImageView imgGroup, camera;
	RobotoEditText etGroupName, etSearch;
	MenuItem itemSave;
	RobotoTextView txtGroupCreatedDate, txtGroupSumParticipants;

	ListView listParticipants, listContact;
	/**
	 * Participants of group_jid as loaded by the last initiateView; shared with
	 * participantsAdapter and used to keep existing members out of users.
	 */
	ArrayList<ParticipantGroupEntity> participants;
	/**
	 * Contacts that are not participants; the same list instance is cleared and refilled by each
	 * initiateView and handed to a new contactAdapter.
	 */
	ArrayList<UserEntity> users = new ArrayList<UserEntity>();

	RelativeLayout list_user_layout;
	RelativeLayout invite_layout;
	public QPocketThemeRedButton btnInviteParticipant;
	LinearLayout btnAddParticipant;

	ProgressBar progress;
	ListContactForCreateGroupAdapter contactAdapter;
	ListParticipantsAdapter participantsAdapter;
	/**
	 * Group jid read from the launching Intent's group_id extra; the key for every lookup and for
	 * matching incoming events.
	 */
	String group_jid;
	GroupChatEntity group;
	/**
	 * Cropped picture file delivered by onActivityResult; when set and present on disk, Save
	 * uploads it and updateGroup also sends the picture update.
	 */
	File fileGroupImage;
	/**
	 * Image Uri for the pending pick or capture; kept in the saved state so a capture result can
	 * still find it after the activity is recreated.
	 */
	Uri tempUri;
	boolean isAdmin = false;
	/**
	 * Current search listener, kept so the next initiateView can detach it before attaching a new
	 * one; otherwise each rebuild would add another listener filtering a stale adapter.
	 */
	TextWatcher searchWatcher;

	/**
	 * Called by EventBus, which by default delivers on the posting thread, so every UI change goes
	 * through runOnUiThread. A String is shown as a snackbar. A group array is matched by its
	 * first element's jid only, and a single group is checked only when the event is not an array.
	 * On a case-insensitive jid match the dialog is cancelled, the view rebuilt and the keyboard
	 * hidden.
	 */
	public void onEvent(Object event) {
		if (event instanceof String) {
			final String status = (String) event;
			runOnUiThread(new Runnable() {
				public void run() {
					QeonUtils.showSnackbar(status, GroupDetailActivity.this, false);
				}
			});
		}
		if (event instanceof GroupChatEntity[]) {
			GroupChatEntity[] groupchats = (GroupChatEntity[]) event;
			// An empty array is ignored.
			if (groupchats.length > 0) {
				String groupjid = groupchats[0].getGroup_chat_jid();
				// group stays null when initiateView finds no group, so in that case every update
				// is dropped.
				if (group != null && group.getGroup_chat_jid().equalsIgnoreCase(groupjid)) {
					runOnUiThread(new Runnable() {
						public void run() {
							cancelProgressDialog();
							initiateView();
							etGroupName.clearFocus();
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etGroupName.getWindowToken(), 0);

							// initiateView has just built new adapters, so these calls refresh the
							// fresh instances.
							contactAdapter.notifyDataSetChanged();
							participantsAdapter.notifyDataSetChanged();

							Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		} else {
			if (event instanceof GroupChatEntity) {
				GroupChatEntity groupchat = (GroupChatEntity) event;
				if (groupchat != null) {
					String groupjid = groupchat.getGroup_chat_jid();
					if (group != null && group.getGroup_chat_jid().equalsIgnoreCase(groupjid)) {
						runOnUiThread(new Runnable() {
							public void run() {
								cancelProgressDialog();
								initiateView();
								etGroupName.clearFocus();
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(etGroupName.getWindowToken(), 0);

								contactAdapter.notifyDataSetChanged();
								participantsAdapter.notifyDataSetChanged();

								Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so no further events reach a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_group_layout);
		// Restores the Uri saved in onSaveInstanceState so a capture result that lands after
		// recreation can still be cropped.
		if (savedInstanceState != null) {
			tempUri = savedInstanceState.getParcelable("tempUri");
		}
		// Registered before initiateView, so events posted from here on reach onEvent.
		EventBus.getDefault().register(this);

		// The activity expects to be started with a group_id extra; getExtras must not be null
		// here.
		group_jid = getIntent().getExtras().getString("group_id");

		imgGroup = (ImageView) findViewById(R.id.imgGroup);
		camera = (ImageView) findViewById(R.id.camera);

		progress = (ProgressBar) findViewById(R.id.progress);
		etGroupName = (RobotoEditText) findViewById(R.id.etGroupName);
		etSearch = (RobotoEditText) findViewById(R.id.etSearch);
		txtGroupCreatedDate = (RobotoTextView) findViewById(R.id.txtGroupCreatedDate);
		txtGroupSumParticipants = (RobotoTextView) findViewById(R.id.txtGroupSumParticipants);
		listParticipants = (ListView) findViewById(R.id.listParticipants);
		listContact = (ListView) findViewById(R.id.listContact);
		list_user_layout = (RelativeLayout) findViewById(R.id.list_user_layout);
		invite_layout = (RelativeLayout) findViewById(R.id.invite_layout);
		btnInviteParticipant = (QPocketThemeRedButton) findViewById(R.id.btnInviteParticipant);
		btnAddParticipant = (LinearLayout) findViewById(R.id.btnAddParticipant);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Runs after all views are found, since initiateView sets visibility, listeners and
		// adapters on them.
		initiateView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempUri != null) {
			outState.putParcelable("tempUri", tempUri);
		}
	}

	/**
	 * Reloads from the database on each call instead of patching the lists, so changes made by any
	 * other path show up on the next call.
	 */
	public void initiateView() {
		group = GroupChatEntityManager.get(this).getGroupByRoomId(group_jid);
		participants = ParticipantGroupEntityManager.get(this).getAllParticipants(group_jid);
		UserEntity ownUser = UserEntityManager.get(getApplicationContext()).getOwnerProfile();
		// isAdmin is recomputed from the current participants on every call.
		isAdmin = false;
		// The owner counts as admin only if one participant row both has the admin flag and
		// carries the owner's jid, compared case-insensitively.
		for (ParticipantGroupEntity part : participants) {
			if (part.getIs_admin() && part.getJid().equalsIgnoreCase(ownUser.getJid())) {
				isAdmin = true;
			}
		}
		if (isAdmin) {
			btnAddParticipant.setVisibility(View.VISIBLE);
			btnInviteParticipant.setVisibility(View.VISIBLE);
			etGroupName.setEnabled(true);
		} else {
			// Non-admins also lose the camera icon, and its click listener is never set below.
			btnAddParticipant.setVisibility(View.INVISIBLE);
			btnInviteParticipant.setVisibility(View.INVISIBLE);
			camera.setVisibility(View.INVISIBLE);
			etGroupName.setEnabled(false);
		}

		if (isAdmin) {
			camera.setOnClickListener(this);
		}
		imgGroup.setOnClickListener(this);
		if (group != null) {
			ImageLoader.getInstance().displayImage(group.getGroup_chat_image(), imgGroup, QeonUtils.opt);
			etGroupName.setText(group.getGroup_chat_name());
			// Formats the creation date as two-digit day, full month name and four-digit year.
			SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
			txtGroupCreatedDate.setText(getResources().getString(R.string.GlossLabelGroupCreated) + " " + formatter.format(group.getCreateddate_groupchat()));
			if (participants != null && participants.size() > 0) {
				// With three participants this shows the participant-total label followed by 3 of
				// 25; with none the text is left as it was.
				txtGroupSumParticipants.setText(getResources().getString(R.string.GlossLabelParticipantTotal) + " " + participants.size() + " of 25");
			}
			ArrayList<UserEntity> tempusers = UserEntityManager.get(this).getAllAlphabetUsers();

			// Offer only contacts that are not yet participants
			users.clear();
			// Nested scan: each contact is compared with every participant, so n contacts and m
			// participants cost n times m comparisons.
			for (UserEntity user : tempusers) {
				boolean input = true;
				for (ParticipantGroupEntity participant : participants) {
					if (participant.getJid().equalsIgnoreCase(user.getJid())) {
						input = false;
					}
				}
				if (input) {
					users.add(user);
				}
			}

			// A new adapter is built on each call, so contacts ticked earlier in the invite panel
			// are lost after a rebuild.
			contactAdapter = new ListContactForCreateGroupAdapter(users, this, true);
			listContact.setAdapter(contactAdapter);

			participantsAdapter = new ListParticipantsAdapter(participants, this);
			listParticipants.setAdapter(participantsAdapter);

			if (searchWatcher != null) {
				etSearch.removeTextChangedListener(searchWatcher);
			}
			searchWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					contactAdapter.getFilter().filter(s);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			etSearch.addTextChangedListener(searchWatcher);

			// setOnClickListener replaces any listener from a previous call, so these handlers do
			// not stack.
			btnAddParticipant.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					invite_layout.setVisibility(View.VISIBLE);
					Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
					invite_layout.startAnimation(slide);
					list_user_layout.setVisibility(View.GONE);
					btnInviteParticipant.setText("Cancel");
				}
			});
			btnInviteParticipant.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
					invite_layout.startAnimation(slide);

					invite_layout.setVisibility(View.GONE);
					ArrayList<ParticipantGroupEntity> inviteusers = new ArrayList<ParticipantGroupEntity>();
					// Nothing is sent when no contact is ticked; the panel still closes and the
					// user list comes back.
					if (contactAdapter.getChoosedUser().size() > 0) {
						for (int i = 0; i < contactAdapter.getChoosedUser().size(); i++) {
							UserEntity user = contactAdapter.getChoosedUser().get(i);
							ParticipantGroupEntity otherparticipant = new ParticipantGroupEntity();
							// Each new participant is tied to the group's id, carries the
							// contact's photo, jid and qeonid, and is never admin.
							otherparticipant.setGroup_id(group.getGroup_chat_id());
							otherparticipant.setImage(user.getUrl_photo());
							otherparticipant.setIs_admin(false);
							otherparticipant.setJid(user.getJid());
							otherparticipant.setQeon_id(user.getQeonid());
							inviteusers.add(otherparticipant);
						}
						// Local lists are not updated here; they change only when initiateView
						// runs again.
						MultichatHelper.addMember(group, inviteusers);
					}

					list_user_layout.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_profile, menu);
		// Save is shown only to admins, using isAdmin as initiateView set it before the menu was
		// built.
		itemSave = menu.findItem(R.id.action_save);
		itemSave.setIcon(QPocketThemeElementsList.get(this).getIcon_ab_save());
		if (isAdmin) {
			itemSave.setVisible(true);
		} else {
			itemSave.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			// An empty name stops the save with a toast; a name made only of spaces is not empty
			// and passes.
			if (etGroupName.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(this, getResources().getString(R.string.GlossGroupNameEmpty), Toast.LENGTH_SHORT).show();
			} else {
				showProgressDialog(GroupDetailActivity.this, "Please wait..", false, 20000, null);
				// The name is set on the in-memory group before either path, so both the upload
				// path and updateGroup send the new name.
				group.setGroup_chat_name(etGroupName.getText().toString());
				// With a picture, updateGroup runs only after the upload succeeds, and then from
				// the worker thread.
				if (fileGroupImage != null && fileGroupImage.exists()) {
					uploadPictureFromFile(fileGroupImage, group);
				} else {
					updateGroup();
				}
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles only the camera icon and the group picture; the camera is registered only for
	 * admins.
	 */
	public void onClick(View v) {
		if (v == camera) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			GroupDetailActivity activity = this;
			builder.setItems(new CharSequence[] { getResources().getString(R.string.GlossPopupTakePhoto), getResources().getString(R.string.GlossPopupGallery) }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 is the take-photo entry; the file name carries the current time so
					// each capture gets its own file in the image folder.
					if (which == 0) {
						tempUri = Uri.fromFile(new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER), "Qpocket_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
						((QeonChatActivity) activity).toImageCamera(tempUri);
					} else {
						((QeonChatActivity) activity).toImageGallery();
					}
				}
			});
			builder.show();
		} else if (v == imgGroup) {
			// Needs a non-empty URL containing a dot, since the original-size URL is built around
			// the last dot.
			if (group.getGroup_chat_image() != null && !group.getGroup_chat_image().equals("") && group.getGroup_chat_image().contains(".")) {
				// Swap the character before the extension for "o" to get the original-size image
				String oriUrl = group.getGroup_chat_image();
				// For .../pic_t.jpg the character before the last dot is dropped and o inserted,
				// giving .../pic_o.jpg.
				oriUrl = oriUrl.substring(0, oriUrl.lastIndexOf(".") - 1) + "o" + oriUrl.substring(oriUrl.lastIndexOf("."));
				Logr.d("zxc", "" + oriUrl);
				QeonUtils.popUpImageView(this, oriUrl, group.getGroup_chat_image());
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101 and 105 take the Uri from the returned Intent and crop it.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				tempUri = data.getData();
				toCrop(tempUri);
			}
		} else if (requestCode == 105) {
			if (resultCode == RESULT_OK) {
				tempUri = data.getData();
				// Keeps a persistable grant limited to whichever of the read and write flags the
				// returned Intent carried.
				final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(tempUri, takeFlags);
				toCrop(tempUri);
			}
		} else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				// 102 ignores the Intent data and uses tempUri, set in onClick before
				// toImageCamera; the media scanner broadcast makes the new file visible to other
				// apps before cropping.
				if (tempUri != null) {
					Logr.d(tempUri.getPath());
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaScanIntent.setData(tempUri);
					sendBroadcast(mediaScanIntent);
					toCrop(tempUri);
				}
			}
		} else if (requestCode == 103 || requestCode == 104) {
			if (resultCode == RESULT_OK) {
				// 103 and 104 deliver the cropped File as a serializable extra; it is previewed at
				// once and kept for the next Save.
				fileGroupImage = (File) data.getSerializableExtra("file");
				if (fileGroupImage.exists()) {
					Bitmap mybitmap = BitmapFactory.decodeFile(fileGroupImage.getAbsolutePath());
					imgGroup.setImageBitmap(mybitmap);
				}
			}
		}
	}

	/**
	 * Runs the whole request on a new thread, so the caller returns at once. Sends the compressed
	 * image as media with the logged-in user's relog_key, the group jid and a fixed target_id in
	 * one multipart POST.
	 */
	public void uploadPictureFromFile(final File file, final GroupChatEntity my_group) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpPost httpPost = new HttpPost(QeonUtils.host("https://chat-api.example/upload/group/profile"));

					// Passes the file to Utils with 800 and 600; when that yields null the media
					// part is left out and the other fields are still sent.
					ContentBody filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName(), 800, 600);
					MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					if (filePhoto != null) {
						reqEntity.addPart("media", filePhoto);
					}
					reqEntity.addPart("relog_key", new StringBody(QeonChatApplication.getLoggedInUser().getRelogKey()));
					reqEntity.addPart("group_id", new StringBody(my_group.getGroup_chat_jid()));
					reqEntity.addPart("target_id", new StringBody("2"));
					httpPost.setEntity(reqEntity);
					HttpResponse response = httpClient.execute(httpPost);
					// Success needs both HTTP 200 and a JSON "code" of 200. Any other outcome is
					// only logged; an exception cancels the progress dialog and shows a message.
					// No event is posted from here.
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity resEntity = response.getEntity();
						if (resEntity != null) {
							final String response_str = EntityUtils.toString(resEntity).trim();
							Logr.d(response_str);
							JSONObject object = null;
							object = new JSONObject(response_str);
							if (object.getInt("code") == 200) {
								JSONObject jsonData = object.getJSONObject("data");
								// Stores url_thumb on the activity's group field, and updateGroup
								// then runs on this worker thread.
								group.setGroup_chat_image(jsonData.getString("url_thumb"));
								updateGroup();
							} else {
								Logr.d("Error when send picture");
							}
						}

					} else {
						Logr.d("Error when send picture");
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					notifyUploadFailed();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					notifyUploadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					notifyUploadFailed();
				} catch (JSONException e) {
					e.printStackTrace();
					notifyUploadFailed();
				} finally {
					// The connection manager is shut down whether the request succeeded or threw.
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();

	}

	/**
	 * The picture update is sent only when a local picture file exists; the name update is always
	 * sent, even when the name is unchanged.
	 */
	public void updateGroup() {
		if (fileGroupImage != null && fileGroupImage.exists()) {
			MultichatHelper.updateGroupPicture(group);
		}

		MultichatHelper.updateGroupName(group);
	}
}
