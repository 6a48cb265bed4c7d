/*
 * Shows a chat conversation as a list in which a date header row is inserted before each group of
 * messages, with the groups supplied by ChatDateIndexer. Adapter positions count both headers and
 * messages, and getItem converts a position back to an index in items by subtracting the section
 * offset and one. getView either builds a header or a message bubble. A message uses the incoming
 * or outgoing layout depending on whether its sender equals the owner's jid, and then renders a
 * stamp, a picture or emoji text. Outgoing messages show a delivery icon, and failed ones open a
 * resend/delete menu. CustomFilter does not narrow the list: it stores the search text in sFilter,
 * which getView highlights, and collects matching item indexes in positionSearch.
 */
package com.valrabex.chat.alpha.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.ChatActivity;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.StampEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.daomanager.StampEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.model.EmojiLibrary;
import com.valrabex.chat.alpha.util.FileExternalStorageUtil;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.valrabex.chat.alpha.util.Utils;
import com.calmevio.qeon.QeonXMPPConnection;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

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
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class ListChatAdapter extends BaseAdapter implements SectionIndexer{

	/**
	 * Created on the first getFilter call and reused after that, so the same CustomFilter instance
	 * is shared by every search.
	 */
	Filter mFilter;
	/**
	 * Formats the time of each message bubble in 24-hour form using the device locale, for example
	 * a 14:05 timestamp becomes "14:05".
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	
	/**
	 * Backing list of messages, in the order used by indexer. A position in this list is a message
	 * index, not an adapter position, because adapter positions also count the header rows.
	 */
	ArrayList<MessageEntity> items;
	ChatDateIndexer indexer;
	QeonChatActivity context;
	
	/**
	 * Indexes into items, not adapter positions, of the messages whose content contains the
	 * current filter text. performFiltering clears and refills it, and getPositionSearch hands out
	 * the list itself.
	 */
	ArrayList<Integer> positionSearch = new ArrayList<Integer>();
	/**
	 * Current search text. An empty string means no highlight is applied in getView.
	 */
	String sFilter="";
	
	/**
	 * The owner's jid, compared with each message's from_user to decide between the self layout
	 * and the incoming layout.
	 */
	String ownJid;
	
	/**
	 * Returned by getItemViewType. Header rows are TYPE_SECTION and message rows are TYPE_NORMAL.
	 */
	private static final int TYPE_SECTION = 0;
	private static final int TYPE_NORMAL = 1;
	
	/**
	 * The owner profile returned by UserEntityManager is dereferenced right away, so one must
	 * already be stored before the adapter is created.
	 */
	public ListChatAdapter(ArrayList<MessageEntity> items, QeonChatActivity context) {
		
		this.items = items;
		this.context = context;
		indexer = new ChatDateIndexer(items);
		
		//get myuser
		UserEntity myuser = UserEntityManager.get(context).getOwnerProfile();
		ownJid = myuser.getJid();
		
	}
	
	/**
	 * Rebuilds the indexer together with the list so that the section counts always describe the
	 * current items. Refreshing the view is left to the caller, because notifyDataSetChanged is
	 * not called here.
	 */
	public void setItem(ArrayList<MessageEntity> items){
		this.items = items;
		indexer = new ChatDateIndexer(items);
	}
	
	public ArrayList<Integer> getPositionSearch(){
		return positionSearch;
	}
	
	
	
	@Override
	public int getCount() {
		// One row per message plus one header per section. For example, 5 messages spread over 2
		// sections give 7 rows.
		return items.size() + indexer.getSections().length;
	}

	@Override
	public Object getItem(int position) {
		// Header rows return null. For a message row, the index is position minus
		// getSectionOffset(position) minus one. If the offset is 0 at position 2, for instance,
		// the row maps to items.get(1).
		return getItemViewType(position) == TYPE_NORMAL ? items.get(position 
                - indexer.getSectionOffset(position) - 1) : null;
	}

	@Override
	public int getItemViewType(int position) {
		// A row is a header exactly when it is the first position of the section it belongs to.
		int sectionStart = getPositionForSection(getSectionForPosition(position));
        return position == sectionStart ? TYPE_SECTION : TYPE_NORMAL;
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		LayoutInflater inflater = context.getLayoutInflater();
		
		int type = getItemViewType(position);
		
		// Header rows are always inflated fresh and ignore convertView. They are tagged with
		// isSection so that the message branch never reuses them.
		if(type == TYPE_SECTION){
			rowView = inflater.inflate(R.layout.chat_index, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.index = (TextView) rowView.findViewById(R.id.txtIndex);
			
			viewHolder.isSection=true;
			viewHolder.isSelf=false;
			
			// The header text comes from the calendar of the section that contains this position,
			// formatted by QeonUtils.
			Calendar cal = indexer.getSectionCalendar(getSectionForPosition(position));
			String archiveText = QeonUtils.getArchiveTextFromCalendarForChat(context, cal);
			
			viewHolder.index.setText(archiveText);
			
			rowView.setTag(viewHolder);
			
			
		}else{
			
			// The cast holds because getItem returns a MessageEntity for every TYPE_NORMAL row.
			final MessageEntity item = (MessageEntity) getItem(position);
			
			// Binding a NEW message asks the activity to mark it read. This requires the context
			// to also be a ChatActivity, and it runs on each bind while the status is still NEW.
			if(item.getStatus()== QeonDaoUtil.MessageState.NEW){
				((ChatActivity)context).markAsMessageRead(item);
			}
			
			
			boolean isSelf=false;
			// from_user must be non-null, because equals is called on it.
			if(item.getFrom_user().equals(ownJid)){
				isSelf=true;
			}
			
			// A recycled view is reused only if it is a message row with the same direction. The
			// incoming and outgoing layouts differ, and only the outgoing one has an error icon,
			// so anything else is inflated again.
			if(rowView==null || ((ViewHolder)rowView.getTag()).isSelf != isSelf || ((ViewHolder)rowView.getTag()).isSection){
				final ViewHolder viewHolder = new ViewHolder();
				
				if(!isSelf){
					rowView = inflater.inflate(R.layout.chat_item, null);
					viewHolder.isSelf = false;
				}else{
					rowView = inflater.inflate(R.layout.chat_item_self, null);
					viewHolder.isSelf = true;
					// The error view exists only in the self layout. Later code touches it only
					// inside the isSelf branch.
					viewHolder.error = (ImageView) rowView.findViewById(R.id.error);
				}
				viewHolder.isSection=false;
				viewHolder.layout = (LinearLayout) rowView.findViewById(R.id.layout);
				viewHolder.message = (TextView) rowView.findViewById(R.id.txtMessage);
				viewHolder.time = (TextView) rowView.findViewById(R.id.txtTime);
				viewHolder.image = (ImageView) rowView.findViewById(R.id.imgPhoto);
				viewHolder.stamp = (ImageView) rowView.findViewById(R.id.imgStamp);
				viewHolder.status = (ImageView) rowView.findViewById(R.id.imgStatus);
				viewHolder.loading = (ProgressBar) rowView.findViewById(R.id.loading);
				
				rowView.setClickable(false);
				rowView.setTag(viewHolder);
			}
			
			String msgTime = "";
			
			// A message without a date keeps an empty time label.
			if(item.getMessage_date()!=null)
				msgTime = timeFormat.format(item.getMessage_date());
			
			ViewHolder holder = (ViewHolder) rowView.getTag();
			// Incoming backgrounds: buzz wins over NEW, which wins over plain. Outgoing rows only
			// distinguish buzz from the default. A null buzz flag counts as false.
			if(!holder.isSelf){
				
				if(item.getBuzz()!=null && item.getBuzz()){
					holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_buzz_right));
				}else if(item.getStatus() == QeonDaoUtil.MessageState.NEW){
					holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_incoming_new));
				}else{
					holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_incoming));
				}
				
				
				
			}else{
				
				if(item.getBuzz()!=null && item.getBuzz()){
					holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_buzz_left));
				}else{
					holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_outgoing_new));
				}
				
			}
			
			// Stamps have no bubble background and show only the stamp view. If no stamp entity
			// matches the id, the stamp view stays empty.
			if(item.getMessage_type() == QeonDaoUtil.ContentType.stamp){
				holder.layout.setBackgroundDrawable(null);
				
				StampEntity stamp = StampEntityManager.get(context).getStampByStampId(item.getStamp_id());

				// Clears any image left over from a recycled row before the new stamp loads.
				holder.stamp.setImageDrawable(null);
				holder.image.setVisibility(View.GONE);
				holder.stamp.setVisibility(View.VISIBLE);
				holder.message.setVisibility(View.GONE);
				holder.loading.setVisibility(View.GONE);
				if(stamp!=null){
					
					// The listener hides the stamp and shows the spinner while loading, then swaps
					// them back on completion. Failure and cancellation change nothing.
					ImageLoader.getInstance().displayImage(stamp.getUrl_image_stamp(),
						holder.stamp, 
						new ImageLoadingListener() {
	
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								holder.stamp.setVisibility(View.INVISIBLE);
								holder.loading.setVisibility(View.VISIBLE);
							}
		
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								
							}
		
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								holder.stamp.setVisibility(View.VISIBLE);
								holder.loading.setVisibility(View.GONE);
								
							}
		
							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								
							}
						}
					);
					
				}
			}else if(item.getMessage_type() == QeonDaoUtil.ContentType.picture){
				
				holder.stamp.setVisibility(View.GONE);
				holder.message.setVisibility(View.GONE);
				
				// A non-empty thumbnail URL means the picture is remote and loads through
				// ImageLoader. Otherwise the local file is decoded directly.
				if(item.getThumbnail()!=null && !item.getThumbnail().equals("")){
					ImageLoader.getInstance().displayImage(item.getThumbnail(),
						holder.image, 
						new ImageLoadingListener() {
	
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								holder.image.setVisibility(View.INVISIBLE);
								holder.loading.setVisibility(View.VISIBLE);
							}
		
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								holder.image.setVisibility(View.INVISIBLE);
								holder.loading.setVisibility(View.VISIBLE);
							}
		
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								holder.image.setVisibility(View.VISIBLE);
								holder.loading.setVisibility(View.GONE);
								
							}
		
							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								
							}
						}
					);
					
					// Tapping a remote picture copies the cached original into the image folder,
					// named by sender and message id, and asks the media scanner to index it. This
					// happens only if that file is not there yet, so repeated taps do not copy
					// again. The full image popup opens either way, even when the copy throws an
					// IOException.
					holder.image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							File cacheDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER), 
									"Qpocket_"+item.getFrom_user()+"_"+item.getMessage_id()+".jpg");
							if(!cacheDir.exists()){
								ImageView imgSaveToGalery = new ImageView(context);
								ImageLoader.getInstance().displayImage(item.getUrl_media(), imgSaveToGalery);
								
								//Save to gallery
								
								  File file = ImageLoader.getInstance().getDiscCache().get(item.getUrl_media());
								  
								  try {
									QeonUtils.copy(file, cacheDir);
									
									Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									Uri contentUri = Uri.fromFile(cacheDir);
									mediaScanIntent.setData(contentUri);
									context.sendBroadcast(mediaScanIntent);
								} catch (IOException e) {
									e.printStackTrace();
								}
								  
							}
							
							
							
							QeonUtils.popUpImageView(context, item.getUrl_media(), null);
						}
					});
					
				}else{ //local media
					
					// For a local picture, the file is decoded into the image view, and both the
					// image and the spinner are left visible.
					if(item.getLocalpath_media()!=null){
						
						File file = new File(item.getLocalpath_media());
						if(file!=null){
							holder.image.setImageBitmap(QeonUtils.decodeFile(file));
						}
						
					}
					
					holder.image.setVisibility(View.VISIBLE);
					holder.loading.setVisibility(View.VISIBLE);
					
				}
				
				// A NEW picture is also copied to the gallery on bind. The file name uses the
				// current time in milliseconds, so each bind while the message is still NEW writes
				// a file under a different name.
				if(item.getStatus() == QeonDaoUtil.MessageState.NEW){
					
					//Save to gallery
					
					File cacheDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER), 
							"Qpocket_"+item.getFrom_user()+"_"+System.currentTimeMillis()+".jpg");
					ImageView imgSaveToGalery = new ImageView(context);
					ImageLoader.getInstance().displayImage(item.getUrl_media(), imgSaveToGalery);
					
					  File file = ImageLoader.getInstance().getDiscCache().get(item.getUrl_media());
					  
					  try {
						QeonUtils.copy(file, cacheDir);
						
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri contentUri = Uri.fromFile(cacheDir);
						mediaScanIntent.setData(contentUri);
						context.sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
					}
					  
				}
			}else{

				// EmojiLibrary.get is called before getTextWithSmiley, and its return value is not
				// used.
				EmojiLibrary.get(context);
				Spannable messageSpan = EmojiLibrary.getTextWithSmiley(item.getMessage_content(), QeonChatApplication.getContext());
				
				// Fixed highlight colour for the search match.
				BackgroundColorSpan bcs = new BackgroundColorSpan(Color.parseColor("#00ffe4")); 
		    	
		    	// Only the first match is highlighted, and the comparison ignores case. For
		    	// example, content "Hello hello" with filter "LL" gives start 2 and end 4, so "ll"
		    	// in the first word is coloured.
		    	if(!sFilter.equalsIgnoreCase("")){
		    		if(item.getMessage_content().toLowerCase().contains(sFilter.toLowerCase())){
		    			int start = item.getMessage_content().toLowerCase().indexOf(sFilter.toLowerCase().toString());
						int end = start + sFilter.length();
						
						messageSpan.setSpan(bcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		    		}
	    			
	    		}
				
				holder.message.setText(messageSpan);
				
				holder.image.setVisibility(View.GONE);
				holder.stamp.setVisibility(View.GONE);
				holder.loading.setVisibility(View.GONE);
				
				holder.message.setVisibility(View.VISIBLE);
				
			}
			
			
			
			// Cleared on every bind so that a recycled row never shows an old status icon.
			holder.status.setImageDrawable(null);
			
			// Each outgoing state maps to one icon. A state not listed here leaves the icon blank,
			// with the error view hidden.
			if(isSelf){
			
				holder.error.setVisibility(View.GONE);
				
				if(item.getStatus() == QeonDaoUtil.MessageState.SENDING){
					holder.status.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_msg_sending));
				}else if(item.getStatus() == QeonDaoUtil.MessageState.SENT){
					holder.error.setVisibility(View.GONE);
					holder.status.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_msg_sent));
				}else if(item.getStatus() == QeonDaoUtil.MessageState.DELIVERED){
					holder.error.setVisibility(View.GONE);
					holder.status.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_msg_delivered));
				}else if(item.getStatus() == QeonDaoUtil.MessageState.READ){
					holder.error.setVisibility(View.GONE);
					holder.status.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_msg_read));
				}else if(item.getStatus() == QeonDaoUtil.MessageState.FAILED){
					// Failed messages show the error icon. Tapping it opens a popup menu with
					// resend and delete actions for this item.
					holder.error.setVisibility(View.VISIBLE);
					holder.error.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							PopupMenu popup = new PopupMenu(context, holder.error);
							
							popup.getMenuInflater().inflate(R.menu.chat_error, popup.getMenu());
							
							popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(
									MenuItem menuItem) {
								
								// Resend builds a new Smack Message that reuses the stored message
								// id as its packet id. It then branches on content type: stamp,
								// picture with a local file, or anything else sent as text.
								if(menuItem.getItemId() == R.id.resend){
									Message msg = new Message();
									
									if(item.getMessage_type() == QeonDaoUtil.ContentType.stamp){
									
										 msg.setContentType(Message.ContentType.stamp);
										 msg.setBody(item.getStamp_id());
										 msg.setPacketID(item.getMessage_id());
						    			 
						    			 // The stamp is sent only when both the XMPP connection
						    			 // and the activity's chat exist. Only after a successful
						    			 // send is the stored status set to SENT. When not
						    			 // connected, the message stays FAILED.
						    			 if(QeonXMPPConnection.getConnection()!=null && ((ChatActivity) context).getChat()!=null)
											try {
												((ChatActivity) context).getChat().sendMessage(msg);
												item.setStatus(QeonDaoUtil.MessageState.SENT);
												MessageEntityManager.get(context).insertOrReplaceMessage(item);
											} catch (SmackException.NotConnectedException e) {
												e.printStackTrace();
											}
										
									}else if(item.getMessage_type() == QeonDaoUtil.ContentType.picture
											&& item.getLocalpath_media()!=null){
										
										/* Upload picture to http server */
										msg.setPacketID(item.getMessage_id());
										// A picture is uploaded over HTTP first, and the activity
										// sends the chat message with the URLs that come back.
										msg.setType(Message.Type.chat);
										msg.setTimeStamp(item.getMessage_date().getTime());
										msg.setContentType(Message.ContentType.picture);
										
										final File file = new File(item.getLocalpath_media());
										final Message finalMsg = msg;
										// The upload runs on its own thread because Android
										// forbids network calls on the main thread.
										Thread thread = new Thread(new Runnable() {
											
											@Override
											public void run() {
												HttpClient httpClient = new DefaultHttpClient();
												try {
													
													// If no speed preference is saved, the default is
													// VERY_SLOW, which shows the warning toast. The
													// upload continues whatever the speed.
													SharedPreferences sp = context.getApplication().getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE);
			    									String speed = sp.getString("pref_connection_speed", String.valueOf(QeonUtils.ConnectionSpeed.VERY_SLOW));
			    									
			    									if(speed.equals(String.valueOf(QeonUtils.ConnectionSpeed.VERY_SLOW)) || speed.equals(String.valueOf(QeonUtils.ConnectionSpeed.SLOW))){
			    										// Toasts must be shown from the UI thread
			    										context.runOnUiThread(new Runnable() {
			    											@Override
			    											public void run() {
			    												Toast.makeText(context, "Your Connection Speed is too slow", Toast.LENGTH_SHORT).show();
			    											}
			    										});
			    									}
													
													HttpPost httpPost = new HttpPost(QeonUtils.host("https://upload.example/users/picture"));
													
													// First the file's own path is compressed. On API 19
													// and later, the code then tries to replace that
													// result with one taken from the MediaStore path of
													// the image.
													ContentBody filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
													if(Build.VERSION.SDK_INT>=19){
								        		    	try{
								        		    		
								        		    		// The document id is split at the colon and the
								        		    		// second part is used as the MediaStore _ID. For
								        		    		// example, "image:42" gives "42". Any exception in
								        		    		// this block is swallowed, which keeps the first
								        		    		// compressed body.
								        		    		String wholeID = DocumentsContract.getDocumentId(Uri.fromFile(file));

							        						// Split at colon, use second item in the array
							        						String id = wholeID.split(":")[1];

							        						String[] column = { MediaStore.Images.Media.DATA };     

							        						// where id is equal to             
							        						String sel = MediaStore.Images.Media._ID + "=?";

							        						Cursor cursor = context.getContentResolver().
							        						                          query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
							        						                          column, sel, new String[]{ id }, null);
							        						// filePath stays empty when the query finds no row.
							        						// A null result from compressing it falls back to
							        						// the original file path.
							        						String filePath = "";

							        						int columnIndex = cursor.getColumnIndex(column[0]);

							        						if (cursor.moveToFirst()) {
							        						    filePath = cursor.getString(columnIndex);
							        						}
							        						cursor.close();
							        						
							        						filePhoto = Utils.compressImageBeforeUpload(filePath, file.getName());
							        						
							        						if(filePhoto == null){
							        							filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
							        						}
								        		    		
								        		    	}catch(Exception e){
								        		    		
								        		    	}
													}else{
														
														filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
														
													}
													
													// The media part is added only when compression gave
													// a body. The relog key of the logged-in user, the
													// fixed target_id and the room jid are always sent.
													MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
													if(filePhoto!=null){
														reqEntity.addPart("media", filePhoto);
													}
													reqEntity.addPart("relog_key", new StringBody(QeonChatApplication.getLoggedInUser().getRelogKey()));
						    						reqEntity.addPart("target_id", new StringBody("2"));
						    						reqEntity.addPart("roomjid", new StringBody(item.getRoom_id()));
 										
						    						httpPost.setEntity(reqEntity);
						    						
						    						Logr.v("NF", "start 1");
						    						// Blocks this worker thread until the server
						    						// answers.
						    						HttpResponse response = httpClient.execute(httpPost);
						    						Logr.v("NF", "start 2");
						    						
						    						HttpEntity resEntity = response.getEntity();
						    						
						    						if(resEntity != null){
						    							String responseStr = EntityUtils.toString(resEntity).trim();
						    							Logr.d(responseStr);
						    							Logr.v("NF", "start 3");
						    							
						    							// Success is judged by the "code" field inside the
						    							// JSON body, not by the HTTP status line.
						    							final JSONObject object = new JSONObject(responseStr);

						    							if(object.getInt("code") == 200){
						    								
						    								// The "data" object supplies url_original and
						    								// url_thumb, which sendPicture attaches to the
						    								// prepared message.
						    								final JSONObject jsonData = object.getJSONObject("data");
						    								
						    								((ChatActivity) context).sendPicture(finalMsg, jsonData.getString("url_original"), jsonData.getString("url_thumb"));
						    								
						    							}else{
						    								// On any other code, the stored copy is looked up by
						    								// packet id and saved as FAILED. The lookup result
						    								// is used without a null check.
						    								Logr.v("Message", "Failed");
						    								MessageEntity m = MessageEntityManager.get(context).getMessageByMessageId(finalMsg.getPacketID());
						    								m.setStatus(QeonDaoUtil.MessageState.FAILED);
						    				            	MessageEntityManager.get(context).insertOrReplaceMessage(m);
						    								Logr.d("Error when send picture");
						    							}
						    							
						    						}
													
												} catch (UnsupportedEncodingException e) {
													// Encoding, protocol, IO and JSON errors are only
													// logged, and the stored status is left as it was.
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
													// Shuts down the client's connection manager whether
													// the upload succeeded or threw.
													httpClient.getConnectionManager().shutdown();
												}
												
											}
										});
										
										
										
										// Starts the upload and returns at once. The
										// notifyDataSetChanged below therefore runs before the
										// upload finishes.
										thread.start();
										
									}else{
										// Any other content type is resent as its text body, under
										// the same connection and chat checks as a stamp.
										msg.setContentType(Message.ContentType.text);
										msg.setBody(item.getMessage_content());
										msg.setPacketID(item.getMessage_id());
										
										if(QeonXMPPConnection.getConnection()!=null && ((ChatActivity) context).getChat()!=null)
											try {
												((ChatActivity) context).getChat().sendMessage(msg);
												item.setStatus(QeonDaoUtil.MessageState.SENT);
												MessageEntityManager.get(context).insertOrReplaceMessage(item);
											} catch (SmackException.NotConnectedException e) {
												e.printStackTrace();
											}
									}
									
									
									// Redraws the rows so that a status changed by a synchronous
									// stamp or text resend shows up.
									notifyDataSetChanged();
									
								}else if(menuItem.getItemId() == R.id.delete){
									// Removes the message through MessageEntityManager only.
									// Nothing here edits items or calls notifyDataSetChanged.
									MessageEntityManager.get(context).deleteMessage(item);
								}
								
								return true;
							}
						});
							
							popup.show();
							
							
						}
					});
					holder.status.setImageDrawable(null);
				}
			
			}
			
			// Set last, after the content branches, so that every message row gets its time, or an
			// empty string.
			holder.time.setText(msgTime);
		}
		
		return rowView;
	}

	@Override
	public int getPositionForSection(int section) {
		
		return indexer.getPositionForSection(section);
	}
	
	@Override
	public int getSectionForPosition(int position) {
		
		return indexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		
		return indexer.getSections();
	}
	
	/**
	 * Returns one lazily created CustomFilter, so a search started by the activity always uses the
	 * same filter object.
	 */
	public Filter getFilter() {
	    if (mFilter == null) {
	        mFilter = new CustomFilter();
	    }
	    return mFilter;
	}
	
	/**
	 * Runs a search that leaves the list whole. It records the text so that getView highlights it,
	 * and records the matching indexes in positionSearch.
	 */
	private class CustomFilter extends Filter {

	    @Override
	    protected FilterResults performFiltering(final CharSequence constraint) {

	        final FilterResults results = new FilterResults();

	        // A null or empty query clears the highlight and the match list, and keeps the list
	        // unchanged.
	        if(constraint==null || constraint.length() == 0){
	        	results.values = items;
	        	sFilter="";
	        	positionSearch.clear();
	        }else{
		        
		        positionSearch.clear();
		        
		        sFilter = constraint.toString();
		
		        // The result is always the full list. Filtering only records matches and never
		        // removes rows.
		        results.values = items;
		
	            final ArrayList<MessageEntity> iValues = new ArrayList<MessageEntity>();
	            
	            // Iterates over a copy of items, taken while holding the filter's own monitor,
	            // because performFiltering runs on a worker thread.
	            synchronized (this) {
	            	iValues.addAll(items);
				}
	            
	            for (int i=0;i<iValues.size();i++) {
	            	
	            	final MessageEntity msg = iValues.get(i);
	            	
	                if(!sFilter.equalsIgnoreCase("")){
			    		if(msg.getMessage_content().toLowerCase().contains(sFilter.toLowerCase())){
			    			
			    			// indexOf returns the first element equal to msg, so equal messages
			    			// report the index of the first one.
			    			int pos = items.indexOf(msg);
			            	positionSearch.add(pos);
			            	
			    		}
		    		}
	                
	            }

	        }
	
	        return results;
	    }

	    @SuppressWarnings("unchecked")
		@Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {
	    	
	        // Runs on the UI thread, assigns the returned list and redraws so that the new
	        // highlight appears. Because the list is the same one, the indexer still matches it.
	        items = (ArrayList<MessageEntity>) results.values;
            if(items!=null){
            	// data set was changed
            	notifyDataSetChanged();
            }
            
	    }

	}
	
	/**
	 * Caches the views of one row. isSelf and isSection let getView decide whether a recycled row
	 * can be reused.
	 */
	static class ViewHolder {
	    public ImageView image;
		public ImageView error;
		public TextView message;
	    public TextView time,index;
		public ImageView status;
		public LinearLayout layout;
		public ImageView stamp;
		public ProgressBar loading;
    	public boolean isSelf;
    	public boolean isSection;
	}
	
	
	/**
	 * Decodes an image file in the background for an ImageView whose tag holds the file path. The
	 * tag must be set before the task is constructed, because the constructor reads it.
	 */
	class SyncLoadImage extends AsyncTask<Object, Void, Bitmap> {
        private ImageView imv;
        private String path;

        public SyncLoadImage(ImageView imv) {
                this.imv = imv;
                this.path = imv.getTag().toString();
        }
		@Override
        protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;
            File file = new File(path);
            // A missing file gives a null bitmap, which hides the view when the task finishes.
            if (file.exists()) {
                bitmap = QeonUtils.decodeFile(file);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
                // Applies the bitmap only if the view's tag still holds the same path. A recycled
                // view that was retagged in the meantime is left alone.
                String tagPath = imv.getTag().toString();
                if (tagPath.equals(path)) {
                        if (result != null && imv != null) {
                                imv.setVisibility(View.VISIBLE);
                                imv.setImageBitmap(result);
                        } else {
                        	imv.setVisibility(View.GONE);
                        }
                }
        }

	}
}
