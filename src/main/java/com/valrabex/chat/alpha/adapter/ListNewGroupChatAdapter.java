/*
 * Feeds a ListView for a group chat room, mixing date header rows with message rows. Own messages
 * are drawn in one bubble layout and everyone else's in another, each as emoji text, a stamp image
 * or a picture. Every list position is mapped through the ChatDateIndexer built over the same
 * message list: getCount adds one row per section, getItemViewType marks each section's first
 * position as a header, and getItem converts other positions into an index into items. A Filter
 * highlights a search term in text rows and records matching item indexes. Failed own messages
 * open a popup that resends through the MUCRoomActivity's room, joining it in the background if
 * needed, or deletes the message.
 */
package com.valrabex.chat.alpha.adapter;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.MUCRoomActivity;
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
import java.util.Locale;

import org.apache.http.HttpEntity;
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
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Section lookups are delegated to aIndexer. The context is cast to MUCRoomActivity in several
 * places, so the adapter only works inside that activity.
 */
public class ListNewGroupChatAdapter extends BaseAdapter implements SectionIndexer {
	
	/**
	 * Header rows report 0 and message rows report 1. Both kinds inflate the same group_chat_item
	 * layout and differ only in which sub-layouts are visible.
	 */
	private static final int TYPE_SECTION = 0;
	private static final int TYPE_NORMAL = 1;
	/**
	 * Formats message times as 24-hour hours and minutes in the device locale, e.g. a message at
	 * 2:05 pm shows "14:05". It is used only from the row-drawing methods called by getView.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	
	/**
	 * Created lazily by getFilter and kept for later calls.
	 */
	Filter mFilter;
	/**
	 * Indexes into items, not list positions, of the messages whose content contains the current
	 * search term. The list is cleared and refilled on every filter publish and returned by
	 * reference from getPositionSearch.
	 */
	ArrayList<Integer> positionSearch = new ArrayList<Integer>();
	/**
	 * The active search term. An empty string means text rows get no highlight.
	 */
	String sFilter = "";
	
	/**
	 * The backing message list. aIndexer is built from this list, so anything that replaces it
	 * must also rebuild the indexer, as setItem does.
	 */
	ArrayList<MessageEntity> items;
	QeonChatActivity context;
	String groupId;
	/**
	 * Maps list positions to date sections and back. getCount, getItem and getItemViewType all
	 * depend on it matching items.
	 */
	ChatDateIndexer aIndexer;
	/**
	 * The owner profile is read once in the constructor. A message counts as the user's own when
	 * its from_user matches either this profile's qeonid or ownJid.
	 */
	UserEntity myuser;
	String ownJid;
	
	/**
	 * Loads the owner profile synchronously and dereferences it at once, so an owner profile must
	 * exist before the adapter is created.
	 */
	public ListNewGroupChatAdapter(ArrayList<MessageEntity> items, QeonChatActivity context) {
		this.items = items;
		this.context = context;
		aIndexer = new ChatDateIndexer(items, this.context);
		myuser = UserEntityManager.get(this.context).getOwnerProfile();
		ownJid = myuser.getJid();
	}
	
	/**
	 * Rebuilds the indexer because row counts and offsets change with the list. It does not call
	 * notifyDataSetChanged, so the caller has to trigger the redraw.
	 */
	public void setItem(ArrayList<MessageEntity> items) {
		this.items = items;
		aIndexer = new ChatDateIndexer(items, this.context);
	}

	/**
	 * Returns the live list rather than a copy. Its contents change whenever the filter publishes
	 * results.
	 */
	public ArrayList<Integer> getPositionSearch() {
		return positionSearch;
	}

	/**
	 * Caches every child view of group_chat_item. One inflated row holds the header, own-bubble
	 * and other-bubble sub-layouts, and drawing a row toggles their visibility.
	 */
	static class ViewHolder {
	    public boolean isSelf;
	    public boolean isSection;
	    public RelativeLayout indexlayout, selflayout, otherlayout;
	    public TextView index;
	    
	    public LinearLayout self_layout;
	    public TextView selfmessage, selftime;
	    public ImageView selfimage, selfstamp, selfprofpic, selferror;
	    public ProgressBar selfloading;
	    
	    public TextView othername;
	    public LinearLayout other_layout;
	    public TextView othermessage, othertime;
	    public ImageView otherimage, otherstamp, otherprofpic;
	    public ProgressBar otherloading;
	  }

	@Override
	public int getCount() {
		// One extra row per section for its header. For example, 10 messages spread over 3 days
		// give 13 rows.
		return items.size()+aIndexer.getSections().length;
	}

	@Override
	public Object getItem(int position) {
		// Header rows have no message, so getItem returns null for them.
		Object object = null;
		if (getItemViewType(position) == TYPE_NORMAL) {
			// The section offset from the indexer, together with the extra minus one, turns a list
			// position into an index into items. Both must agree with how getCount counts header
			// rows.
			int offset = aIndexer.getSectionOffset(position);
			object = items.get(position - offset - 1);
		}
		return object;
	}
	
	@Override
    public int getItemViewType(int position) {
        // A position is a header exactly when it is the first position of its own section.
        int sectionStart = getPositionForSection(getSectionForPosition(position));
        return (position == sectionStart) ? TYPE_SECTION : TYPE_NORMAL;
    }

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a recycled row that already carries its ViewHolder tag. Only
		// new rows are inflated and have their views looked up.
		View rowView = convertView;
		LayoutInflater inflater = context.getLayoutInflater();
		
		// reuse views
	    if (rowView == null) {
	    	ViewHolder viewHolder = new ViewHolder();
	    	rowView = inflater.inflate(R.layout.group_chat_item, null);
	    	viewHolder.indexlayout = (RelativeLayout) rowView.findViewById(R.id.indexlayout);
	    	viewHolder.selflayout = (RelativeLayout) rowView.findViewById(R.id.layout_self);
	    	viewHolder.otherlayout = (RelativeLayout) rowView.findViewById(R.id.layoutOthers);
	    	viewHolder.index = (TextView) rowView.findViewById(R.id.txtIndex);
	    	viewHolder.self_layout = (LinearLayout) rowView.findViewById(R.id.selflayout);
	    	viewHolder.selfmessage = (TextView) rowView.findViewById(R.id.selftxtMessage);
	    	viewHolder.selftime = (TextView) rowView.findViewById(R.id.selftxtTime);
			viewHolder.selfimage = (ImageView)rowView.findViewById(R.id.selfimgPhoto);
			viewHolder.selfstamp = (ImageView)rowView.findViewById(R.id.selfimgStamp);
			viewHolder.selfloading = (ProgressBar)rowView.findViewById(R.id.selfloading);
			viewHolder.selfprofpic = (ImageView)rowView.findViewById(R.id.selfimageProfile);
			viewHolder.selferror = (ImageView)rowView.findViewById(R.id.selferror);
	    	viewHolder.othername = (TextView) rowView.findViewById(R.id.othertxtUser);
	    	viewHolder.other_layout = (LinearLayout) rowView.findViewById(R.id.otherlayout);
	    	viewHolder.othermessage = (TextView) rowView.findViewById(R.id.othertxtMessage);
	    	viewHolder.othertime = (TextView) rowView.findViewById(R.id.othertxtTime);
			viewHolder.otherimage = (ImageView)rowView.findViewById(R.id.otherimgPhoto);
			viewHolder.otherstamp = (ImageView)rowView.findViewById(R.id.otherimgStamp);
			viewHolder.otherloading = (ProgressBar)rowView.findViewById(R.id.otherloading);
			viewHolder.otherprofpic = (ImageView)rowView.findViewById(R.id.otherimageProfile);
			rowView.setClickable(false);
	        rowView.setTag(viewHolder);
	    }
	    
	    // The row type decides between the header branch and the message branch. The same recycled
	    // view can serve either one.
	    final int type = getItemViewType(position);
	    
	    final ViewHolder holder = (ViewHolder) rowView.getTag();
	    
	    final View view;
	  //display content
	    if(type == TYPE_SECTION) {
	    	view = showSectionView(rowView,position);
	    } else {
	    	// The header part is hidden explicitly because this recycled row may previously have
	    	// shown a header.
	    	holder.indexlayout.setVisibility(View.GONE);
	    	holder.isSection = false;
	    	MessageEntity item = (MessageEntity) getItem(position);
	    	// Drawing a NEW message marks it read through the activity, so scrolling a message
	    	// into view has a persistent side effect.
	    	if(item.getStatus() == QeonDaoUtil.MessageState.NEW) {
	    		((MUCRoomActivity) context).markAsMessageRead(item);
	    	}
	    	boolean isSelf;
			// Both ids are compared case-insensitively. A match with either one draws the
			// own-message bubble.
			if(item.getFrom_user().equalsIgnoreCase(myuser.getQeonid()) ||
				item.getFrom_user().equalsIgnoreCase(ownJid)) {
				isSelf = true;
			} else {
				isSelf = false;
			}
	    	view = isSelf ? showSelfChatView(rowView, item, position) : showOtherChatView(rowView, item, position);
	    }
	    return view;
	}
	
	/**
	 * Shows only the header sub-layout and fills its title from the indexer's calendar title for
	 * this position's section.
	 */
	private View showSectionView(View rowView, int position) {
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.indexlayout.setVisibility(View.VISIBLE);
    	holder.selflayout.setVisibility(View.GONE);
    	holder.otherlayout.setVisibility(View.GONE);
    	holder.isSection = true;
    	holder.isSelf = false;
    	holder.index.setText(aIndexer.getTitleSectionCalendar(getSectionForPosition(position)));
		return rowView;
	}
	
	/**
	 * Every child's visibility is reset for each message because the row may be recycled. The
	 * method branches on content type (stamp, picture, otherwise text), then sets the error icon
	 * for FAILED messages and finally the time.
	 */
	private View showSelfChatView(View rowView, final MessageEntity message, final int position){
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		String msgTime = "";
		// A message with no date shows an empty time label.
		if (message.getMessage_date() != null) {
			msgTime = timeFormat.format(message.getMessage_date());
		}
		holder.selflayout.setVisibility(View.VISIBLE);
    	holder.otherlayout.setVisibility(View.GONE);
    	// getBuzz is a nullable Boolean, and null is treated as not buzzed. The picked background
    	// may be cleared again below for stamps.
    	if(message.getBuzz() != null && message.getBuzz() == true){
    		holder.self_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_buzz_left));
    	}else{
        	holder.self_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_outgoing_new));
    	}
		
		// Stamps show without a bubble background. The stamp is looked up locally by id, and the
		// stamp drawable is cleared first so a recycled row does not show the previous stamp while
		// loading.
		if (message.getMessage_type() == QeonDaoUtil.ContentType.stamp){
			holder.self_layout.setBackgroundDrawable(null);
			StampEntity stamp = StampEntityManager.get(context).getStampByStampId(message.getStamp_id());
			holder.selfstamp.setImageDrawable(null);
			holder.selfimage.setVisibility(View.GONE);
			holder.selfstamp.setVisibility(View.VISIBLE);
			holder.selfmessage.setVisibility(View.GONE);
			holder.selfloading.setVisibility(View.GONE);
			// If no stamp entity is found, the stamp view stays visible but empty.
			if (stamp != null) {
				
				// The spinner is shown while loading and hidden on completion. The failure and
				// cancel handlers are empty, so a failed load leaves the stamp invisible and the
				// spinner showing.
				ImageLoader.getInstance().displayImage(stamp.getUrl_image_stamp(), holder.selfstamp, QeonUtils.opt, 
				        new ImageLoadingListener() {
				            @Override
				            public void onLoadingStarted(String imageUri, View view) {
				            	holder.selfstamp.setVisibility(View.INVISIBLE);
				            	holder.selfloading.setVisibility(View.VISIBLE);
				            }

				            @Override
				            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				            }

				            @Override
				            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				            	holder.selfstamp.setVisibility(View.VISIBLE);
				            	holder.selfloading.setVisibility(View.GONE);
				            }

				            @Override
				            public void onLoadingCancelled(String imageUri, View view) {
				            }
				         });
			}
	
		} else if (message.getMessage_type() == QeonDaoUtil.ContentType.picture){
			// A picture either loads its thumbnail URL, when one is present, or decodes the local
			// file path stored on the message.
			holder.selfstamp.setVisibility(View.GONE);
	    	holder.selfmessage.setVisibility(View.GONE);
			if(message.getThumbnail() != null && !message.getThumbnail().equals("")) {
				ImageLoader.getInstance().displayImage(message.getThumbnail(), holder.selfimage, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						holder.selfimage.setVisibility(View.INVISIBLE);
				    	holder.selfloading.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						// A failed thumbnail load keeps the same look as loading: image invisible,
						// spinner visible.
						holder.selfimage.setVisibility(View.INVISIBLE);
				    	holder.selfloading.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						holder.selfimage.setVisibility(View.VISIBLE);
				    	holder.selfloading.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}
				});	
				
				// Tapping the image opens the full image in a popup. It also saves a copy to the
				// image folder the first time.
				holder.selfimage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The file name is built from the sender and the message id, so the same
						// message always maps to the same file. The exists check means the image
						// is copied only once.
						final File cacheDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER),
								"Qpocket_"+message.getFrom_user() + "_" + message.getMessage_id() + ".jpg");

						if(!cacheDir.exists()) {
							// This throwaway ImageView only drives the loader to fetch the full
							// image into its disc cache. The local name shadows the outer holder.
							ImageView holder = new ImageView(context);
							ImageLoader.getInstance().displayImage(message.getUrl_media(), holder, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0, View arg1) {
								}

								@Override
								public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								}

								@Override
								public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
									// After the full image loads, its disc-cache file is copied
									// out. checkInImageFolder first rejects any target whose
									// canonical path leaves the image folder, for example a sender
									// id containing "../".
									File file = ImageLoader.getInstance().getDiscCache().get(message.getUrl_media());
									try {
										checkInImageFolder(cacheDir);
										QeonUtils.copy(file, cacheDir);
								
					                    // Broadcasts a media scan so the gallery picks up the
					                    // newly copied file.
					                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					                    intent.setData(Uri.fromFile(cacheDir));
					                    context.sendBroadcast(intent);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onLoadingCancelled(String arg0, View arg1) {
								}
							});
							
						} 
						
						// The popup opens right away. Any download and copy started above finishes
						// asynchronously on its own.
						QeonUtils.popUpImageView(context, message.getUrl_media(), null);
					}
				});
				
			}else{
				// Clears any tap handler left on this recycled image, because there is no remote
				// URL to open.
				holder.selfimage.setOnClickListener(null);
				// Decodes the local file on the UI thread. The spinner stays visible in this
				// branch.
				if (message.getLocalpath_media() != null) {
					File file = new File(message.getLocalpath_media());
					if(file != null){
						holder.selfimage.setImageBitmap(QeonUtils.decodeFile(file));
					}
				}
				holder.selfimage.setVisibility(View.VISIBLE);
		    	holder.selfloading.setVisibility(View.VISIBLE);
			}
			
			// For NEW picture messages, the full image is requested and copied into the image
			// folder. The current time in the name gives each render a distinct file name.
			if(message.getStatus() == QeonDaoUtil.MessageState.NEW) {
				
				File cacheDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER),
						"Qpocket_"+message.getFrom_user() + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
				ImageView view = new ImageView(context);
				ImageLoader.getInstance().displayImage(message.getUrl_media(), view);
				// The disc-cache file is read straight after starting the load. Any IOException
				// from the folder check or the copy is only printed.
				File file = ImageLoader.getInstance().getDiscCache().get(message.getUrl_media());
				try {
					checkInImageFolder(cacheDir);
					QeonUtils.copy(file, cacheDir);
					
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(cacheDir));
                    context.sendBroadcast(intent);

				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
			
		} else {

			// Calls EmojiLibrary.get before using the static getTextWithSmiley, which turns the
			// raw content into a span with smiley images.
			EmojiLibrary.get(context);
			Spannable messageSpan = EmojiLibrary.getTextWithSmiley(message.getMessage_content(),
							QeonChatApplication.getContext());
			
			// Background colour used to mark the search term.
			BackgroundColorSpan bcs = new BackgroundColorSpan(Color.parseColor("#00ffe4"));
			// Only the first case-insensitive match is highlighted. For example, content "Hello
			// hello" with filter "LO" gives indexOf 3 and end 5 in the raw content, and those
			// offsets are applied to the emoji span.
			if(!sFilter.equalsIgnoreCase("")) {
				if(message.getMessage_content().toLowerCase().contains(sFilter.toLowerCase())) {
					int start = message.getMessage_content().toLowerCase().indexOf(sFilter.toLowerCase().toString());
					int end = start + sFilter.length();
					messageSpan.setSpan(bcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
			
	    	// The text branch hides the image, stamp and spinner left over from other message
	    	// types.
	    	holder.selfmessage.setText(messageSpan);
	    	holder.selfimage.setVisibility(View.GONE);
	    	holder.selfstamp.setVisibility(View.GONE);
			holder.selfloading.setVisibility(View.GONE);
	    	holder.selfmessage.setVisibility(View.VISIBLE);
		}

		// The error icon appears only for FAILED messages and is hidden for every other state.
		if(message.getStatus() != QeonDaoUtil.MessageState.FAILED) {
			holder.selferror.setVisibility(View.GONE);
		} else if(message.getStatus() == QeonDaoUtil.MessageState.FAILED){
			holder.selferror.setVisibility(View.VISIBLE);
			// Tapping the error icon opens the chat_error menu. If the room exists but is not
			// joined, doJoin starts at the same moment, so the join runs while the menu is open.
			holder.selferror.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(context, holder.selferror);
					popup.getMenuInflater().inflate(R.menu.chat_error, popup.getMenu());
					if(((MUCRoomActivity) context).getMuc() != null && !((MUCRoomActivity) context).getMuc().isJoined()) {
			            new doJoin().execute();
					}
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							if(item.getItemId() == R.id.resend) {
								
								final Message msg = new Message();
								// A stamp is resent with the stamp id as its body and the original
								// message id as its stanza id. It is sent only when a connection
								// exists and the room is joined; otherwise nothing is sent and the
								// message stays FAILED.
								if(message.getMessage_type() == QeonDaoUtil.ContentType.stamp) {
		            				msg.setContentType(Message.ContentType.stamp);
		            				msg.setBody(message.getStamp_id());
		            				msg.setTo(message.getTo_user());
		            				msg.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
		            				msg.setStanzaId(message.getMessage_id());
		            				
		            				if(QeonXMPPConnection.getConnection() != null) {
		            					if(((MUCRoomActivity) context).getMuc() != null && ((MUCRoomActivity) context).getMuc().isJoined()) {
					            			try {
						            			((MUCRoomActivity) context).getMuc().sendMessage(msg);
						            			// The message is persisted as SENT only after
						            			// sendMessage returns without NotConnectedException.
						            			message.setStatus(QeonDaoUtil.MessageState.SENT);
												MessageEntityManager.get(context).insertOrReplaceMessage(message);
					            			} catch (SmackException.NotConnectedException e) {
												e.printStackTrace();
											}
		            					}
		            				}
								} else if(message.getMessage_type() == QeonDaoUtil.ContentType.picture
										&& message.getLocalpath_media() != null) {

									// The packet id reuses the message id so the failure path
									// below can find the stored record again with getPacketID.
									// getMessage_date is dereferenced, so a resent picture needs a
									// non-null date.
									msg.setPacketID(message.getMessage_id());
									msg.setType(Message.Type.groupchat);
	            					msg.setTo(message.getTo_user());
	            					msg.setTimeStamp(message.getMessage_date().getTime());
	            					msg.setContentType(Message.ContentType.picture);
	            					final File file = new File(message.getLocalpath_media());
	            					final Message mg = msg;
	            					// The upload runs on its own thread because Android forbids
	            					// network calls on the main thread. The result reaches the
	            					// activity or the database from that thread.
	            					Thread thread = new Thread(new Runnable(){
	            					    @Override
	            					    public void run() {
	            					        HttpClient httpClient = new DefaultHttpClient();
	            					        try {
	            					        	HttpPost httpPost = new HttpPost(QeonUtils.host("https://files.example/upload/group/picture"));
	            					        	// First compresses the image from the stored local
	            					        	// path.
	            					        	ContentBody filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
	            					        	// On KitKat and later it tries to resolve the file
	            					        	// through MediaStore. The document id's part after
	            					        	// the colon is used as the image _ID, and its DATA
	            					        	// path is compressed instead, falling back to the
	            					        	// local path when that yields null. Any exception
	            					        	// here is swallowed and the first compression result
	            					        	// is kept.
	            					        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){ 
	            					        		try{
		            					        		String wholeID = DocumentsContract.getDocumentId(Uri.fromFile(file));
		            					        		String id = wholeID.split(":")[1];

		            					        		String[] column = { MediaStore.Images.Media.DATA };

		            					        		String sel = MediaStore.Images.Media._ID + "=?";

		            					                Cursor cursor = context.getContentResolver().
		            					                                          query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
		            					                                                column, sel, new String[]{ id }, null);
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
	            					        		}
	            					        		catch (Exception e)
	                 								{
	                 								}
	            					        	}
	            					        	else
	            					        	{
	            					        		filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName()); 
	            					        	}
	            					        	
	            					 			// Builds the multipart body. The media part is added
	            					 			// only when compression succeeded, followed by the
	            					 			// logged-in user's relog key, target_id "2" and the
	            					 			// room id as group_id.
	            					 			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	            					 			
	            					 			if (filePhoto != null)
	            					 				reqEntity.addPart("media", filePhoto);
		            				            
	            				     			reqEntity.addPart("relog_key", new StringBody(QeonChatApplication.getLoggedInUser().getRelogKey()));
	            				     			reqEntity.addPart("target_id", new StringBody("2"));
	            				     			reqEntity.addPart("group_id", new StringBody(message.getRoom_id()));

	            					        	httpPost.setEntity(reqEntity);
	            					    		HttpEntity resEntity = httpClient.execute(httpPost).getEntity();
	            					 			if (resEntity != null) {
	            					 				String responseStr = EntityUtils.toString(resEntity).trim();
	
	            					 				Logr.d(responseStr);
	            					 				JSONObject object = new JSONObject(responseStr);
	            					 				// A JSON code of 200 hands the original and
	            					 				// thumbnail URLs to the activity's sendPicture. Any
	            					 				// other code marks the stored message FAILED again.
	            					 				if(object.getInt("code") == 200) {
	            					 					JSONObject jsonData = object.getJSONObject("data");
	            					 					((MUCRoomActivity) context).sendPicture(mg, jsonData.getString("url_original"), jsonData.getString("url_thumb"));
	            					 				} else {
	            					 					MessageEntity m = MessageEntityManager.get(context).getMessageByMessageId(mg.getPacketID());
	            					 					m.setStatus(QeonDaoUtil.MessageState.FAILED);
	            					 					MessageEntityManager.get(context).insertOrReplaceMessage(m);
	            					 				}
	            					 				
	            					 			} 
	            					 		} 
	            					        catch (UnsupportedEncodingException e1) {
	
	            					 		} catch (ClientProtocolException e2) {
	            					 			
	            					 		} catch (JSONException e4) {
	            					 			
											} catch (IOException e3) {
	
	            					 		} finally {
	            					 			// Shuts the client's connection manager down on
	            					 			// every path, including the swallowed exceptions
	            					 			// above, after which the message status is left
	            					 			// unchanged.
	            					 			httpClient.getConnectionManager().shutdown();
	            					 		}
	            					    }
	            					});
	
	            					thread.start();
									
								} else {
									// Text and any other type are resent as plain text under the
									// same connection and joined-room conditions as stamps.
									msg.setContentType(Message.ContentType.text);
		            				msg.setBody(message.getMessage_content());
		            				msg.setTo(message.getTo_user());
		            				msg.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
		            				msg.setStanzaId(message.getMessage_id());
		            				
		            				if(QeonXMPPConnection.getConnection() != null) {
		            					if(((MUCRoomActivity) context).getMuc() != null && ((MUCRoomActivity) context).getMuc().isJoined()) {
			            						try {
													((MUCRoomActivity) context).getMuc().sendMessage(msg);
													message.setStatus(QeonDaoUtil.MessageState.SENT);
													MessageEntityManager.get(context).insertOrReplaceMessage(message);
												} catch (SmackException.NotConnectedException e) {
													e.printStackTrace();
												}
		            					}
		            				}
								}
								
								// Redraws right away. For pictures this happens before the upload
								// thread finishes, so the row still shows its old state.
								notifyDataSetChanged();
							} else if(item.getItemId() == R.id.delete) {
								// Deletes the message from the database only. items is not changed
								// and the list is not refreshed here.
								MessageEntityManager.get(context).deleteMessage(message);
							}
							
							// Returning true consumes the menu click for both actions.
							return true;
						}
					});
					popup.show();
				}
			});
			
		}

    	holder.selftime.setText(msgTime);
    	
    	return rowView;
	}
	
	/**
	 * Resolves the image folder through "." to get its canonical path and adds a trailing
	 * separator. A sibling folder such as "img2" then cannot pass a prefix test against "img".
	 * Example: a target "img/../x.jpg" canonicalises outside "img/" and throws IOException.
	 */
	private static void checkInImageFolder(File file) throws IOException {
		String folder = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER), ".").getCanonicalPath();
		if (!folder.endsWith(File.separator)) {
			folder += File.separator;
		}
		if (!file.getCanonicalPath().startsWith(folder)) {
			throw new IOException("Invalid file name: " + file.getName());
		}
	}
	
	/**
	 * Decodes the file whose path is the ImageView's tag on a background thread. The tag must be
	 * set before construction. The bitmap is applied only if the tag still holds the same path, so
	 * a recycled view is not overwritten; a null bitmap hides the view.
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
			if (file.exists()) {
				bitmap = QeonUtils.decodeFile(file);
			}
			return bitmap;
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {
	    	if (imv.getTag().toString().equals(path)) {
	    		if (result != null && imv != null){
		    		imv.setVisibility(View.VISIBLE);
		    		imv.setImageBitmap(result);
				} else {
					imv.setVisibility(View.GONE);
				}
	    	}
	    }
	}

	
	/**
	 * Mirrors showSelfChatView for other senders. It also shows the sender name, marks NEW
	 * messages with a different background, loads the sender's avatar and has no error icon.
	 */
	private View showOtherChatView(View rowView, final MessageEntity message, final int position) {
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.selflayout.setVisibility(View.GONE);
    	holder.otherlayout.setVisibility(View.VISIBLE);
		String msgTime = "";
		if (message.getMessage_date() != null) {
			msgTime = timeFormat.format(message.getMessage_date());
		}
		// Background priority: buzz first, then NEW, then the normal incoming background. Stamps
		// clear it again below.
		if(message.getBuzz() != null && message.getBuzz() == true){
			holder.other_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_buzz_right));
		} else if(message.getStatus() == QeonDaoUtil.MessageState.NEW) {
			holder.other_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_incoming_new));
    	} else {
    		holder.other_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_incoming));
    	}
		// Shows the raw from_user string as the sender name.
		holder.othername.setText(message.getFrom_user());
		if (message.getMessage_type() == QeonDaoUtil.ContentType.stamp){
			holder.other_layout.setBackgroundDrawable(null);
			StampEntity stamp = StampEntityManager.get(context).getStampByStampId(message.getStamp_id());
			holder.otherstamp.setImageDrawable(null);
			holder.otherimage.setVisibility(View.GONE);
			holder.otherstamp.setVisibility(View.VISIBLE);
			holder.othermessage.setVisibility(View.GONE);
			holder.otherloading.setVisibility(View.GONE);
			if (stamp != null) {
				
				ImageLoader.getInstance().displayImage(stamp.getUrl_image_stamp(), holder.otherstamp, QeonUtils.opt, 
				        new ImageLoadingListener() {
				            @Override
				            public void onLoadingStarted(String imageUri, View view) {
				            	holder.otherstamp.setVisibility(View.INVISIBLE);
				            	holder.otherloading.setVisibility(View.VISIBLE);
				            }

				            @Override
				            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				            }

				            @Override
				            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				            	holder.otherstamp.setVisibility(View.VISIBLE);
				            	holder.otherloading.setVisibility(View.GONE);
				            }

				            @Override
				            public void onLoadingCancelled(String imageUri, View view) {
				            }
				         });
			}
		} else if (message.getMessage_type() == QeonDaoUtil.ContentType.picture){
			holder.otherstamp.setVisibility(View.GONE);
			holder.othermessage.setVisibility(View.GONE);
			if(message.getThumbnail() != null && !message.getThumbnail().equals("")) {
				ImageLoader.getInstance().displayImage(message.getThumbnail(), holder.otherimage, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						holder.otherimage.setVisibility(View.INVISIBLE);
						holder.otherloading.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						holder.otherimage.setVisibility(View.INVISIBLE);
						holder.otherloading.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						holder.otherimage.setVisibility(View.VISIBLE);
						holder.otherloading.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}
				});
				
				holder.otherimage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final File cacheDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER),
								"Qpocket_"+message.getFrom_user() + "_" + message.getMessage_id() + ".jpg");

						if(!cacheDir.exists()) {
							ImageView holder = new ImageView(context);
							ImageLoader.getInstance().displayImage(message.getUrl_media(), holder, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0, View arg1) {
								}

								@Override
								public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								}

								@Override
								public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
									File file = ImageLoader.getInstance().getDiscCache().get(message.getUrl_media());
									try {
										checkInImageFolder(cacheDir);
										QeonUtils.copy(file, cacheDir);
								
					                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					                    intent.setData(Uri.fromFile(cacheDir));
					                    context.sendBroadcast(intent);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onLoadingCancelled(String arg0, View arg1) {
								}
							});
							
						} 
						
						QeonUtils.popUpImageView(context, message.getUrl_media(), null);
					}
				});
			}else{
				holder.otherimage.setOnClickListener(null);
				if (message.getLocalpath_media() != null) {
					File file = new File(message.getLocalpath_media());
					if(file != null){
						holder.otherimage.setImageBitmap(QeonUtils.decodeFile(file));
					}
				}
				holder.otherimage.setVisibility(View.VISIBLE);
				holder.otherloading.setVisibility(View.VISIBLE);
			}
			
			// As in the own-message branch, a NEW picture is fetched and copied into the image
			// folder under a time-stamped name on each render.
			if(message.getStatus() == QeonDaoUtil.MessageState.NEW) {
				
				File cacheDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER),
						"Qpocket_"+message.getFrom_user() + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
				ImageView view = new ImageView(context);
				ImageLoader.getInstance().displayImage(message.getUrl_media(), view);
				File file = ImageLoader.getInstance().getDiscCache().get(message.getUrl_media());
				try {
					checkInImageFolder(cacheDir);
					QeonUtils.copy(file, cacheDir);
					
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(cacheDir));
                    context.sendBroadcast(intent);

				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
			
		} else {
			EmojiLibrary.get(context);
			
			Spannable messageSpan = EmojiLibrary.getTextWithSmiley(message.getMessage_content(),
							QeonChatApplication.getContext());
			
			BackgroundColorSpan bcs = new BackgroundColorSpan(Color.parseColor("#00ffe4"));
			if(!sFilter.equalsIgnoreCase("")) {
				if(message.getMessage_content().toLowerCase().contains(sFilter.toLowerCase())) {
					int start = message.getMessage_content().toLowerCase().indexOf(sFilter.toLowerCase().toString());
					int end = start + sFilter.length();
					messageSpan.setSpan(bcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
	    	holder.othermessage.setText(messageSpan);
	    	holder.otherimage.setVisibility(View.GONE);
	    	holder.otherstamp.setVisibility(View.GONE);
			holder.otherloading.setVisibility(View.GONE);
	    	holder.othermessage.setVisibility(View.VISIBLE);
		}
    	
    	holder.othertime.setText(msgTime);
    	// The part before the first "[" is used as the qeonid, e.g. "alice[web]" gives "alice".
    	// Without a "[" the split returns the whole string.
    	String[] separated = message.getFrom_user().split("\\[");
    	String qeonid = "";
    	if(separated.length == -1) {
    		qeonid = message.getFrom_user();
    	} else {
    		qeonid = separated[0];
    	}
    	UserEntity user = UserEntityManager.get(context).getUserByQeonId(qeonid);
    	// Cancels any pending avatar load on this recycled view so a slow earlier load cannot
    	// overwrite the new avatar. The URL check dereferences getUrl_photo, so a found user needs
    	// a non-null photo URL.
    	ImageLoader.getInstance().cancelDisplayTask(holder.otherprofpic);
    	if (user != null && !user.getUrl_photo().equalsIgnoreCase("")) {
    		ImageLoader.getInstance().displayImage(user.getUrl_photo(), holder.otherprofpic, QeonUtils.opt);
        } else {
    		holder.otherprofpic.setImageResource(R.drawable.default_list_male);
        }
    	
		return rowView;
	}

	@Override
	public int getPositionForSection(int section) {
		// The section methods delegate to aIndexer, which getItemViewType and getItem rely on.
		return aIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return aIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return aIndexer.getSections();
	}
	
	/**
	 * The class does not declare Filterable, so callers reach the filter through this method
	 * directly.
	 */
	public Filter getFilter() {
		if(mFilter == null) {
			this.mFilter = new CustomFilter();
		}
		return mFilter;
	}
	
	/**
	 * performFiltering returns items unchanged and never narrows the list. All the work happens in
	 * publishResults on the UI thread: it stores the term for highlighting and records matching
	 * indexes.
	 */
	private class CustomFilter extends Filter {
		@Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.values = items;
            return results;
        }
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
            if(constraint != null && constraint.length() != 0) {
            	positionSearch.clear();
            	
            	sFilter = constraint.toString();
            	ArrayList<MessageEntity> iValues = new ArrayList<MessageEntity>();
                // Snapshots items under the filter object's own monitor before scanning it.
                synchronized (this) {
                    iValues.addAll(items);
                }
                for (int i = 0; i < iValues.size(); i++) {  
                	MessageEntity msg = iValues.get(i);
                    if(!sFilter.equalsIgnoreCase("")) {
        				if(msg.getMessage_content().toLowerCase().contains(sFilter.toLowerCase())) {
        					// Stores the match's index in items, which excludes header rows. For
        					// example, messages 0 and 4 containing "hi" give [0, 4].
        					positionSearch.add(items.indexOf(msg));
        				}
        			}
                }
            } else {
            	// A null or empty constraint clears both the highlight term and the recorded
            	// matches.
            	sFilter = "";
            	positionSearch.clear();
            }
			// Reassigns the same list returned by performFiltering, so the indexer built from it
			// still matches. The redraw applies the new highlights.
			items = (ArrayList<MessageEntity>) results.values;
            if(items != null) {
            	notifyDataSetChanged();
            }
		}
	}
	
	/**
	 * Joins the activity's room in the background with the owner's qeonid as nickname. It does so
	 * only while the room exists but is unjoined, a connection exists and the network is up.
	 * doInBackground always returns null.
	 */
	public class doJoin extends AsyncTask<String, String, String> {
        protected String doInBackground(String... params) {
    		try {
    			// join waits the connection's reply timeout; join failures are only logged,
    			// leaving the room unjoined.
    			if(((MUCRoomActivity) context).getMuc() != null && !((MUCRoomActivity) context).getMuc().isJoined()) {
		            if(QeonChatApplication.getConnection() != null && QeonUtils.isNetworkConnected(context)) {
		            	((MUCRoomActivity) context).getMuc().join(myuser.getQeonid());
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
