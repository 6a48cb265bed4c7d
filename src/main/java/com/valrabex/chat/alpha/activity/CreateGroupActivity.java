/*
 * Lets the user name a new group chat, pick participants from a searchable contact list and
 * optionally set a cropped group picture. Saving builds a room JID, then either uploads the
 * picture on a background thread and creates the group from its callback, or creates the group
 * straight away. createGroup hands the participant list to MultichatHelper. The screen waits
 * behind a progress dialog until an EventBus GroupChatEntity array whose first id matches arrives;
 * it then stores a group room, closes and opens the room. The shared group field carries id, name
 * and image across these steps.
 */
package com.valrabex.chat.alpha.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.adapter.ListContactForCreateGroupAdapter;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.GroupChatEntity;
import com.valrabex.chat.alpha.daogenerator.ParticipantGroupEntity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.RoomEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.RoomEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.MultichatHelper;
import com.valrabex.chat.alpha.util.FileExternalStorageUtil;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.valrabex.chat.alpha.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class CreateGroupActivity extends QeonChatActivity implements View.OnClickListener{
	ListView listView;
	EditText etSearch,etGroupName;
	ArrayList<UserEntity> users;
	ListContactForCreateGroupAdapter adapter;
	ImageView imageView,imgCamera;
	/**
	 * Cropped picture chosen for the group; when set and present on disk, saving uploads it before
	 * creating the group.
	 */
	File fileGroupImage;
	/**
	 * URI of the image being captured or picked, kept across recreation through
	 * onSaveInstanceState so the camera result can still find the file.
	 */
	Uri tempUri;
	/**
	 * The group under construction; its id stays null until save, so equalsIgnoreCase in onEvent
	 * returns false and every event before then is ignored.
	 */
	GroupChatEntity group = new GroupChatEntity();
	ProgressBar progress;
	public void onEvent(Object obj) {
	// Only arrays are handled, and only the first element is compared, case-insensitively, with
	// this screen's group id.
	if (obj instanceof GroupChatEntity[]) {
		GroupChatEntity groupchats[] = (GroupChatEntity[]) obj;
		if (groupchats.length > 0) {
			GroupChatEntity gc = groupchats[0];
			if (gc.getGroup_chat_id().equalsIgnoreCase(group.getGroup_chat_id())) {
				cancelProgressDialog();
				// A room of type GROUP keyed by the group JID is stored locally, then this screen
				// closes and the MUC room screen opens for the new group.
				RoomEntity room = new RoomEntity();
				room.setRoom_id(gc.getGroup_chat_jid());
				room.setRoom_type(QeonDaoUtil.RoomType.GROUP);
				room.setRoom_title(gc.getGroup_chat_name());
				RoomEntityManager.get(this).insertOrReplaceRoom(room);
				finish();
				toMUCRoomActivity(gc.getGroup_chat_id(), gc.getGroup_chat_name());
				
			}
		}

	}
}

@Override
public void onDestroy() {
	super.onDestroy();
	/**
	 * Unregister event
	 */
	EventBus.getDefault().unregister(this);
}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_layout);
		// Restores the pending image URI if the activity was recreated while the camera or gallery
		// was open.
		if (savedInstanceState != null) {
			tempUri = savedInstanceState.getParcelable("tempUri");
		}
		Appsflyer("CreateGroupActivity");
		/**
		 * Register event
		 */
		EventBus.getDefault().register(this);
		
		listView = (ListView)findViewById(R.id.listContact);
		etSearch = (EditText)findViewById(R.id.etSearch);
		etGroupName = (EditText)findViewById(R.id.etGroupName);
		imageView = (ImageView)findViewById(R.id.imgGroup);
		imgCamera = (ImageView)findViewById(R.id.camera);
		progress = (ProgressBar)findViewById(R.id.progress);
		imageView.setOnClickListener(this);
		imgCamera.setOnClickListener(this);
		
		users = UserEntityManager.get((this)).getAllAlphabetUsers();	
		adapter = new ListContactForCreateGroupAdapter(users, this,false);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);//set multiple choices
		
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {		
				// Each keystroke refilters the adapter by the full current search text.
				CreateGroupActivity.this.adapter.getFilter().filter(arg0);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempUri != null) {
			outState.putParcelable("tempUri", tempUri);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/**
		 * Use edit profile menu on upper right
		 */
		getMenuInflater().inflate(R.menu.edit_profile, menu);
		MenuItem itemSave = menu.findItem(R.id.action_save);
		itemSave.setIcon(QPocketThemeElementsList.get(this).getIcon_ab_save());
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	
		/**
		 * Save button: create the group with the chosen participants
		 */
		case R.id.action_save:
			// Only an empty name is rejected here; a name of spaces passes and later loses those
			// spaces in the JID.
			if (etGroupName.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(this, getResources().getString(R.string.GlossGroupNameEmpty), Toast.LENGTH_SHORT).show();
				
			} else if (adapter.getChoosedUser().size() > 0  ){
				// Save requires at least one chosen contact besides the creator; the dialog covers
				// the upload and the wait for the group event.
				showProgressDialog(this, "Please wait..", false, 20000, null);
				/**
				 * Generate group id as groupname_timestamp_userid@conference.chat.example
				 */
				final String roomJid = etGroupName.getText().toString().toLowerCase().replace(" ","")+"_"+ System.currentTimeMillis()+"_"+getLoggedInUser().getContactInfo().getQeonid().toLowerCase()+"@"+System.getProperty("qeon.muc.domain", "conference.chat.example");
				// The same string serves as both id and JID, and the id is what onEvent later
				// matches.
				group.setGroup_chat_id(roomJid);
				group.setGroup_chat_jid(roomJid);
				group.setGroup_chat_name(etGroupName.getText().toString());
				// With a picture, createGroup is called from the upload thread after the server
				// returns the image URL; otherwise it runs here on the UI thread.
				if (fileGroupImage != null && fileGroupImage.exists()) {
					
					uploadPictureFromFile(fileGroupImage,group);
				}else{
				createGroup();
				}

			} else{
			Toast.makeText(this, "Please Choose Group Participant", Toast.LENGTH_SHORT).show();
			}
			break;
		
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v == imgCamera || v ==imageView) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final QeonChatActivity activity = this;
			builder.setItems(
					new CharSequence[] {
							getResources().getString(R.string.GlossPopupTakePhoto),
							getResources().getString(R.string.GlossPopupGallery) }, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// Take Photo
								tempUri = Uri.fromFile(new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER),
										"Qpocket_"+String.valueOf(System.currentTimeMillis())+".jpg"));
								// The target file URI is stored in tempUri before launching,
								// because the capture result is read back from that field rather
								// than from the returned intent.
								activity.toImageCamera(tempUri);

							} else {
								// Gallery Photo
								activity.toImageGallery();
							}
							
						}
					});
			builder.show();
		}
		
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 101 and 105 carry the chosen image URI in the returned intent, which goes straight
		// to cropping; 105 also takes a persistable permission using only the read and write grant
		// flags set on that intent.
		if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				tempUri = data.getData();
				toCrop(tempUri);
			}
		} else if (requestCode == 105) {
			if (resultCode == Activity.RESULT_OK) {
				tempUri = data.getData();
				final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		        // Check for the freshest data.
		        getContentResolver().takePersistableUriPermission(tempUri, takeFlags);
				toCrop(tempUri);
			}
		} else if (requestCode == 102) {
			// For 102 the returned intent is not read; the file at tempUri is announced to the
			// media scanner and then cropped, and nothing happens if tempUri is null.
			if (resultCode == Activity.RESULT_OK) {
				if (tempUri != null) {
					Logr.d(tempUri.getPath());
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaScanIntent.setData(tempUri);
					sendBroadcast(mediaScanIntent);
					toCrop(tempUri);
				}
			}
		} else if (requestCode == 103 || requestCode == 104) {
			// Codes 103 and 104 return the cropped file as the "file" extra; it is kept for upload
			// on save and shown in the group image view.
			if (resultCode == Activity.RESULT_OK) {
				// Show the cropped group picture
				fileGroupImage = (File) data.getSerializableExtra("file");
				if (fileGroupImage.exists()) {
					Bitmap mybitmap = BitmapFactory.decodeFile(fileGroupImage.getAbsolutePath());
					 imageView.setImageBitmap(mybitmap);
				}
				
			}
		}
	}
	
public void createGroup(){
	// The group id must already have been set by the save handler.
	final String roomJid = group.getGroup_chat_id();
	
	ArrayList<ParticipantGroupEntity> participants =new ArrayList<ParticipantGroupEntity>();
	// The logged-in user goes first and is the only admin; each chosen contact follows as a
	// non-admin, all tagged with the room JID, so choosing 2 contacts gives 3 participants.
	ParticipantGroupEntity participant = new ParticipantGroupEntity();
	participant.setGroup_id(roomJid);
	participant.setImage(getLoggedInUser().getContactInfo().getUrl_photo());
	participant.setIs_admin(true);
	participant.setJid(getLoggedInUser().getContactInfo().getJid());
	participant.setQeon_id(getLoggedInUser().getContactInfo().getQeonid());
	participants.add(participant);
	for(int i=0;i<adapter.getChoosedUser().size();i++){
		UserEntity user = adapter.getChoosedUser().get(i);
		ParticipantGroupEntity otherparticipant = new ParticipantGroupEntity();
		otherparticipant.setGroup_id(roomJid);
		otherparticipant.setImage(user.getUrl_photo());
		otherparticipant.setIs_admin(false);
		otherparticipant.setJid(user.getJid());
		otherparticipant.setQeon_id(user.getQeonid());
		participants.add(otherparticipant);
	}
	
	// Completion is not handled here: the screen closes only when onEvent sees a matching
	// GroupChatEntity array.
	MultichatHelper.addGroup(group, participants);
	QeonChatApplication.getInstance().trackEvent("Group","Create","createGroup");
	
}


	public void uploadPictureFromFile(final File file,final GroupChatEntity my_group){
		// The HTTP work runs on a plain background thread, keeping network I/O off the UI thread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try{
					HttpPost httpPost = new HttpPost(
							QeonUtils.host("https://atlas.example/qpocket/upload/group/profile"));
					
					 // The image is compressed with the arguments 800 and 600; if that yields
					 // null, the request goes out without a media part.
					 ContentBody filePhoto = Utils.compressImageBeforeUpload(file.getPath(),file.getName(),800,600);
					
					MultipartEntity reqEntity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);
					if(filePhoto!=null){
					reqEntity.addPart("media", filePhoto);
					}
					// Besides the image, the form carries the user's relog key, the group JID and
					// a fixed target_id of "2".
					reqEntity.addPart("relog_key",new StringBody(QeonChatApplication.getLoggedInUser().getRelogKey()));
					reqEntity.addPart("group_id",new StringBody(my_group.getGroup_chat_jid()));
					reqEntity.addPart("target_id",new StringBody("2"));
					httpPost.setEntity(reqEntity);
					HttpResponse response = httpClient.execute(httpPost);
					// Only an HTTP 200 whose JSON body also has code 200 proceeds; data.url_thumb
					// becomes the group image and createGroup runs on this background thread,
					// while other statuses only log.
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity resEntity = response.getEntity();

						if (resEntity != null) {

							String r_str = EntityUtils.toString(resEntity).trim();
							Logr.d(r_str);
							JSONObject response_obj = new JSONObject(r_str);
							if (response_obj.getInt("code") == 200) {
								JSONObject jsonData = response_obj.getJSONObject("data");
								group.setGroup_chat_image(jsonData.getString("url_thumb"));
								createGroup();
								

							} else {
								Logr.d("Error when send picture");

							}

						}

					} else {
						Logr.d("Error when send picture");

					}

				} catch (UnsupportedEncodingException e) {
					// Encoding, protocol, I/O and JSON failures each log and call
					// notifyUploadFailed.
					e.printStackTrace();
					Logr.d(e.getMessage());
					notifyUploadFailed();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					Logr.d(e.getMessage());
					notifyUploadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					Logr.d(e.getMessage());
					notifyUploadFailed();
				} catch (JSONException e) {
					e.printStackTrace();
					notifyUploadFailed();
				} finally {
					// The connection manager is shut down on every path, success or failure.
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		/**
		 * Using Google Analytics
		 */
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		
	}
	/**
	 * Stop is reported here, and start is reported in onStart.
	 */
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
