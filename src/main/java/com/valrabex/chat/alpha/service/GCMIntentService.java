/*
 * Receives push messages from the GCM library and turns each one into a localized status-bar
 * notification. For chat payloads it first stores the incoming message in the local database.
 * onMessage reads the payload extras and picks a category from the type extra. It builds the text
 * from unread counts read through MessageEntityManager, then decides whether to notify using the
 * active-room entry and the per-user settings preferences. generateNotification maps the category
 * to an intent action for MainActivity, applies sound, vibration and LED choices from the same
 * per-user preferences, and posts under the category number, so a newer push of one category
 * replaces the older one.
 */
package com.valrabex.chat.alpha.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.GroupChatEntity;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.GroupChatEntityManager;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.model.QXMPPClient;
import com.valrabex.chat.alpha.util.CommonUtilities;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.ServerUtilities;
import com.valrabex.chat.alpha.util.WakeLocker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Each ID_ value both selects the branch in generateNotification and is the notification id
	 * passed to NotificationManager.notify, so all pushes of one kind share one status-bar slot.
	 * Types that set none, such as playing, keep id 0.
	 */
	public static final int ID_FRIEND = 1;
	public static final int ID_MESSAGES = 2;
	public static final int ID_FAVORITE = 3;
	public static final int ID_KICK = 4;
	public static final int ID_GROUP_MESSAGES = 5;
	public static final int ID_NEWS = 6;
	public static final int ID_QPON = 7;
    @SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super("GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // Runs once the device has a registration id: the id is shown through CommonUtilities and
        // then sent to the app server through ServerUtilities.
        CommonUtilities.displayMessage(context, "Registered");
        ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
            // The server is asked to drop the id only while GCMRegistrar still records it as
            // registered there; otherwise the callback is just logged.
            if (GCMRegistrar.isRegisteredOnServer(context)) {
                ServerUtilities.unregister(context, registrationId);
            } else {
                Log.i(TAG, "Ignoring unregister callback");
            }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // A missing key yields null, and the branches below test sender, type, roomjid and
        // message_time for that null.
        String message = intent.getExtras().getString("message");
        String message_id = intent.getExtras().getString("message_id");
        String message_date = intent.getExtras().getString("message_time");
        String sender = intent.getExtras().getString("sender");
        String type = intent.getExtras().getString("type");
        String roomjid = intent.getExtras().getString("roomjid");
        String photo = intent.getExtras().getString("photo");
        String content_type = intent.getExtras().getString("content_type");
        String game_name = intent.getExtras().getString("game_name");
        String game_id = intent.getExtras().getString("game_id");
        String room_name = intent.getExtras().getString("room_name");
        String title = intent.getExtras().getString("title");
        String short_description = intent.getExtras().getString("short_description");
        String article_id = intent.getExtras().getString("article_id");
        String description = intent.getExtras().getString("description");
        String qpon_id = intent.getExtras().getString("qpon_id");
        String buzz_alert = intent.getExtras().getString("buzz");
        
        // Stays empty for types that set no ticker, such as playing, news and qpon.
        String tickerMessage = "";
        
        Logr.v("GCM", "Message : "+message);
        Logr.v("GCM", "Message Id: "+message_id);
        Logr.v("GCM", "Message Date: "+message_date);
        Logr.v("GCM", "Sender : "+sender);
        Logr.v("GCM", "Type : "+type);
        Logr.v("GCM", "Room Jid : "+roomjid);
        Logr.v("GCM", "Photo : "+photo);
        Logr.v("GCM", "Content Type : "+content_type);
        Logr.v("GCM", "Game Name : "+game_name);
        Logr.v("GCM", "Game ID : "+game_id);
        Logr.v("GCM", "Room Name : "+room_name);
        Logr.v("GCM", "Title : "+title);
        Logr.v("GCM", "Short Description : "+short_description);
        Logr.v("GCM", "Article Id : "+article_id);
        Logr.v("GCM", "Description : "+description);
        Logr.v("GCM", "Qpon Id : "+qpon_id);
        Logr.v("GCM", "Buzz : "+buzz_alert);
        
        // Stays 0 when no branch assigns a category, and generateNotification then uses the
        // notifroster action, as it does for friend requests.
        int id=0;
        // Pushes with a non-empty sender and a type go through the user-activity branches here;
        // anything else falls to the second branch, which recognizes kick, news and qpon.
        if(sender!=null && !sender.equalsIgnoreCase("") && type!=null){
        	if(type.equalsIgnoreCase("friend")){
        		id = ID_FRIEND;
    			ArrayList<UserEntity> user_req = UserEntityManager.get(context).getAllFriendRequests();
    			// More than one pending friend request gives the plural text with the count; one,
    			// none or a null list gives the single text naming the sender.
    			if(user_req!=null && user_req.size()>1){
        			message = String.format(context.getResources().getString(R.string.GlossNotificationFriendMulti), user_req.size());
    			}else
        			message= String.format(context.getResources().getString(R.string.GlossNotificationFriendOne), sender);
    			tickerMessage = String.format(context.getResources().getString(R.string.GlossNotificationStartFriend), sender);
        	}else if(type.equalsIgnoreCase("messages")){
        		id = ID_MESSAGES;
        		// The same entity is stored twice below: first bare, so the unread counts include
        		// it, then again once its content and type are filled in.
        		MessageEntity msg = new MessageEntity(message_id);
        		UserEntity ownUser= UserEntityManager.get(context).getOwnerProfile();

        		msg.setRoom_id(roomjid);
        		msg.setStatus(QeonDaoUtil.MessageState.NEW);
        		// One-to-one rows record the room jid itself as from_user, not the sender extra.
        		msg.setFrom_user(roomjid);
        		msg.setTo_user(ownUser.getJid());
        		
        		// message_time is epoch milliseconds as a string, so "1500" gives a Date 1.5
        		// seconds after the epoch; when it is absent the date falls back to epoch zero.
        		String date = message_date;
        		if(message_date==null)
        		{
        			date = "0";
        		}
        		
        		msg.setMessage_date(new Date(Long.valueOf(date)));
        		
        		String msg_content = message;
        		// Only the text true, in any letter case, marks the message as a buzz.
        		if(buzz_alert!=null && buzz_alert.equalsIgnoreCase("true"))
        			msg.setBuzz(true);
        		
        		// The incoming message is saved before the counts are read, so they include it.
        		MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(msg);
        		int roomUnread = MessageEntityManager.get(context).getCountRoomNotif();
        		int messageUnread = MessageEntityManager.get(context).getCountAllNewMessage();
        		
        		// With 3 rooms and 5 unread messages, the multi-room text is formatted with 5 and
        		// 3. With 1 room and 4 messages, the multi text uses 4. Any other pair, such as 1
        		// and 1 or 2 rooms with 1 message, names the sender and shows this message.
        		if(roomUnread>1 && messageUnread>1){
        			// With several rooms unread, the notification is not tied to one room, and the
        			// active-room check below then compares against NONE rather than this room.
        			roomjid = "NONE";
        			
        			// A picture payload carries the media URL in message, so the URL goes to
        			// url_media and the stored text becomes the localized sent-image label. A
        			// stamp payload carries the stamp id the same way.
        			if(content_type.equals("picture")){
		        		msg.setUrl_media(msg_content);
		        		msg.setMessage_content(getResources().getString(R.string.GlossChatListSentImage));
		        		msg.setMessage_type(QeonDaoUtil.ContentType.picture);
		        	}else if(content_type.equals("stamp")){
		        		msg.setStamp_id(msg_content);
		        		msg.setMessage_content(getResources().getString(R.string.GlossChatListSentStamp));
		        		msg.setMessage_type(QeonDaoUtil.ContentType.stamp);
		        	}else{
		        		msg.setMessage_content(msg_content);
		        		msg.setMessage_type(QeonDaoUtil.ContentType.text);
		        	}
					
        			message = String.format(context.getResources().getString(R.string.GlossNotificationMessageMultiRoom), messageUnread, roomUnread);
        		}
        		else if(roomUnread==1 && messageUnread > 1 ){
        			if(content_type.equals("picture")){
		        		msg.setUrl_media(msg_content);
		        		msg.setMessage_content(getResources().getString(R.string.GlossChatListSentImage));
		        		msg.setMessage_type(QeonDaoUtil.ContentType.picture);
		        	}else if(content_type.equals("stamp")){
		        		msg.setStamp_id(msg_content);
		        		msg.setMessage_content(getResources().getString(R.string.GlossChatListSentStamp));
		        		msg.setMessage_type(QeonDaoUtil.ContentType.stamp);
		        	}else{
		        		msg.setMessage_content(msg_content);
		        		msg.setMessage_type(QeonDaoUtil.ContentType.text);
		        	}
        			message = String.format(context.getResources().getString(R.string.GlossNotificationMessageMulti), messageUnread);
				}else{
					if(content_type.equals("picture")){
		        		msg.setUrl_media(msg_content);
		        		msg.setMessage_content(getResources().getString(R.string.GlossChatListSentImage));
		        		msg.setMessage_type(QeonDaoUtil.ContentType.picture);
		        		// The single-message text shows the sender with the image label rather
		        		// than the raw URL.
		        		message = String.format(context.getResources().getString(R.string.GlossNotificationMessageOne), sender, context.getResources().getString(R.string.GlossChatListSentImage));
		        	}else if(content_type.equals("stamp")){
		        		msg.setStamp_id(msg_content);
		        		msg.setMessage_content(getResources().getString(R.string.GlossChatListSentStamp));
		        		msg.setMessage_type(QeonDaoUtil.ContentType.stamp);
		        		message = String.format(context.getResources().getString(R.string.GlossNotificationMessageOne), sender, context.getResources().getString(R.string.GlossChatListSentStamp));
		        	}else{
		        		msg.setMessage_content(msg_content);
		        		msg.setMessage_type(QeonDaoUtil.ContentType.text);
		        		message= String.format(context.getResources().getString(R.string.GlossNotificationMessageOne), sender, message);
		        	}
					
					
				}
    			
        		
        		
    			MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(msg);
    			// The ticker names the sender whichever count case applied.
    			tickerMessage = String.format(context.getResources().getString(R.string.GlossNotificationStartMessage), sender);
        	}else if(type.equalsIgnoreCase("favorite")){
        		id = ID_FAVORITE;
        		// Board counts use the same thresholds as the chat branch; for example, 2 boards
        		// with 6 updates give the multi-room update text with 6 and 2.
        		int boardUnread = MessageEntityManager.get(context).getCountBoardNotif();
        		int messageUnread = MessageEntityManager.get(context).getCountAllNewMessageinBoard();
        		
				if(boardUnread>1 && messageUnread>1){
        			// "NONE" here, as in the message branches, leads generateNotification to set
        			// an empty intent type.
        			roomjid = "NONE";
        			message = String.format(context.getResources().getString(R.string.GlossNotificationUpdateMultiRoom), messageUnread, boardUnread);
				}else if(boardUnread==1 && messageUnread>1){
        			message = String.format(context.getResources().getString(R.string.GlossNotificationUpdateMulti), messageUnread);
				}else
        			message= String.format(context.getResources().getString(R.string.GlossNotificationUpdateOne), sender,message);
    			tickerMessage = String.format(context.getResources().getString(R.string.GlossNotificationStartFave), sender);
        	}else if(type.equalsIgnoreCase("kick")){
        		id = ID_KICK;
    			// A kick with a sender is handled here; without one, the second branch sets the
    			// same text and ticker.
    			message= context.getResources().getString(R.string.GlossNotificationLoginInOtherDevice);
    			tickerMessage = context.getResources().getString(R.string.GlossNotificationLoginInOtherDevice);
        	}else if(type.equalsIgnoreCase("playing")){
        		// playing sets no id and no ticker, and whether it notifies depends on the
        		// game-notification preference below.
        		message = sender + " " + String.format(context.getResources().getString(R.string.GlossFriendListNowPlaying),game_name);
        	}else if(type.equalsIgnoreCase("group_messages")){
        		id = ID_GROUP_MESSAGES;
        		// Unlike the one-to-one branch, these counts are read before this message is
        		// stored, so they reflect only earlier unread messages.
        		int roomUnread = MessageEntityManager.get(context).getCountRoomNotif();
        		int messageUnread = MessageEntityManager.get(context).getCountAllNewMessage();
        		
        		MessageEntity msg = new MessageEntity(message_id);
        		UserEntity ownUser= UserEntityManager.get(context).getOwnerProfile();

        		msg.setRoom_id(roomjid);
        		msg.setStatus(QeonDaoUtil.MessageState.NEW);
        		// Group rows record the sender extra as from_user and keep the room jid in
        		// room_id.
        		msg.setFrom_user(sender);
        		msg.setTo_user(ownUser.getJid());
        		msg.setMessage_date(new Date(Long.valueOf(message_date != null ? message_date : "0")));
        		
        		
        		String msg_content = message;
        		if(buzz_alert!=null && buzz_alert.equalsIgnoreCase("true"))
        			msg.setBuzz(true);
        		
        		if(roomUnread>1 && messageUnread>1){
        			roomjid = "NONE";
        			
        			if(content_type.equals("picture")){
		        		msg.setUrl_media(msg_content);
		        		msg.setMessage_content(getResources().getString(R.string.GlossChatListSentImage));
		        		msg.setMessage_type(QeonDaoUtil.ContentType.picture);
		        	}else if(content_type.equals("stamp")){
		        		msg.setStamp_id(msg_content);
		        		msg.setMessage_content(getResources().getString(R.string.GlossChatListSentStamp));
		        		msg.setMessage_type(QeonDaoUtil.ContentType.stamp);
		        	}else{
		        		msg.setMessage_content(msg_content);
		        		msg.setMessage_type(QeonDaoUtil.ContentType.text);
		        	}
					
        			message = String.format(context.getResources().getString(R.string.GlossNotificationMessageMultiRoom), messageUnread, roomUnread);
        		}
        		else if(roomUnread==1 && messageUnread > 1 ){
        			if(content_type.equals("picture")){
		        		msg.setUrl_media(msg_content);
		        		msg.setMessage_content(getResources().getString(R.string.GlossChatListSentImage));
		        		msg.setMessage_type(QeonDaoUtil.ContentType.picture);
		        	}else if(content_type.equals("stamp")){
		        		msg.setStamp_id(msg_content);
		        		msg.setMessage_content(getResources().getString(R.string.GlossChatListSentStamp));
		        		msg.setMessage_type(QeonDaoUtil.ContentType.stamp);
		        	}else{
		        		msg.setMessage_content(msg_content);
		        		msg.setMessage_type(QeonDaoUtil.ContentType.text);
		        	}
        			message = String.format(context.getResources().getString(R.string.GlossNotificationMessageMulti), messageUnread);
				}else{
					if(content_type.equals("picture")){
		        		msg.setUrl_media(msg_content);
		        		msg.setMessage_content(getResources().getString(R.string.GlossChatListSentImage));
		        		msg.setMessage_type(QeonDaoUtil.ContentType.picture);
		        		message = String.format(context.getResources().getString(R.string.GlossNotificationMessageOne), sender, context.getResources().getString(R.string.GlossChatListSentImage));
		        	}else if(content_type.equals("stamp")){
		        		msg.setStamp_id(msg_content);
		        		msg.setMessage_content(getResources().getString(R.string.GlossChatListSentStamp));
		        		msg.setMessage_type(QeonDaoUtil.ContentType.stamp);
		        		message = String.format(context.getResources().getString(R.string.GlossNotificationMessageOne), sender, context.getResources().getString(R.string.GlossChatListSentStamp));
		        	}else{
		        		msg.setMessage_content(msg_content);
		        		msg.setMessage_type(QeonDaoUtil.ContentType.text);
		        		message= String.format(context.getResources().getString(R.string.GlossNotificationMessageOne), sender, message);
		        	}
					
					
				}
    			
        		
        		
    			MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(msg);
    			// The group ticker adds the room name after an @ sign.
    			tickerMessage = String.format(context.getResources().getString(R.string.GlossNotificationStartMessage), sender)+" @ "+room_name;
        	}
        	
        // sf_active_room holds the room the user has open; a push for that room is not notified.
        SharedPreferences sp = getSharedPreferences("com.chat.hive.pref",MODE_PRIVATE);
      	String active_jid = sp.getString("sf_active_room", "");
      	String user ="";
      	// Any exception while reading the logged-in user leaves the name empty, so the settings
      	// file read is then the one with no username suffix.
      	try{
      		 user= QeonChatApplication.getLoggedInUser().getUsername();
      	}catch (Exception e) {
      		user ="";
		}
		
		SharedPreferences sf = context.getSharedPreferences("com.chat.qpocket.settingpref_"+user, MODE_PRIVATE);
        // Because of the grouping, a null roomjid notifies even when pref_notification_mode is
        // off. Otherwise the room must differ from the active one and the setting, on by default,
        // must be on.
        if(roomjid==null || (!active_jid.equalsIgnoreCase(roomjid) && sf.getBoolean("pref_notification_mode", true))){
        	// notifies user
        	if(type.equalsIgnoreCase("playing")){
        		// Game updates also need their own preference, on by default.
        		if(sf.getBoolean("pref_gamenotif_mode", true)){
        			generateNotification(context, message,tickerMessage,roomjid,id, room_name);
        		}
        	}else if(id==ID_GROUP_MESSAGES){
        		// The raw roomjid extra is used because the local roomjid may have been replaced
        		// with NONE. An unknown group, or one whose mute flag is true, gets no
        		// notification, while a null flag counts as not muted.
        		GroupChatEntity gc =GroupChatEntityManager.get(context).getGroupByRoomId(intent.getExtras().getString("roomjid"));
        		if (gc!=null && (gc.getIs_mute()==null || !gc.getIs_mute())) {
        			generateNotification(context, message,tickerMessage,roomjid,id, room_name);
				}
        	}else{
        		generateNotification(context, message,tickerMessage,roomjid,id, room_name);
        	}
        }
        }else{
        	// Only kick, news and qpon are recognized here; any other type keeps id 0 and shows
        	// the payload message as the text.
        	if(type!=null){
        		if(type.equalsIgnoreCase("kick")){
            		id = ID_KICK;
        			message= context.getResources().getString(R.string.GlossNotificationLoginInOtherDevice);
        			tickerMessage = context.getResources().getString(R.string.GlossNotificationLoginInOtherDevice);
            	}else if(type.equalsIgnoreCase("news")){
            		id = ID_NEWS;
            		// News and qpon reuse roomjid to carry the article id or the description into
            		// generateNotification, where it becomes the intent type or an extra.
            		roomjid = article_id;
            		message = title;
            	}else if(type.equalsIgnoreCase("qpon")){
            		id = ID_QPON;
            		roomjid = description;
            		message = title;
            	}
        	}
        	
        	
        	// The running task is looked up only for logging and does not affect whether a
        	// notification is posted.
        	ActivityManager am = (ActivityManager)getSystemService( Context.ACTIVITY_SERVICE );
    		List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
    		// Only the app's own tasks are listed, none while it has no activity open.
    		if (!taskInfo.isEmpty())
    			Log.d("current task :","CURRENT Activity ::"+ taskInfo.get(0).topActivity.getClass().getSimpleName());
        	SharedPreferences sp = getSharedPreferences("com.chat.hive.pref",MODE_PRIVATE);
        	String active_jid = sp.getString("sf_active_room", "");
    		// Here a missing logged-in user is checked explicitly instead of caught, with the same
    		// empty-name fallback.
    		String user = QeonChatApplication.getLoggedInUser() != null ? QeonChatApplication.getLoggedInUser().getUsername() : "";
    		SharedPreferences sf = context.getSharedPreferences("com.chat.qpocket.settingpref_"+user, MODE_PRIVATE);
            // notifies user
            if((roomjid==null || !active_jid.equalsIgnoreCase(roomjid)) && sf.getBoolean("pref_notification_mode", true)){
	            // The wake lock is held just while the notification is built and posted, then
	            // released.
	            WakeLocker.acquire(context);
	            generateNotification(context, message,tickerMessage,roomjid,id, room_name);
	            WakeLocker.release();
            }
        }
        
        
    }
    
    /**
     * Reports whether saved XMPP login details can be rebuilt from the shared preference file; a
     * null client means none were stored.
     */
    public boolean isLoginCredentialExist(){
    	SharedPreferences sp = getSharedPreferences("com.chat.hive.pref",MODE_PRIVATE);
        QXMPPClient client = QXMPPClient.loadFromPreference(sp);
        if (client == null) {
            return false;
        }		
    	return true;
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        // Only logs the notice; nothing is fetched again here.
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Returning the base result leaves the retry decision to the library.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    @SuppressLint("NewApi")
	private static void generateNotification(Context context, String message, String tickerMessage, String room_id, int id, String room_name) {
        // largeicon is the bitmap beside the text on the builder path and the only icon on the
        // older path; smallicon goes in the status bar.
        int largeicon = R.drawable.ic_launcher;
        int smallicon = R.drawable.ic_notif;
        // when is also cast to int as the PendingIntent request code, so notifications posted in
        // different milliseconds get separate PendingIntents instead of FLAG_UPDATE_CURRENT
        // overwriting one.
        long when = System.currentTimeMillis();
        
        String user = "";
		
		// A missing user leaves the name empty, matching the settings file chosen in onMessage.
		try{
       	 user= QeonChatApplication.getLoggedInUser().getUsername();
      	}catch (Exception e) {
		}
		
		SharedPreferences sf = context.getSharedPreferences("com.chat.qpocket.settingpref_"+user, MODE_PRIVATE);
      	
      	// A fixed app title is used, except for group chats, whose title is the room name.
      	String title = "QPocket";
      	
      	if(id==ID_GROUP_MESSAGES){
      		title = room_name;
      	}
        // open MainActivity in a new task, clearing activities above it
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // Each category maps to an action string. For chats, boards and groups the room id travels
        // as the intent type and NONE becomes an empty type, so room_id r1 gives type r1.
        if(id==ID_FRIEND){
        	intent.setAction("notifroster");
        }else if(id==ID_MESSAGES){
        	intent.setAction("notifmessage");
        	if(!room_id.equalsIgnoreCase("NONE")){
        		intent.setType(room_id);
        	}else{
        		intent.setType("");
    		}
        }else if(id==ID_FAVORITE){
        	intent.setAction("notiffavorite");
        	if(!room_id.equalsIgnoreCase("NONE")){
        		intent.setType(room_id);
        	}else{
        		intent.setType("");
    		}
        }else if(id==ID_GROUP_MESSAGES){
        	intent.setAction("notifgroupmessage");
        	if(!room_id.equalsIgnoreCase("NONE")){
        		intent.setType(room_id);
        	}else{
        		intent.setType("");
    		}
        }else if(id==ID_NEWS){
        	// News sets the article id as the type with no NONE check.
        	intent.setAction("notifnews");
        	Logr.v("ARTICLE ID", room_id);
        	intent.setType(room_id);
        }else if(id==ID_QPON){
        	// Coupon pushes send room_id and message as the title and desc extras instead of a
        	// type.
        	intent.setAction("notifqpon");
        	Logr.v("ARTICLE ID", room_id);
        	intent.putExtra("title", room_id);
        	intent.putExtra("desc", message);
        	
        }else{
        	// Id 0, as set for playing pushes and unrecognized types, opens the roster action like
        	// a friend request.
        	intent.setAction("notifroster");
        }
        
        // create a pending intent that opens MainActivity when the user clicks
        // the notification from the Notification Bar
        PendingIntent pendingintent = PendingIntent.getActivity(context, (int)when,  intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) 
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // API 16 and up build through Notification.Builder; older releases fill fields on the
        // Notification object directly.
        if (Build.VERSION.SDK_INT >= 16) {
            Notification.Builder notifBuilder = new Notification.Builder(context);
            // From API 26 a notification shows only in a channel.
            if (Build.VERSION.SDK_INT >= 26) {
                // Creating a channel that already exists with this id has no effect, so repeated
                // calls keep one channel.
                notificationManager.createNotificationChannel(new NotificationChannel("push", "QPocket", NotificationManager.IMPORTANCE_DEFAULT));
                notifBuilder.setChannelId("push");
            }
            notifBuilder.setSmallIcon(smallicon);
            notifBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeicon));
            notifBuilder.setContentTitle(title);
            notifBuilder.setContentText(message);
            notifBuilder.setTicker(tickerMessage);

            // Sound and vibration come from two per-user switches, both off by default. Both on
            // gives DEFAULT_SOUND | DEFAULT_VIBRATE, one on gives just that flag, and neither
            // gives 0.
            int defaults = 0;
            if (sf.getBoolean("pref_vibrate_mode", false)) {
                if(sf.getBoolean("pref_sound_mode", false))
	            	defaults= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
	            else
	            	defaults= Notification.DEFAULT_VIBRATE;
            } else if(sf.getBoolean("pref_sound_mode", false)){
            	defaults= Notification.DEFAULT_SOUND;
            }
            notifBuilder.setDefaults(defaults);
            
            // With the LED setting on, the light blinks in the given colour 1000 ms on and 1000 ms
            // off; otherwise the lights get a transparent colour and zero timings.
            if (sf.getBoolean("pref_led_mode", false)) {
            	 notifBuilder.setLights(Color.rgb(162, 55,40), 1000, 1000);
            }
            else{
            	 notifBuilder.setLights(Color.argb(0, 0, 0, 0), 0, 0);
        	}
            notifBuilder.setContentIntent(pendingintent);
            notification = notifBuilder.build();

        } else {
            // The message goes in as the constructor's ticker argument, and tickerText is then
            // replaced by tickerMessage.
            notification = new Notification(largeicon, message, when);
            notification.tickerText = tickerMessage;
            
            if (sf.getBoolean("pref_led_mode", false)) {
            	notification.ledARGB = Color.rgb(162, 55,40);
            	notification.ledOnMS = 1000;//Set led blink
            	notification.ledOffMS = 1000;//Set led blink
            }
            else{
            	notification.ledARGB = Color.argb(0, 0, 0, 0);
        		notification.ledOnMS = 0;
        		notification.ledOffMS = 0;
        	}
            
            // Uses the same sound and vibration table as the builder path.
            int defaults = 0;
            if (sf.getBoolean("pref_vibrate_mode", false)) {
                if(sf.getBoolean("pref_sound_mode", false))
	            	defaults= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
	            else
	            	defaults= Notification.DEFAULT_VIBRATE;
            } else if(sf.getBoolean("pref_sound_mode", false)){
            	defaults= Notification.DEFAULT_SOUND;
            }
            notification.defaults=defaults;
        
        }
        
        // flags is assigned, not combined. Auto-cancel removes the notification when it is tapped,
        // and FLAG_SHOW_LIGHTS is added only when the LED setting is on.
        if (sf.getBoolean("pref_led_mode", false)) {
        	notification.flags=Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS; //Set if notification blink
        }
        else{
        	notification.flags=Notification.FLAG_AUTO_CANCEL;
    	}
        
        // Posting under the category id replaces any earlier notification of that category, so a
        // second chat push updates the ID_MESSAGES entry rather than adding one.
        notificationManager.notify(id, notification);
        Logr.v("GCM", "Push Notif Success");
    }

}
