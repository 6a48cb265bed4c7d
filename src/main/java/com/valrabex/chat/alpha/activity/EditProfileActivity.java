/*
 * Lets the owner edit their stored profile and photo. onCreate fills the form from the owner
 * UserEntity, and onClick opens pickers for the photo source, the province and the city. Save
 * copies the form back into that same entity and sends it as a QeonProfileStanza through
 * ContactHelper. Picked or captured images return through onActivityResult, which passes their Uri
 * to toCrop and hands some results to SendImage. SendImage uploads the image on a worker thread
 * and, on success, stores the returned URL, saves the user locally and sends the profile packet.
 */
package com.valrabex.chat.alpha.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.CityEntity;
import com.valrabex.chat.alpha.daogenerator.ProvinceEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.CityEntityManager;
import com.valrabex.chat.alpha.daomanager.ProvinceEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.util.FileExternalStorageUtil;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.valrabex.chat.alpha.util.Utils;
import com.valrabex.chat.alpha.view.RobotoEditText;
import com.valrabex.chat.alpha.view.RobotoTextView;
import com.calmevio.qeon.packet.QeonProfileStanza;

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

public class EditProfileActivity extends QeonChatActivity implements View.OnClickListener{
	ImageView upload, profile;
	RobotoEditText fullname, bio;
	RobotoTextView city, province, qeonid;
	/**
	 * Camera target or picked image Uri. It is saved in onSaveInstanceState so a recreated
	 * activity still has it when the capture result arrives, because that branch reads this field
	 * rather than the returned Intent.
	 */
	Uri tempUri;
	UserEntity user;
	ProgressBar progress;
	/**
	 * City names of the currently chosen province. It stays null until a province is known, and
	 * while it is null the city picker does nothing.
	 */
	ArrayList<String> cities;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editprofile);
		// Restores the Uri written by onSaveInstanceState, so a capture started before recreation
		// can still be cropped.
		if (savedInstanceState != null) {
			tempUri = savedInstanceState.getParcelable("tempUri");
		}
		// If no owner profile is stored, user is null and the form is left empty.
		user = UserEntityManager.get(this).getOwnerProfile();
		getSupportActionBar().setTitle(getResources().getString(R.string.GlossTitleEditProfile));
		upload = (ImageView) findViewById(R.id.camera);
		profile = (ImageView) findViewById(R.id.profile);
		fullname = (RobotoEditText) findViewById(R.id.fullname);
		city = (RobotoTextView) findViewById(R.id.city);
		province = (RobotoTextView) findViewById(R.id.province);
		bio = (RobotoEditText) findViewById(R.id.bio);
		qeonid = (RobotoTextView) findViewById(R.id.qeonid);
		progress = (ProgressBar) findViewById(R.id.progress);
		
		progress.setVisibility(View.INVISIBLE);
		profile.setOnClickListener(this);
		upload.setOnClickListener(this);
		city.setOnClickListener(this);
		province.setOnClickListener(this);
		
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.getUrl_photo(),
					profile, QeonUtils.opt);
			fullname.setText(user.getFullname());
			qeonid.setText(user.getQeonid());
			bio.setText(user.getBio());
			// Province is not stored on the user. It is found from the city's province_id, and
			// that same id fills cities so the city picker works without picking the province
			// again.
			if(user.getCity_id() != null) {
				CityEntity ent = CityEntityManager.get(this).getCityByCityId(user.getCity_id());
				city.setText(ent.getCity_name());
				
				province.setText(ProvinceEntityManager.get(this).getProvinceByProvinceId(ent.getProvince_id()).getProvince_name());
				cities = CityEntityManager.get(getApplicationContext()).getAllStringCityInProvinceId(ent.getProvince_id());
			}
		}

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
		case android.R.id.home:
			finish();
			break;
		case R.id.action_save:
			// If any of the four fields is empty, only a toast is shown and the activity stays
			// open.
			if (fullname.getText().length() < 1 || province.getText().length() < 1 || city.getText().length() < 1 
					 || bio.getText().length() < 1){
				Toast.makeText(this, getResources().getString(R.string.GlossToastErrorEditProfile), Toast.LENGTH_LONG).show();
			}else{
				QeonProfileStanza packet = new QeonProfileStanza();
				user.setFullname(fullname.getText().toString());
				// The city id comes from looking up the displayed city name, so the text shown
				// must match a stored city name exactly. The province is saved only through the
				// city it contains.
				CityEntity obj = CityEntityManager.get(this).getCityByCityName(city.getText().toString());
				user.setCity_id(obj.getCity_id());
				user.setBio(bio.getText().toString());
				
				packet.addItem(UserEntity.toRosterItem(user));
				ContactHelper.updateProfile(packet);
				// Both menu branches fall through to super after the switch.
				finish();
				QeonChatApplication.getInstance().trackEvent("Profile", "Edit Profile", "EditProfileActivity");
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(final View v) {
		// Captured so the dialog's anonymous listener can call the inherited toImageCamera and
		// toImageGallery.
		final EditProfileActivity activity = this;
		if(v == upload || v == profile)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String values[] = new String[] {getResources().getString(R.string.GlossPopupTakePhoto), getResources().getString(R.string.GlossPopupGallery)};
			builder.setItems(values, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 is the first option, take photo. It builds a timestamped .jpg file in
					// the external image folder and stores its Uri in tempUri before launching the
					// camera, because the capture result is read back from this field.
					if(which == 0)
					{
						tempUri = Uri.fromFile(new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER), "Qpocket_"+String.valueOf(System.currentTimeMillis())+".jpg"));

						((QeonChatActivity)activity).toImageCamera(tempUri);
					}
					else
						((QeonChatActivity)activity).toImageGallery();
				}
			});
			
			builder.show();
		}else if(v == province){
			// Choosing a province clears the city text and reloads cities for that province, so a
			// city from the previous province cannot stay selected.
			ArrayList<String> data = ProvinceEntityManager.get(this).getAllStringProvinces(); 
			final CharSequence[] items = data.toArray(new CharSequence[data.size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.GlossHintProvince));
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	province.setText(items[item]);
			    	city.setText("");
			    	// This local variable shadows the province field, so inside this listener the
			    	// name means the ProvinceEntity and not the text view.
			    	ProvinceEntity province = ProvinceEntityManager.get(getApplicationContext()).getProvinceByProvinceName(items[item].toString());
			    	cities = CityEntityManager.get(EditProfileActivity.this.getApplicationContext()).getAllStringCityInProvinceId(province.getProvince_id());
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}else if(v == city){
			// With no province known, cities is null and tapping the city field does nothing.
			if(cities != null){
			    final CharSequence[] items = cities.toArray(new CharSequence[cities.size()]);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
				builder.setTitle(getResources().getString(R.string.GlossHintCity));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	city.setText(items[item]);
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 105) {
			if (resultCode == RESULT_OK) {
				tempUri = data.getData();
				
				// Keeps only the read and write grant bits that the result carries, then takes
				// them as a persistable permission so access to the returned Uri outlasts this
				// activity before the Uri is cropped.
				int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(tempUri, takeFlags);
				
				toCrop(tempUri);
			}
		}else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				// The picked Uri comes straight from the result Intent and becomes tempUri before
				// cropping.
				tempUri = data.getData();
				toCrop(tempUri);
			}
		} else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				// This branch ignores the result Intent and uses tempUri, set before launch. It
				// broadcasts a media scan of the file and then crops it. If tempUri was lost,
				// nothing happens.
				if(tempUri != null){
					Logr.d(tempUri.getPath());
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaScanIntent.setData(tempUri);
					sendBroadcast(mediaScanIntent);
					toCrop(tempUri);
				}
			}
		} else if(requestCode == 103
				||requestCode == 104){
			if (resultCode == RESULT_OK) {
				// The whole Intent is passed on, and SendImage expects a File in its "file" extra.
				SendImage(data);
			}
		}
	}
	
	/**
	 * Shows the progress bar, reads the File from the "file" extra and starts a thread that posts
	 * the image as a multipart request. On a 200 reply whose JSON code is also 200, it stores the
	 * returned URL on user, shows the new image, saves the user locally and sends a profile
	 * packet.
	 */
	private void SendImage(Intent data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progress.setVisibility(View.VISIBLE);
			}
		});
		final File rootSdCardFolder = (File) data
				.getSerializableExtra("file");

		Thread threadUpload = new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					// read the saved connection speed
					SharedPreferences sp = getApplication().getSharedPreferences("com.chat.hive.pref", MODE_PRIVATE);
					String s = sp.getString("pref_connection_speed", String.valueOf(QeonUtils.ConnectionSpeed.VERY_SLOW));
					
					// A missing preference defaults to VERY_SLOW, so the warning appears until a
					// speed is saved. It only warns, and the upload still goes ahead.
					if(s.equals(String.valueOf(QeonUtils.ConnectionSpeed.VERY_SLOW))
							||s.equals(String.valueOf(QeonUtils.ConnectionSpeed.SLOW)))
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(EditProfileActivity.this, "Your Connection Speed is too slow", Toast.LENGTH_SHORT).show();
							}
						});
					 
					HttpPost httpPost = new HttpPost(
							QeonUtils.host("https://upload.example/users/picture"));
					// Builds the file part from the file's path and name, with 800 and 600 passed
					// to the compressor. A null result sends the request without a media part.
					ContentBody filePhoto = Utils
							.compressImageBeforeUpload(
									rootSdCardFolder.getPath(),
									rootSdCardFolder.getName(), 800, 600);
					
					org.apache.http.entity.mime.MultipartEntity reqEntity = new org.apache.http.entity.mime.MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);
					if (filePhoto != null) {
						reqEntity.addPart("media", filePhoto);
					}
					// The other fields are sent as plain string parts next to the media part.
					reqEntity.addPart("relog_key",
							new StringBody(QeonChatApplication.getLoggedInUser()
									.getRelogKey()));
					reqEntity.addPart("target_id", new StringBody("2"));
					
					httpPost.setEntity(reqEntity);

					Logr.v("NF", "start 1");
					HttpResponse response = httpClient.execute(httpPost);
					Logr.v("NF", "start 2");
					// Success needs both an HTTP 200 status and a JSON "code" of 200. Every other
					// outcome is only logged.
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity resEntity = response.getEntity();
						if (resEntity != null) {
							String responseStr = EntityUtils.toString(
									resEntity).trim();
							Logr.d(responseStr);
							Logr.v("NF", "start 3");
							JSONObject object = new JSONObject(responseStr);
							if (object.getInt("code") == 200) {
								JSONObject jsonData = object
										.getJSONObject("data");
								
								QeonProfileStanza packet = new QeonProfileStanza();
								// The URL is set on the shared user before the UI runnable below
								// reads it.
								user.setUrl_photo(jsonData.getString("url_original"));
								packet.addItem(UserEntity.toRosterItem(user));
								
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Runs on the UI thread. The progress bar is hidden as
										// soon as loading starts, and the loaded bitmap is set on
										// the view when loading completes.
										ImageLoader.getInstance().displayImage(user.getUrl_photo(), profile, new ImageLoadingListener() {
											
											@Override
											public void onLoadingStarted(String imageUri, View view) {
												
												progress.setVisibility(View.INVISIBLE);
											}
											
											@Override
											public void onLoadingFailed(String imageUri, View view,
													FailReason failReason) {
											}
											
											@Override
											public void onLoadingComplete(String imageUri, View view,
													Bitmap loadedImage) {
												profile.setImageBitmap(loadedImage);
											}
											
											@Override
											public void onLoadingCancelled(String imageUri, View view) {
											}
										});
									}
								});
								// Saves the updated user locally and then sends the packet. Both
								// run on the upload thread, not the UI thread.
								UserEntityManager.get(EditProfileActivity.this.getApplicationContext()).insertOrReplaceUser(user);
								
								Logr.d(packet.toXML().toString());
								ContactHelper.updateProfile(packet);
							} else {
								Logr.v("Message", "Failed");
								Logr.d("Error when send picture");
							}
						}
					} else {
						Logr.v("Message", "Failed");
						Logr.d("Error when send picture");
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
					// Runs whether or not the request succeeded, releasing the connections of this
					// upload's own client.
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
		threadUpload.start();
	}
}
