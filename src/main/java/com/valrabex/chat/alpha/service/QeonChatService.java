/*
 * Runs as a sticky Android service that binds itself as the receiver for the XMPP library's
 * message, roster, presence and generic stanza callbacks, and hands each packet to a worker
 * executor chosen by its kind. Workers turn packets into database rows through the entity managers
 * (users, rooms, messages, boards, favourites, games, stamps, themes, groups, locations), or post
 * them unchanged on the default EventBus for screens to consume. Message bodies and delivery-state
 * updates run on two separate ten-thread pools. Roster, presence and other stanzas each get one
 * thread, so each of those streams is applied in arrival order. Listeners are registered only in
 * onBind, so no packet is handled until a client binds. A history flag captured per message
 * travels to workers through a thread-local, with a shared field as fallback.
 */
package com.valrabex.chat.alpha.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.binder.QeonBinder;
import com.valrabex.chat.alpha.daogenerator.ArticleEntity;
import com.valrabex.chat.alpha.daogenerator.BoardEntity;
import com.valrabex.chat.alpha.daogenerator.CityEntity;
import com.valrabex.chat.alpha.daogenerator.FavouriteEntity;
import com.valrabex.chat.alpha.daogenerator.GroupChatEntity;
import com.valrabex.chat.alpha.daogenerator.LapakEntity;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.ParticipantGroupEntity;
import com.valrabex.chat.alpha.daogenerator.ProvinceEntity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.RoomEntity;
import com.valrabex.chat.alpha.daogenerator.StampCategoryEntity;
import com.valrabex.chat.alpha.daogenerator.StampEntity;
import com.valrabex.chat.alpha.daogenerator.ThemeEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daogenerator.UserFavedEntity;
import com.valrabex.chat.alpha.daogenerator.UserGameEntity;
import com.valrabex.chat.alpha.daogenerator.UserRecentPlayedEntity;
import com.valrabex.chat.alpha.daomanager.ArticleEntityManager;
import com.valrabex.chat.alpha.daomanager.BoardEntityManager;
import com.valrabex.chat.alpha.daomanager.CityEntityManager;
import com.valrabex.chat.alpha.daomanager.FavouriteEntityManager;
import com.valrabex.chat.alpha.daomanager.GameEntityManager;
import com.valrabex.chat.alpha.daomanager.GroupChatEntityManager;
import com.valrabex.chat.alpha.daomanager.LapakEntityManager;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.daomanager.ParticipantGroupEntityManager;
import com.valrabex.chat.alpha.daomanager.ProvinceEntityManager;
import com.valrabex.chat.alpha.daomanager.RoomEntityManager;
import com.valrabex.chat.alpha.daomanager.StampCategoryEntityManager;
import com.valrabex.chat.alpha.daomanager.StampEntityManager;
import com.valrabex.chat.alpha.daomanager.ThemeEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.daomanager.UserFavedEntityManager;
import com.valrabex.chat.alpha.daomanager.UserRecentPlayedManager;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.helper.MessageHelper;
import com.valrabex.chat.alpha.model.MessageHistory;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.MessageStateUtil;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.manager.MessageManager;
import com.calmevio.qeon.manager.PresenceManager;
import com.calmevio.qeon.manager.RosterManager;
import com.calmevio.qeon.manager.StanzaManager;
import com.calmevio.qeon.packet.QeonEventStanza;
import com.calmevio.qeon.packet.QeonFavouriteStanza;
import com.calmevio.qeon.packet.QeonGameStanza;
import com.calmevio.qeon.packet.QeonLocationStanza;
import com.calmevio.qeon.packet.QeonMultiChatStanza;
import com.calmevio.qeon.packet.QeonNewsStanza;
import com.calmevio.qeon.packet.QeonProfileStanza;
import com.calmevio.qeon.packet.QeonQPonStanza;
import com.calmevio.qeon.packet.QeonQachaStanza;
import com.calmevio.qeon.packet.QeonRosterStanza;
import com.calmevio.qeon.packet.QeonSettingsStanza;
import com.calmevio.qeon.packet.QeonStampStanza;
import com.calmevio.qeon.packet.QeonThemeStanza;
import com.calmevio.qeon.packet.QeonTopupStanza;
import com.calmevio.qeon.packetextension.QeonCustomExtension;
import com.calmevio.qeon.packetreceiver.OnReceivedMessage;
import com.calmevio.qeon.packetreceiver.OnReceivedPresence;
import com.calmevio.qeon.packetreceiver.OnReceivedRoster;
import com.calmevio.qeon.packetreceiver.OnReceivedStanza;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smackx.attention.packet.AttentionExtension;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jxmpp.util.XmppStringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service instance is both the callback target for all four receiver interfaces and the
 * Context handed to every handle method.
 */
public class QeonChatService extends Service implements OnReceivedStanza, OnReceivedRoster, OnReceivedMessage, OnReceivedPresence {

	/**
	 * Ten threads, so up to ten incoming messages are stored concurrently and two messages for the
	 * same room can reach the database in a different order than they arrived.
	 */
	private ExecutorService executorServiceMessage;
	/**
	 * Kept apart from the message pool because state workers may sleep for seconds while waiting
	 * for their message row, and must not hold up the threads that store messages.
	 */
	private ExecutorService executorServiceMessageState;
	/**
	 * Single thread, so generic stanzas (profiles, favourites, games, groups and the like) are
	 * applied strictly in the order they are submitted.
	 */
	private ExecutorService executorServicePacket;
	/**
	 * Single thread, so a later presence for a contact always overwrites an earlier one and never
	 * the reverse.
	 */
	private ExecutorService executorServicePresence;
	/**
	 * Single thread, so roster pushes and roster results are applied in arrival order.
	 */
	private ExecutorService executorServiceRoster;
	/**
	 * Handed to every binding client in onBind so it can reach this service instance directly.
	 */
	protected final QeonBinder<QeonChatService> mBinder = new QeonBinder<QeonChatService>(this);
	private boolean registrationProcess = false;
	/**
	 * True from onBind until onUnbind, reflecting whether a client is currently bound.
	 */
	private boolean applicationActive = false;	
	private final long EXECUTOR_TIMEOUT = 10000;
	/**
	 * One value per executor. submitToExecutor maps each value to its pool.
	 */
	private enum WorkerType {Message, MessageState, Roster, Presence, Stanza}

	public QeonChatService() {
	}

	/**
	 * Registers this service with each manager singleton and then returns the shared binder.
	 * Packets reach the service only after this has run. The executors they are submitted to
	 * already exist, because Android calls onCreate before onBind.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Logr.d("zxc", "Service Binded");
		StanzaManager.get().setOnReceivedStanza(this);
		RosterManager.get().setOnReceivedRoster(this);
		MessageManager.get().setOnReceivedMessage(this);
		PresenceManager.get().setOnReceivedPresence(this);
		applicationActive=true;
		return mBinder;
	}
	
	/**
	 * Creates the five executors before any binding can register listeners, which keeps
	 * submitToExecutor from seeing null pools. cleanExecutorService later replaces them with pools
	 * of the same sizes.
	 */
	@Override
	public void onCreate() {
		Logr.d("zxc", "Service Started");
		
		executorServiceMessage = Executors.newFixedThreadPool(10);
		executorServiceMessageState = Executors.newFixedThreadPool(10);
		executorServiceRoster = Executors.newSingleThreadExecutor();
		executorServicePresence = Executors.newSingleThreadExecutor();
		executorServicePacket = Executors.newSingleThreadExecutor();
		super.onCreate();
	}
	
	/**
	 * START_STICKY asks the system to recreate the service after it is killed. The intent is not
	 * read here, so a null intent on restart does no harm.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		Logr.d("zxc", "Service Destroyed");
		super.onDestroy();
	}
	
	/**
	 * Clears the active flag. The four managers keep this instance as their listener, so packets
	 * still arrive after unbinding.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Logr.d("zxc", "Service Unbinded");
		applicationActive=false;
		return super.onUnbind(intent);
	}

	/**
	 * Runs on the library's callback thread and only classifies the packet. All database work
	 * happens on the Message or MessageState pool.
	 */
	@Override
	public void onReceivedMessage(final Message p) {
		QeonCustomExtension QeonXMessageID = (QeonCustomExtension)p.getExtension("message-id","http://qeon.co.id");
		QeonCustomExtension QeonXMessageState = (QeonCustomExtension)p.getExtension("message-state","http://qeon.co.id");
		// A pure delivery-state update carries both the message-id and the message-state
		// extensions. For example, a receipt with both and no history flag takes only the state
		// path, while a chat with a body and neither extension takes the full path.
		boolean isMessageState = QeonXMessageID != null && QeonXMessageState != null;

		// isHistory() returns a Boolean that can be null, and null is treated as a live message.
		if (p.isHistory() != null){
			isHistory = p.isHistory();
		}else{
			isHistory = false;
		}
		// Copied into a final local so each worker sees the flag as it was for its own packet. The
		// shared isHistory field is overwritten by the next message, possibly before this worker
		// starts.
		final Boolean history = isHistory;

		// history messages and plain messages go through full handling, pure state updates only update the state
		if (isHistory || !isMessageState){
			// Full path: handleMessage stores the content first, then handleMessageState applies
			// any state the same packet carries. The second call returns at once unless both state
			// extensions are present.
			submitToExecutor(new Runnable() {
				@Override
				public void run() {	
					// Pool threads are reused, so the thread-local must be set at the start of
					// every task. Otherwise a task would inherit the history flag left by an
					// earlier packet on the same thread.
					workerHistory.set(history);
					handleMessage(p, QeonChatService.this);
					handleMessageState(p);
				}
			}, WorkerType.Message);
		}else{
			// State-only path. No content is stored, and the worker just waits for the referenced
			// message row and updates its status.
			submitToExecutor(new Runnable() {
				@Override
				public void run() {	
					workerHistory.set(history);
					handleMessageState(p);
				}
			}, WorkerType.MessageState);
		}
	}

		/**
		 * Last history flag seen on the callback thread. handleMessageContent and
		 * handleMessageState use it only when the worker's thread-local is unset, for example when
		 * handleMessage is called directly from outside the executors.
		 */
		Boolean isHistory;
		/**
		 * Per-worker copy of the history flag, set at the start of each message task.
		 */
		private final ThreadLocal<Boolean> workerHistory = new ThreadLocal<Boolean>();

		/**
		 * Resolves the sender and recipient to user entities, decides which room or board the
		 * message belongs to based on its type, then passes everything to handleMessageContent and
		 * handleBounce. For history containers it first recurses into every contained message.
		 * Packets with a null from are only logged.
		 */
		public void handleMessage(Message p, Context context) {

				Logr.d("Service", "Received Message== "+p.toXML());
				String from = null;
				String to = null;

				// Only the sender is checked for null. The recipient is read unconditionally
				// inside this block.
				if (p.getFrom() != null){

					// Strips the resource part, for example "alice@host/phone" becomes
					// "alice@host". All room ids and user lookups below use bare JIDs.
					if(p.getFrom().indexOf('/') != -1 ){
						from = p.getFrom().split("/")[0];
					}else{
						from = p.getFrom();
					}

					if(p.getTo().indexOf('/') != -1 ){
						to = p.getTo().split("/")[0];
					}else{
						to = p.getTo();
					}
					
					// Placeholders so later code has non-null users even for types that never
					// resolve them, such as groupchat. Their JIDs stay unset in that case.
					UserEntity userChat = new UserEntity();
					UserEntity toUserChat = new UserEntity();
					RoomEntity room = null;
					BoardEntity board = null;
					

					Logr.d("Service", "Message Type== "+p.getType());
					
					// Throwaway MUCUser used only for its element name and namespace, which select
					// the MUC extension. A non-null result with an invite marks a group
					// invitation.
					MUCUser mucUser=new MUCUser();
					MUCUser inviteToConference = (MUCUser) p.getExtension(mucUser.getElementName(),mucUser.getNamespace());
					QeonCustomExtension QeonXMessageID = (QeonCustomExtension)p.getExtension("message-id","http://qeon.co.id");
					QeonCustomExtension QeonXMessageState = (QeonCustomExtension)p.getExtension("message-state","http://qeon.co.id");
					
					// Chat-state notifications (typing and paused) are detected here and in
					// handleMessageContent. That method refuses to store them.
					ChatStateExtension composingState = (ChatStateExtension) p.getExtension("composing","http://jabber.org/protocol/chatstates");
					ChatStateExtension pausedState = (ChatStateExtension) p.getExtension("paused","http://jabber.org/protocol/chatstates");

					
					// An empty bare sender is treated like a missing one and only reaches the
					// error log.
					if(from != null && !"".equals(from)){
						
						// Typing indicators are posted as the raw packet for any listening screen.
						// Processing continues, but nothing is stored for them.
						if (composingState != null || pausedState !=null){
							EventBus.getDefault().post(p);
						}
	
						// One-to-one chat. The room is keyed by the other party's bare JID, so
						// both incoming messages and copies of the owner's own outgoing messages
						// land in the same conversation.
						if(p.getType() == Message.Type.chat){

							userChat = handleMessageInitializeUserChat(from);		
							toUserChat = handleMessageInitializeUserChat(to);
							
							     // When the owner is the sender, the room belongs to the
							     // recipient. For example, from me@host to bob@host gives room
							     // "bob@host" with Bob's id as its title.
							     if (UserEntityManager.get(getApplicationContext()).getOwnerProfile().getJid().equalsIgnoreCase(userChat.getJid())){
									room = new RoomEntity(toUserChat.getJid());
									room.setRoom_type(QeonDaoUtil.RoomType.CHAT);
									// A stored room replaces the fresh one so its saved fields are
									// kept. Only the title is refreshed from the contact's id.
									if (RoomEntityManager.get(getApplicationContext()).getRoomByRoomId(to) != null){
										room = RoomEntityManager.get(getApplicationContext()).getRoomByRoomId(to);
									}
									room.setRoom_title(toUserChat.getQeonid());
								}
								else{
							// Incoming message from someone else: the room is keyed by the sender.
							// A user unknown to the database gets a placeholder whose full name is
							// the JID, and the title is taken from its id.
							room = new RoomEntity(userChat.getJid());
							room.setRoom_type(QeonDaoUtil.RoomType.CHAT);
							if (RoomEntityManager.get(getApplicationContext()).getRoomByRoomId(from) != null){
								room = RoomEntityManager.get(getApplicationContext()).getRoomByRoomId(from);
							}
							room.setRoom_title(userChat.getQeonid());
								}
	
						}else if (p.getType() == Message.Type.groupchat){

							// Group room ids are lowercased so that differently cased JIDs map to
							// one row. The stanza handler uses the same rule when it deletes
							// members.
							from = from.toLowerCase();

							room = new RoomEntity(from);
							room.setRoom_type(QeonDaoUtil.RoomType.GROUP);
							if (RoomEntityManager.get(context).getRoomByRoomId(from) != null){
								room = RoomEntityManager.get(context).getRoomByRoomId(from);
							}
							// A non-empty subject renames the group and is persisted immediately,
							// independent of whether the message body is stored later.
							if ( p.getSubject() != null && !"".equalsIgnoreCase(p.getSubject())) {
								room.setRoom_title(p.getSubject());
								RoomEntityManager.get(context).insertOrReplaceRoom(room);
							}
						}
						else if ((p.getType() == Message.Type.favourite || p.getType() == Message.Type.favourite_response)){
							
							// Favourite messages go to a board keyed by the sender's lowercased
							// bare JID, named after the matching favourite. No room is created, so
							// later steps take their board paths.
							userChat = handleMessageInitializeFavoriteChat(from);
							toUserChat = handleMessageInitializeUserChat(to);
							board = new BoardEntity(userChat.getJid());
							board.setBoard_name(userChat.getFullname());
						}else if (p.getType() == Message.Type.normal){
							// The room id is the full from, including any resource.
							room = new RoomEntity(p.getFrom());
							String nickname = null;
							// nickname is always null here, so the test reduces to no message-id,
							// no message-state and no MUC invite. Only plain normal messages are
							// converted to chat.
							if( QeonXMessageID == null  && QeonXMessageState == null
								&& (nickname == null || "".equals(nickname) ) && inviteToConference == null ){

								userChat = handleMessageInitializeUserChat(from);
								toUserChat = handleMessageInitializeUserChat(to);
								// Changing the type on the packet itself steers the later type
								// checks in this method and in handleBounce.
								p.setType(Message.Type.chat);
							}
							
						}else if (p.getType() == Message.Type.history){
							
							// A history container carries earlier messages in getMessageHistory.
							// The room type is set to CHAT just before the loop, so only the CHAT
							// branch inside the loop can run.
							room = new RoomEntity(p.getFrom());
							room.setRoom_type(QeonDaoUtil.RoomType.CHAT);
							
							// The null check sits in the loop condition, so a container without a
							// history list skips the loop and falls through to the common handling
							// below.
							for (int i = 0; p.getMessageHistory() != null && i < p.getMessageHistory().size(); i++){
								Message mess = (Message) p.getMessageHistory().get(i);
								mess.setType(Message.Type.normal);
								// Tags each replayed message. handleMessageContent reads this
								// extension back, though it takes the stored-or-new status from
								// the history flag instead.
								QeonCustomExtension customHistoryExtension = new QeonCustomExtension("android-flag-history","http://qeon.co.id");
								mess.addExtension(customHistoryExtension);

								if (room.getRoom_type() == QeonDaoUtil.RoomType.CHAT){
									
									// Entries whose sender equals the container's sender get from
									// and to swapped, so they are filed as going from the
									// container's recipient to its sender. Bounce is cleared so
									// handleBounce leaves them alone.
									if (p.getFrom().equals(mess.getFrom())){
										mess.setTo(p.getFrom());
										mess.setFrom(p.getTo());
										mess.setBounce(false);
										mess.setType(Message.Type.chat);
									}else{
										mess.setType(Message.Type.chat);
									}
								}else if (room.getRoom_type() == QeonDaoUtil.RoomType.CONFERENCE){
									mess.setTo(p.getTo());
									mess.setType(Message.Type.groupchat);
								}else if (room.getRoom_type() == QeonDaoUtil.RoomType.GROUP){
									mess.setTo(p.getTo());
									mess.setType(Message.Type.groupchat);
								}
								// Recursive call on the same worker thread. Each replayed entry
								// inherits the thread-local history flag of the container task.
								handleMessage(mess, context);
							}
						}
						

						// The packet id becomes the message's primary key, so a redelivered packet
						// with the same id replaces the earlier row through insertOrReplace.
						MessageEntity msg = new MessageEntity(p.getPacketID());

						// Compared with the logged-in user's JID: when the sender is the owner,
						// the conversation id is the recipient's JID, otherwise the sender's.
						// Board ids are lowercased to match the favourites table.
						if (QeonChatApplication.getLoggedInUser().getContactInfo().getJid().equals(userChat.getJid())){
							if (room != null){
								msg.setRoom_id(toUserChat.getJid());
							}else if (board != null){
								msg.setBoard_id(toUserChat.getJid().toLowerCase());
							}
						}else{
							if (room != null){
								msg.setRoom_id(userChat.getJid());
							}else if (board != null){
								msg.setBoard_id(userChat.getJid().toLowerCase());
							}
						}

						// handleMessageContent takes a plain Object and tells rooms and boards
						// apart by type, so favourites pass the board and everything else passes
						// the room, which may be null.
						if (p.getType() == Message.Type.favourite || p.getType() == Message.Type.favourite_response ){
							handleMessageContent(p, msg, board, userChat, toUserChat);

						}else{
							handleMessageContent(p, msg, room, userChat, toUserChat);
						}				
						
				
						// A MUC invitation is accepted using the owner's id as nickname, then a
						// conference is created and a GROUP room row keyed by the lowercased
						// sender is stored.
						if( inviteToConference != null ){
							if(inviteToConference.getInvite() != null){
								from = from.toLowerCase();
								room = new RoomEntity(from);
								room.setRoom_type(QeonDaoUtil.RoomType.GROUP);							
								MUCUser.Invite invitation = inviteToConference.getInvite();
								MessageHelper.acceptConferenceInvitation(invitation.getFrom(), QeonChatApplication.getLoggedInUser().getContactInfo().getQeonid());
								MessageHelper.createRoomConference(from);
								RoomEntityManager.get(context).insertOrReplaceRoom(room);

							}
						}

						// handleBounce dereferences the room, and favourite messages have only a
						// board, so they are excluded.
						if (p.getType() != Message.Type.favourite && p.getType() != Message.Type.favourite_response ){
							handleBounce(p, msg, room, userChat);
						}
											
				}else{
					Logr.e("QeonChatService.onReceivedMessage", "Error not getting contact in message");
				}
			}
	}

    /**
     * Always returns a user: the logged-in user's own contact object when the JID is the owner,
     * otherwise the stored user, otherwise a new unsaved entity whose full name is the JID. The
     * returned own-contact object is shared, so changes to it affect the logged-in user.
     */
    private UserEntity handleMessageInitializeUserChat(String jid){
        UserEntity userChat;
        // remove resource
        if(jid.indexOf('/') != -1 ){
            jid = jid.split("/")[0];
        }

        // Exact, case-sensitive comparison. The room check in handleMessage uses equalsIgnoreCase
        // instead.
        if(QeonChatApplication.getLoggedInUser().getContactInfo().getJid().equals(jid)){
            userChat = QeonChatApplication.getLoggedInUser().getContactInfo();
        }
        else{
            userChat = UserEntityManager.get(getApplicationContext()).getUserById(jid);
            if(userChat == null){
                userChat = new UserEntity(jid);
                userChat.setFullname(jid);
            }
        }

        return userChat;
    }

    /**
     * Builds a fresh user entity for a favourite board, keyed by the lowercased bare JID. The
     * display name comes from the favourite stored under that board id, or is empty when none
     * exists. Nothing is persisted here.
     */
    private UserEntity handleMessageInitializeFavoriteChat(String jid){
        UserEntity fave;
        // remove resource
        if(jid.indexOf('/') != -1 ){
            jid = jid.split("/")[0];
        }

		jid = jid.toLowerCase();
		Logr.v("Get Favourite From board id ", jid);

		FavouriteEntity f = FavouriteEntityManager.get(getApplicationContext()).getFavoriteByBoardId(jid);
		if (f != null){
			fave = new UserEntity(jid);
			fave.setFullname(f.getFavourite_name());
		}else{
			fave = new UserEntity(jid);
			fave.setFullname("");
		}

        return fave;
    }

	/**
	 * Fills the MessageEntity from the packet's body and content type, then persists it together
	 * with its room or board and a MessageHistory row. For one-to-one chats it also sends a
	 * DELIVERED receipt back. Anything other than a room or a board in obj leaves both null, and
	 * then nothing is persisted.
	 */
	private void handleMessageContent(Message p, MessageEntity msg, Object obj, UserEntity userChat, UserEntity toUserChat) {

		RoomEntity room = null;
		BoardEntity board =null;

        if (obj instanceof RoomEntity){
            room = (RoomEntity) obj;
        }
        else if (obj instanceof BoardEntity){
            board = (BoardEntity)obj;
        }

        String body = p.getBody();
        Boolean bounce = p.isBounce();


		// A XEP-0224 attention extension marks the message as a buzz.
		AttentionExtension attention = (AttentionExtension) p.getExtension("attention","urn:xmpp:attention:0");
		
		ChatStateExtension composingState = (ChatStateExtension) p.getExtension("composing","http://jabber.org/protocol/chatstates");
        ChatStateExtension pausedState = (ChatStateExtension) p.getExtension("paused","http://jabber.org/protocol/chatstates");
		QeonCustomExtension customHistoryExtension = (QeonCustomExtension)p.getExtension("android-flag-history","http://qeon.co.id");

		MUCUser muc=new MUCUser();
		MUCUser ext=(MUCUser) p.getExtension(muc.getElementName(),muc.getNamespace());
		// Prefers the worker's thread-local flag and falls back to the shared field, as described
		// at the field.
		Boolean isHistory = workerHistory.get() != null ? workerHistory.get() : this.isHistory;

			// Stored only when the packet is not a typing indicator, has a body that is not blank
			// (articles are allowed any non-null body), and carries no MUC user element.
			// Invitations and MUC status messages are therefore never stored as chat rows.
			if (composingState == null && pausedState == null && body != null && (body.trim().length() > 0 || p.getContentType() == Message.ContentType.article ) && ext == null ){
				if (userChat != null ){


						// Live messages start as NEW (unread). Replayed history is stored as READ
						// so it does not count as unread.
						if (isHistory == false){
							msg.setStatus(QeonDaoUtil.MessageState.NEW);
						}
						else{
							msg.setStatus(QeonDaoUtil.MessageState.READ);
						}

						msg.setFrom_user(userChat.getJid());
						msg.setTo_user(toUserChat.getJid());



                        if(attention != null){
                            msg.setBuzz(true);
                        }

                        // The room id is recomputed from the owner's profile rather than the
                        // logged-in user used in handleMessage, and is compared
                        // case-insensitively. The two are expected to name the same JID.
                        if(room !=null){

                            if(UserEntityManager.get(getApplicationContext()).getOwnerProfile().getJid().equalsIgnoreCase(userChat.getJid())){
                                msg.setRoom_id(toUserChat.getJid());
                            }
                            else{
                                msg.setRoom_id(userChat.getJid());
                            }
                        }
                        else if (board !=null){
                            msg.setBoard_id(userChat.getJid().toLowerCase());
                        }
                        // getTimeStamp is taken as epoch milliseconds. A zero timestamp gives the
                        // 1970 epoch date here, and only handleBounce skips zero.
                        msg.setMessage_date(new Date(p.getTimeStamp()));

                        if(bounce != null && bounce == false){
                            msg.setFrom_user(userChat.getJid());
                            msg.setTo_user(toUserChat.getJid());
                        }

						// Text, or a null content type, falls through to the plain-text branch at
						// the end.
						if(p.getContentType() != Message.ContentType.text && p.getContentType() != null ){

							// For stamps the body is the stamp id, and the visible content is a
							// localized placeholder string used in chat lists.
							if(p.getContentType() == Message.ContentType.stamp){
								String stampID = p.getBody();
								msg.setStamp_id(stampID);
								msg.setMessage_type(QeonDaoUtil.ContentType.stamp);
								msg.setMessage_content(getResources().getString(R.string.GlossChatListSentStamp));

							}else if(p.getContentType() == Message.ContentType.picture){
								
								Logr.d("zxc", "Message Picture !! ");
								// Needs both a room and a user id. With a null room the exception
								// is caught and logged, and the URL, thumbnail and content are
								// then left unset.
								try{
										String username = userChat.getQeonid();
										String roomTitle = room.getRoom_title();
										QeonUtils.createLocalFileName(username+"_"+roomTitle, p.getContentType());
									msg.setUrl_media(p.getBody());
									msg.setThumbnail(p.getThumb());
									msg.setMessage_content(getResources().getString(R.string.GlossChatListSentImage));
										msg.setMessage_type(QeonDaoUtil.ContentType.picture);
								}catch (Exception e){
									Logr.e("zxc", "ada error tuh : "+e.getMessage());
								}
							}else if(p.getContentType() == Message.ContentType.video){

								Logr.d("zxc", "Message Video !! ");
								try{

										String username = userChat.getQeonid();
										String roomTitle = room.getRoom_title();
										QeonUtils.createLocalFileName(username+"_"+roomTitle, p.getContentType());
									msg.setUrl_media(p.getBody());
								}catch (Exception e){
									Logr.e("zxc", "ada error tuh : "+e.getMessage());
								}
							}else if(p.getContentType() == Message.ContentType.voice){

								Logr.d("zxc", "Message Sound !! ");
								try{
										String username = userChat.getQeonid();
										String roomTitle = room.getRoom_title();
										QeonUtils.createLocalFileName(username+"_"+roomTitle, p.getContentType());
									msg.setUrl_media(p.getBody());
								}catch (Exception e){
									Logr.e("zxc", "ada error tuh : "+e.getMessage());
								}
							}
							else if (p.getContentType() == Message.ContentType.article){

								// Each article body becomes an ArticleEntity attached to the
								// board. With several bodies, msg ends up pointing at the last
								// article, and every body's article row is stored.
								for (Message.Body b: p.getBodies()){
									String title = b.getTitle();
									String image = b.getArticleImage();
									String url = b.getArticleUrl();
									String description = b.getDescription();
									String created = b.getCreated();
									ArticleEntity article = new ArticleEntity();


									// created is parsed as epoch milliseconds. A non-numeric value
									// such as "abc" throws and the article is dated now instead.
									try {
										article.setArticle_date(new Date(Long.valueOf(created)));
									} catch (Exception e) {
										e.printStackTrace();
										article.setArticle_date(new Date());
									}


									// The creation string doubles as the article id, so two
									// articles with the same created value overwrite each other.
									article.setId_article(created);
									article.setSummary(description);
									article.setTitle(title);
									article.setUrl_image(image);
									article.setLink(url);
									article.setRoom_id(board.getBoard_id());


									ArticleEntityManager.get(getApplicationContext()).insertOrReplaceArticle(article);
									// The whole packet XML is kept as the content so the article
									// list can be rebuilt from it later.
									msg.setMessage_content(p.toXML().toString());
									msg.setArticle_id(article.getId_article());
									msg.setMessage_type(QeonDaoUtil.ContentType.article);
								}



							}
						}else{


                            msg.setMessage_content(p.getBody());
                            msg.setMessage_type(QeonDaoUtil.ContentType.text);


						}
						Logr.d("Service", "Message Content == "+msg.getMessage_content());

							// One-to-one chat: is_look marks whether the room was seen. New live
							// messages flag it unseen, history flags it seen. The room is saved
							// before the message rows.
							if (room != null && room.getRoom_type() == QeonDaoUtil.RoomType.CHAT){
								msg.setFrom_user(userChat.getJid());

								if (isHistory == false){
									room.setIs_look(false);

								}
								else{
									room.setIs_look(true);
								}
								RoomEntityManager.get(getApplicationContext()).insertOrReplaceRoom(room);
								// Both a MessageHistory row and the message row are written.
								// MessageHistory carries the history flag.
								MessageHistory mh = new MessageHistory(msg, isHistory);
								MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(mh);
								MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(msg);
								try {
									// Acknowledges delivery to the sender over the shared
									// connection. Only XMPPException is caught, and any other
									// failure ends this task after the rows are already stored.
									MessageStateUtil.sendMessageState(QeonChatApplication.getConnection(), msg, QeonDaoUtil.MessageState.DELIVERED);
								} catch (XMPPException e) {
									Logr.e("MainActivity.onReceivedMessage", "Error at MessageStateUtil.sendMessageState : "+e.getMessage());
								}
							}else if (room != null && room.getRoom_type() == QeonDaoUtil.RoomType.GROUP){
								// Group messages without an id are skipped entirely, because the
								// id is the primary key.
								if((msg.getMessage_id()) != null && !msg.getMessage_id().equalsIgnoreCase("")){

									msg.setRoom_id(room.getRoom_id());


									// In a MUC JID the resource is the sender's nickname:
									// "room@conf/bob" gives "bob". Without a slash the whole from
									// is used.
									String from = null;
										if (p.getFrom().indexOf('/') != -1 ){
											from = p.getFrom().split("/")[1];
										}else{
											from = p.getFrom();
										}
										msg.setFrom_user(from.toLowerCase());


									if (isHistory == false){
										room.setIs_look(false);
									}
									else{
										room.setIs_look(true);
									}

									boolean isSelf = false;
									UserEntity ownUser = UserEntityManager.get(getApplicationContext()).getOwnerProfile();

									// The owner's own group messages echo back from the room and
									// are matched by nickname or JID, case-insensitively.
									if(msg.getFrom_user().equalsIgnoreCase(ownUser.getQeonid())
										|| msg.getFrom_user().equalsIgnoreCase(ownUser.getJid())){
										isSelf= true;
									}

									// Own echoes are stored under the logged-in user's id (falling
									// back to the stored profile id) with SENDING status, until a
									// later state update moves them on.
									if (isSelf){
										if(QeonChatActivity.getLoggedInUser().getContactInfo().getQeonid()==null)
										{
											msg.setFrom_user(ownUser.getQeonid());

										}
										else
										msg.setFrom_user(QeonChatActivity.getLoggedInUser().getContactInfo().getQeonid());
										msg.setStatus(QeonDaoUtil.MessageState.SENDING);
									}
										RoomEntityManager.get(getApplicationContext()).insertOrReplaceRoom(room);
										MessageHistory mh = new MessageHistory(msg, isHistory);
										MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(mh);
										MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(msg);
								}
							}
							else if (board != null){
								msg.setFrom_user(userChat.getJid());
								FavouriteEntity fave = FavouriteEntityManager.get(getApplicationContext()).getFavoriteByBoardId(board.getBoard_id());
								if (fave != null){
									fave.setIs_look(false);
									FavouriteEntityManager.get(getApplicationContext()).insertOrReplaceFavourite(fave);
								}
								BoardEntityManager.get(getApplicationContext()).insertOrReplaceBoard(board);
								MessageHistory mh = new MessageHistory(msg, isHistory);
								MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(mh);
								MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(msg);
							}
				}
				
			}
	}
	
	/**
	 * Applies only to packets whose bounce flag is true. It restamps the date (unless the
	 * timestamp is 0), rebuilds the picture URL and re-stores the message. Only CHAT and FAVOURITE
	 * rooms are written. A null flag or false does nothing.
	 */
	private void handleBounce(Message p, MessageEntity msg, RoomEntity room, UserEntity userChat) {

        Boolean bounce = p.isBounce();
        long time = p.getTimeStamp();
		
		if(bounce != null){
			if(bounce == true){
				
				if (time != 0){
					Date date = new Date(time);
					msg.setMessage_date(date);
				}
				
				// Uses msg's type as set by handleMessageContent, so a message skipped there (for
				// example an empty body) is never treated as a picture.
				if (msg.getMessage_type() == QeonDaoUtil.ContentType.picture){
					String username = room.getRoom_id();
					String roomTitle = room.getRoom_title();
					QeonUtils.createLocalFileName(username+"_"+roomTitle, p.getContentType());
					msg.setUrl_media(p.getBody());
				}
				
				// The same insertOrReplace by message id, so this overwrites the row
				// handleMessageContent may already have written for this packet.
				if (room.getRoom_type() == QeonDaoUtil.RoomType.CHAT){
					MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(msg);
				}
				else if (room.getRoom_type() == QeonDaoUtil.RoomType.FAVOURITE){
					MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Updates the stored status of the message named by the message-id extension to the state in
	 * the message-state extension. The status never moves backwards from DELIVERED or READ on a
	 * SENT, nor from READ on a DELIVERED.
	 */
	private void handleMessageState(Message p) {
		QeonCustomExtension QeonXMessageID = (QeonCustomExtension)p.getExtension("message-id","http://qeon.co.id");
		QeonCustomExtension QeonXMessageState = (QeonCustomExtension)p.getExtension("message-state","http://qeon.co.id");
		if(QeonXMessageID != null && QeonXMessageState != null){
			// Other message types carrying both extensions are ignored.
			if(p.getType() == Message.Type.normal || p.getType() == Message.Type.chat || p.getType() == Message.Type.favourite_response){
					
						MessageEntity chatModel = null;
						// The target id comes from the extension, not from the packet's own id,
						// since a receipt refers to an earlier message.
						String messageID = MessageStateUtil.getMessageID(p, QeonXMessageID);	
						long timeout = 100;
						long i = 0;
						// wait for the message to be stored, backing off quadratically
						do{

							chatModel = MessageEntityManager.get(getApplicationContext()).getMessageByMessageId(messageID);
							
							try {
								// Sleeps 100·i² ms after each lookup, for i = 0 to 10: 0, 100, 400
								// … 10000 ms. A row that never appears costs 11 lookups and 38.5 s
								// in total, and a row found at attempt i still costs that
								// attempt's sleep. An interrupt, as from shutdownNow, is only
								// printed and the polling continues.
								Thread.sleep( (long)(timeout *  (Math.pow((double)i, 2))));  
							} catch (InterruptedException e) {
								e.printStackTrace(); 
							}
							if (chatModel != null){
								break;
							}
							i+=1;

						}while((i <= 10));
					
						
						// Read after the wait so the state reflects the packet, not the stored
						// row.
						QeonDaoUtil.MessageState status = MessageStateUtil.getMessageState(p, QeonXMessageState);

						Logr.d("Service", "Message State = "+status);


					// A message that never appeared in time gets no state update and no history
					// row.
					if (chatModel != null){
						// Only fills a missing date. SENT below overwrites the date
						// unconditionally.
						if (chatModel.getMessage_date() == null){
							chatModel.setMessage_date(new Date(p.getTimeStamp()));
						}

						switch (status) {

							// SENT never downgrades. For example, a stored DELIVERED row stays
							// DELIVERED, but its date still moves to the receipt's timestamp.
							case SENT:
						if (chatModel.getStatus() != QeonDaoUtil.MessageState.DELIVERED ){
							if (chatModel.getStatus() != QeonDaoUtil.MessageState.READ ){
								chatModel.setStatus(status);
							}
						}
							chatModel.setMessage_date(new Date(p.getTimeStamp()));
							break;
							// DELIVERED upgrades SENDING, SENT, NEW or FAILED, but leaves READ
							// alone.
							case DELIVERED:
								if (chatModel.getStatus() != QeonDaoUtil.MessageState.READ ){
									chatModel.setStatus(status);
								}
								break;

							// These states overwrite whatever is stored. Any other value leaves
							// the status unchanged, yet the row and its history entry are still
							// rewritten.
							case READ:
							case NEW:
							case FAILED:
								chatModel.setStatus(status);
								break;
							default:
								break;
						}

						Logr.d("zxc", chatModel.getMessage_content()+" Change Message State : "+chatModel.getStatus());
						MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(chatModel);
						// Same history-flag fallback as handleMessageContent.
						MessageHistory mh = new MessageHistory(chatModel, workerHistory.get() != null ? workerHistory.get() : isHistory);
						MessageEntityManager.get(getApplicationContext()).insertOrReplaceMessage(mh);
					}

			}
		}
	}
	
	/**
	 * Queued on the single roster thread so pushes and results are applied in order.
	 */
	@Override
	public void onReceivedRoster(final RosterPacket p) {
		submitToExecutor(new Runnable() {
			@Override
			public void run() {	
				
				handleRoster(p, QeonChatService.this);
			}
		}, WorkerType.Roster);
		
	}
	
	/**
	 * Handles roster IQs of type set (server pushes: add, update or remove individual contacts)
	 * and type result (answers to requests, dispatched by their request status). Only
	 * QeonRosterStanza instances are processed. Plain roster packets and other IQ types are
	 * ignored.
	 */
	public void handleRoster(RosterPacket p, Context context){

		Logr.d("stanza", "Service Roster : "+p.toXML());
		
		if(p.getType() == IQ.Type.set ){
			if(p instanceof QeonRosterStanza ){
				QeonRosterStanza packet = (QeonRosterStanza)p;
				Collection<QeonRosterStanza.Item> rosterItem = packet.getQeonRosterItems();					
				for(QeonRosterStanza.Item item : rosterItem){
					
					// A remove item deletes the stored user if there is one, and leaves their
					// rooms and messages untouched.
					if(item.getItemType() == RosterPacket.ItemType.remove){
						
						UserEntity contact = UserEntityManager.get(context).getUserById(item.getJID());
						if(contact!= null){
			
							UserEntityManager.get(context).deleteUser(contact);
							
						}
					}else{
						UserEntity user = new UserEntity();
						
						// Merges into the stored user so fields not carried by the push are kept.
						UserEntity tmp = UserEntityManager.get(context).getUserById(item.getJID());
						if(tmp != null){
							user = tmp;
						}
						
						user.setFullname(item.getFullName());
						
						// Gender is sent as a string. A non-numeric value throws
						// NumberFormatException, which ends the handling of this packet on the
						// roster thread.
						if(item.getGender() != null)
							user.setGender(Integer.parseInt(item.getGender()));
						
						user.setIsself(false);
						user.setJid(item.getJID());
						user.setQeonid(item.getQeonid());
						
						if(item.getItemType() != null)
							user.setRequest_type(QeonUtils.parseFromItemType(item.getItemType(), item.getItemStatus()));
						
						user.setUrl_photo(item.getPhoto());
						user.setUser_id(item.getContactID());
						user.setUser_qash(item.getQash());
						user.setLast_seen(item.getLastlogin());
						user.setLapak_user(item.getLapak());
						
						// Users without both a non-empty id and a non-empty JID are never written,
						// so a half-filled push item is dropped silently.
						if(user.getQeonid()!= null && user.getJid() != null && !user.getQeonid().equals("") && !user.getJid().equals(""))
							UserEntityManager.get(context).insertOrReplaceUser(user);
					}					
				}
			}
		}else if(p.getType() == IQ.Type.result ){
			if(p instanceof QeonRosterStanza){
				QeonRosterStanza packet = (QeonRosterStanza)p;
				// A null status or "get_contact" takes the full-sync branch at the end, and every
				// other status is matched below. add_contact is accepted without any action.
				if(packet.getRequestStatus()!= null && !packet.getRequestStatus().equals("get_contact")){
					if(packet.getRequestStatus().equals("add_contact")){

					}else if(packet.getRequestStatus().equals("search_username")){

						// Search results are transient. They are built as fresh users, never
						// persisted, and posted as a map with the single key "search".
						ArrayList<QeonRosterStanza.Item> rosteritems = packet.getQeonRosterItems();
						int index = 0;
						HashMap<String, ArrayList<UserEntity>> map = new HashMap<String, ArrayList<UserEntity>>();
						ArrayList<UserEntity> users = new ArrayList<UserEntity>();
						if(rosteritems != null){
							for( QeonRosterStanza.Item item : rosteritems ){
								UserEntity user = new UserEntity();

								user.setFullname(item.getFullName());

								if(item.getGender() != null)
									user.setGender(Integer.parseInt(item.getGender()));

								user.setIsself(false);
								user.setJid(item.getJID());
								user.setQeonid(item.getQeonid());
								user.setLast_seen(item.getLastlogin());
								user.setLapak_user(item.getLapak());

								if(item.getItemType() != null)
									user.setRequest_type(QeonUtils.parseFromItemType(item.getItemType(), item.getItemStatus()));

								user.setUrl_photo(item.getPhoto());
								user.setUser_id(item.getContactID());

								users.add(user);
								index++;
							}

							// Posted only when the item list is non-null. An empty list still
							// posts a map with an empty list under "search".
							map.put("search", users);

							EventBus.getDefault().post(map);

						}

					}else if(packet.getRequestStatus().equals("recommendation_list")){

						// Recommended users are posted under the packet's game id as the map key,
						// and are not persisted.
						ArrayList<QeonRosterStanza.Item> rosteritems = packet.getQeonRosterItems();

						int index = 0;
						HashMap<String, ArrayList<UserEntity>> map = new HashMap<String, ArrayList<UserEntity>>();
						ArrayList<UserEntity> users = new ArrayList<UserEntity>();
						if(rosteritems != null){
							for( QeonRosterStanza.Item item : rosteritems ){
								UserEntity user = new UserEntity();

								user.setFullname(item.getFullName());

								if(item.getGender() != null)
									user.setGender(Integer.parseInt(item.getGender()));

								user.setIsself(false);
								user.setJid(item.getJID());
								user.setQeonid(item.getQeonid());
								user.setLast_seen(item.getLastlogin());
								user.setLapak_user(item.getLapak());

								if(item.getItemType() != null)
									user.setRequest_type(QeonUtils.parseFromItemType(item.getItemType(), item.getItemStatus()));

								user.setUrl_photo(item.getPhoto());
								user.setUser_id(item.getContactID());

								// Each user's status is the game they are logged into, or else the
								// game the list was requested for.
								if (item.getLogin_game() != null){
									user.setStatus(item.getLogin_game());

								}else{
									user.setStatus(packet.getGame_id());
								}
								users.add(user);
								index++;
							}
							map.put(packet.getGame_id(), users);
							EventBus.getDefault().post(map);
						}

					}else if(packet.getRequestStatus().equals("recommendation_list_by_location")){
						// Same as the recommendation list, except the map key is the fixed string
						// "location" and not a game id.
						ArrayList<QeonRosterStanza.Item> rosteritems = packet.getQeonRosterItems();

						int index = 0;
						HashMap<String, ArrayList<UserEntity>> map = new HashMap<String, ArrayList<UserEntity>>();
						ArrayList<UserEntity> users = new ArrayList<UserEntity>();
						if(rosteritems != null){
							for( QeonRosterStanza.Item item : rosteritems ){
								UserEntity user = new UserEntity();

								user.setFullname(item.getFullName());

								if(item.getGender() != null)
									user.setGender(Integer.parseInt(item.getGender()));

								user.setIsself(false);
								user.setJid(item.getJID());
								user.setQeonid(item.getQeonid());
								user.setLast_seen(item.getLastlogin());
								user.setLapak_user(item.getLapak());

								if(item.getItemType() != null)
									user.setRequest_type(QeonUtils.parseFromItemType(item.getItemType(), item.getItemStatus()));

								user.setUrl_photo(item.getPhoto());
								user.setUser_id(item.getContactID());

								if (item.getLogin_game() != null){
									user.setStatus(item.getLogin_game());

								}else{
									user.setStatus(packet.getGame_id());
								}

								users.add(user);
								index++;
							}
							map.put("location", users);
							EventBus.getDefault().post(map);
						}
					}
				}else{

					// Full contact sync: each item is merged into the stored user, its lapak
					// entries are stored, the matching chat room is retitled, and all users are
					// written in one batch at the end.
					ArrayList<QeonRosterStanza.Item> rosteritems = packet.getQeonRosterItems();
					UserEntity[] users = new UserEntity[rosteritems.size()];
					int index = 0;
					
					if(rosteritems != null){

						for( QeonRosterStanza.Item item : rosteritems ){
							UserEntity user = new UserEntity();
							UserEntity tmp = UserEntityManager.get(context).getUserById(item.getJID());

							if(tmp != null){
								user = tmp;
							}
							
							user.setFullname(item.getFullName());
							
							if(item.getGender() != null)
								user.setGender(Integer.parseInt(item.getGender()));
							
							user.setIsself(false);
							user.setJid(item.getJID());
							user.setQeonid(item.getQeonid());

							if(item.getItemType() != null)
								user.setRequest_type(QeonUtils.parseFromItemType(item.getItemType(), item.getItemStatus()));
							
							user.setUrl_photo(item.getPhoto());
							user.setUser_id(item.getContactID());
							user.setUser_qash(item.getQash());
							user.setLast_seen(item.getLastlogin());
							user.setLapak_user(item.getLapak());

							// The lapak field holds a JSON array of objects with lapak_id,
							// content, created_date and an optional game_id.
							String jsonLapak = user.getLapak_user();

							if(jsonLapak != null){

								LapakEntity LapakInfo = new LapakEntity();

								try {
									// A single LapakEntity is reused for every array element, and
									// each element is written before the fields are overwritten. A
									// missing required key throws JSONException, which stops the
									// remaining elements but keeps the ones already stored.
									JSONArray Lapak = new JSONArray(jsonLapak);
									for (int j = 0; j < Lapak.length(); j++) {
										JSONObject c = Lapak.getJSONObject(j);
										String LapakId = c.getString("lapak_id");
										String gameId = null;
										if(c.has("game_id")){
											gameId = c.getString("game_id");
										}
										String content = c.getString("content");
										String createdDate = c.getString("created_date");

										LapakInfo.setLapak_id(LapakId);
										LapakInfo.setJid(user.getJid());
										LapakInfo.setGame_id(gameId);
										LapakInfo.setLapak_content(content);
										LapakInfo.setLapak_timestamp(createdDate);
										LapakEntityManager.get(getApplicationContext()).insertOrReplaceLapak(LapakInfo);
									}
								} catch (JSONException e) {
									e.printStackTrace();

								}
							}

							// Keeps an existing one-to-one room's title in line with the contact's
							// current id.
							RoomEntity room = RoomEntityManager.get(getApplicationContext()).getRoomByRoomId(item.getJID());
							if(room != null){
								
								room.setRoom_title(user.getQeonid());
								RoomEntityManager.get(getApplicationContext()).insertOrReplaceRoom(room);
							}	
							
							users[index] = user;
							index++;
						}
						// Unlike the set branch, the batch write does not filter out users with an
						// empty id or JID.
						UserEntityManager.get(context).insertOrReplaceMultiple(users);
					}

				}
				
				
			}
		}
	}

	/**
	 * Queued on the single presence thread so status changes are applied in arrival order.
	 */
	@Override
	public void onReceivedPresence(final Presence p) {
		submitToExecutor(new Runnable() {
			@Override
			public void run() {	
				handlePresence(p, QeonChatService.this);
			}
		}, WorkerType.Presence);
		
	}
	
	/**
	 * Dispatches presences: relogin-key presences update the logged-in user. Contact presences
	 * update that contact's row or drive subscription changes. The owner's own presence updates
	 * both the in-memory contact and the owner profile. A server-close notice is posted on the
	 * EventBus.
	 */
	public void handlePresence(Presence p, Context context){
		Logr.d("stanza", "Service Presence : "+p.toXML());
		// A key presence carries a relogin key. It is stored on the logged-in user, saved to the
		// shared preferences, and the presence is posted for listeners.
		if(p.getType() == Presence.Type.key){
			
			QeonChatApplication.getLoggedInUser().setRelogKey(p.getRelogKey());
			QeonChatApplication.getLoggedInUser().saveToPreference(getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE));
			EventBus.getDefault().post(p);

		}else{
			
			// MUC presences are recognized by their MUC user element. In this branch only the item
			// JID is checked, and no database row is written.
			MUCUser mucUser=new MUCUser();	
			MUCUser mucUser1=(MUCUser) p.getExtension(mucUser.getElementName(),mucUser.getNamespace());
			if(mucUser1 != null){
				
				MUCItem item = mucUser1.getItem();
				if(item != null){
					
					String jid = item.getJid(); 
					if(jid!= null && !jid.equals("")){
						UserEntity contact = new UserEntity(jid);
						if(contact != null){
							if(contact.equals(QeonChatApplication.getLoggedInUser().getContactInfo())){
								
								QeonChatApplication.getLoggedInUser().getContactInfo().clone();
							
							}else{
								if(QeonXMPPConnection.getConnection() != null){
								
								}
							}
						}
					}
				}
				
			}else if(p.getFrom() != null && !p.getFrom().equals("")){
				// Both ends are reduced to bare JIDs. A missing to defaults to the owner's JID, so
				// a broadcast presence is treated as addressed to the owner.
				String from = null;
				String to = null;

				if (p.getFrom().indexOf('/') != -1 ){
					from = p.getFrom().split("/")[0];
				}else{
					from = p.getFrom();
				}

				if (p.getTo() == null){
					p.setTo(QeonChatApplication.getLoggedInUser().getContactInfo().getJid());
				}
				if (p.getTo().indexOf('/') != -1 ){
					to = p.getTo().split("/")[0];
				}else{
					to = p.getTo();
				}

				// Unknown senders get a fresh entity keyed by the bare JID, so a presence can
				// create a new user row below.
				UserEntity userFrom = UserEntityManager.get(getApplicationContext()).getUserById(from);
				UserEntity userTo = new UserEntity(to);

				if (userFrom == null){
					userFrom = new UserEntity(from);
				}

				// Contact presence: the sender is not the owner and not addressed to itself.
				// Otherwise the else branch treats it as the owner's own presence.
				if (!userFrom.equals(QeonChatApplication.getLoggedInUser().getContactInfo()) && !userTo.equals(userFrom)){

					if(p.getFrom() != null && !"".equals(p.getFrom())){
						// Looked up by the full from, including any resource. A match replaces the
						// entity resolved by bare JID above.
						UserEntity tmp = UserEntityManager.get(context).getUserById(p.getFrom());
						if(tmp != null){
							userFrom = tmp;
						}

						switch (p.getType()) {
							case available:
								// Only mode available counts as online. Away, dnd and other modes
								// are all stored as invisible.
								Presence.Mode m = p.getMode();
								if(m == Presence.Mode.available){
									userFrom.setPresence(Presence.Mode.available);
								}else{
									userFrom.setPresence(Presence.Mode.invisible);
								}

								if (p.getStatus() != null){
									userFrom.setPublic_status(p.getStatus());
								}

								// The game id doubles as the user's status. A missing or empty
								// game clears it to "".
								if (p.getGame_id() != null && !"".equals(p.getGame_id())){
									userFrom.setStatus(p.getGame_id());
									UserEntityManager.get(context).insertOrReplaceUser(userFrom);
								}
								else{
									userFrom.setStatus("");
									UserEntityManager.get(context).insertOrReplaceUser(userFrom);
								}

								UserEntityManager.get(context).insertOrReplaceUser(userFrom);
								break;

							case unavailable:

								// An unavailable presence changes the stored user only when it is
								// flagged as a logout. Other unavailable presences leave the row
								// as is.
								if (p.getIs_logout() != null && p.getIs_logout().equalsIgnoreCase("true")){
									userFrom.setPresence(Presence.Mode.invisible);
									userFrom.setPublic_status(p.getStatus());

									if (p.getGame_id() != null && !"".equals(p.getGame_id())){
										userFrom.setStatus(p.getGame_id());
										UserEntityManager.get(context).insertOrReplaceUser(userFrom);
									}
									else{
										userFrom.setStatus("");
										UserEntityManager.get(context).insertOrReplaceUser(userFrom);
									}
									UserEntityManager.get(context).insertOrReplaceUser(userFrom);
								}
								break;
							case login_game:
								if (p.getGame_id() != null){
									userFrom.setStatus(p.getGame_id());
									UserEntityManager.get(context).insertOrReplaceUser(userFrom);
								}
								break;
							// When the subscribe request carries is_accept "true", it is answered
							// immediately. Otherwise the sender is recorded as a pending link
							// request and their profile is fetched.
							case subscribe:
								if (p.getIs_accept() != null && p.getIs_accept().equals("true")){
									ContactHelper.subscribed(userFrom.getJid());

									SharedPreferences sf = getSharedPreferences("com.chat.hive.pref", Context.MODE_PRIVATE);
									// An unset preference counts as FAST, so the full roster is
									// refetched unless the user picked another speed.
									String speed = sf.getString("pref_connection_speed", String.valueOf(QeonUtils.ConnectionSpeed.FAST));
									if(speed.equals(String.valueOf(QeonUtils.ConnectionSpeed.NORMAL)) || speed.equals(String.valueOf(QeonUtils.ConnectionSpeed.FAST))) ContactHelper.getAllRoster();
								}
								else{
									// Only users not yet known by id are marked REQUEST_LINK, so
									// an existing contact's request type is kept.
									if (userFrom.getQeonid() == null){
										userFrom.setRequest_type(QeonDaoUtil.RequestType.REQUEST_LINK);
										UserEntityManager.get(context).insertOrReplaceUser(userFrom);
									}
									ContactHelper.getContactProfile(userFrom);
								}
								break;
							// The other side accepted, so the contact becomes a FRIEND.
							case subscribed:
								userFrom.setRequest_type(QeonDaoUtil.RequestType.FRIEND);
								UserEntityManager.get(context).insertOrReplaceUser(userFrom);

								break;
							// Unlinks on the server side too, then deletes the user, their room
							// and all messages in that room. unsubscribed below does the same
							// cleanup without the server request.
							case unsubscribe:
								ContactHelper.requestUnlinkContact(userFrom.getJid());

								UserEntityManager.get(context).deleteById(userFrom.getJid());
								RoomEntityManager.get(context).deleteById(userFrom.getJid());
								MessageEntityManager.get(context).deleteAllMessageByRoomId(userFrom.getJid());

								break;
							case unsubscribed:

								UserEntityManager.get(context).deleteById(userFrom.getJid());
								RoomEntityManager.get(context).deleteById(userFrom.getJid());
								MessageEntityManager.get(context).deleteAllMessageByRoomId(userFrom.getJid());
								break;
							case error:
								Logr.e("QeonChatService.onReceivedPresence", p.getError()+"");
								break;
							case key:
								break;
							default:
								// The available type is handled by its own case, so p.getType() is
								// never available here and the mode always becomes invisible.
								Presence.Mode mode = p.getMode();
								if(mode == Presence.Mode.available && (p.getType() == Presence.Type.available) ){
									mode = Presence.Mode.available;
								}else{
									mode = Presence.Mode.invisible;
								}
								userFrom.setPresence(mode);
								userFrom.setPublic_status(p.getStatus());

								if (p.getGame_id() != null && !"".equals(p.getGame_id())){
									userFrom.setStatus(p.getGame_id());
									UserEntityManager.get(context).insertOrReplaceUser(userFrom);
								}
								else{
									userFrom.setStatus("");
									UserEntityManager.get(context).insertOrReplaceUser(userFrom);
								}
								UserEntityManager.get(getApplicationContext()).insertOrReplaceUser(userFrom);

								break;
						}
					}
				}else{
					// Own presence: the in-memory contact is always updated, while the stored
					// owner profile is written only when both its id and JID are non-empty.
					UserEntity myuser = UserEntityManager.get(context).getOwnerProfile();
					if(myuser != null){
						QeonChatApplication.getLoggedInUser().getContactInfo().setIsself(true);
						QeonChatApplication.getLoggedInUser().getContactInfo().setStatus(p.getStatus());
						// Only mode invisible is kept as invisible. Any other or null mode counts
						// as available.
						QeonChatApplication.getLoggedInUser().getContactInfo().setPresence(p.getMode() != null  && p.getMode() == Presence.Mode.invisible ? Presence.Mode.invisible: Presence.Mode.available);


						myuser.setIsself(true);
						myuser.setStatus(p.getStatus());

						myuser.setPresence(p.getMode() != null  && p.getMode() == Presence.Mode.invisible ? Presence.Mode.invisible: Presence.Mode.available) ;
						if(myuser.getQeonid()!= null && myuser.getJid() != null && !myuser.getQeonid().equals("") && !myuser.getJid().equals(""))
							UserEntityManager.get(getApplicationContext()).insertOrReplaceUser(myuser);



					}
					
				}

			}else if(p.getStatus() != null){
				// A presence without a sender but with a status updates only the in-memory
				// logged-in contact. Nothing is persisted.
				Presence.Mode mode = p.getMode();
				if(mode == Presence.Mode.available && (p.getType() == Presence.Type.available) ){
					mode = Presence.Mode.available;
				}else{
					mode = Presence.Mode.invisible;
				}

				if (QeonChatApplication.getLoggedInUser().getContactInfo() != null){
					QeonChatApplication.getLoggedInUser().getContactInfo().setPublic_status(p.getStatus());
					QeonChatApplication.getLoggedInUser().getContactInfo().setPresence(mode);
				}

			}else if(p.getCloseByServer() != null){

				// Any server-close value, including "false", is posted for listeners to act on.
				Logr.v("close by server ", p.getCloseByServer());
				EventBus.getDefault().post(p);

			}else if (p.getCloseByServer() != null && p.getCloseByServer().equals("true")){

				try
				{
					MainActivity myActivity = new MainActivity( );
					MainActivity.taskLogout t = myActivity.new taskLogout(false);
					t.execute(false).get();
				}
				catch(InterruptedException ex) {ex.printStackTrace();}
				catch(ExecutionException  ex) { ex.printStackTrace();}

			}
		}
	}
	
	/**
	 * Queued on the single stanza thread so every generic IQ is applied in order.
	 */
	@Override
	public void onReceivedStanza(final Stanza p) {
		
		submitToExecutor(new Runnable() {
			@Override
			public void run() {	
				handleStanza(p, QeonChatService.this);
			}
		}, WorkerType.Stanza);		
	}
	
	/**
	 * Dispatches generic stanzas by their concrete class. Profiles, roster lists, favourites,
	 * games, locations, themes, stamps and group lists are written to the database. Top-up, QPon,
	 * Qacha, news, event and settings stanzas are posted unchanged on the EventBus. The first
	 * matching instanceof branch wins.
	 */
	public void handleStanza(Stanza p, Context context){
		Logr.d("stanza", "Service Stanza : "+p.toString());
		if(p instanceof QeonProfileStanza){

			QeonProfileStanza qp = (QeonProfileStanza)p;
			// Only the first item of a profile stanza is used. A stanza with no items is ignored.
			if(qp.getCountItem() > 0){
				
				// my_profile updates the logged-in user's contact in place and then persists it.
				if (qp.getRequestStatus() != null && qp.getRequestStatus().equals("my_profile")){
					
					UserEntity user = UserEntity.fromRosterItem(qp.getItem(0));
					UserEntity tmp = QeonChatApplication.getLoggedInUser().getContactInfo();
					
						// Identity fields (JID, id, full name) change only when the new value is
						// non-empty. Bio, city, photo, gender and lapak are overwritten even with
						// null.
						if (user.getJid() != null && !user.getJid().equals("")){
							tmp.setJid(user.getJid());
						}
						
						tmp.setBio(user.getBio());
						tmp.setCity_id(user.getCity_id());
	
						if(user.getQeonid() != null && !user.getQeonid().equals("")){
							tmp.setQeonid(user.getQeonid());
						}
	
						if(user.getFullname() != null && !user.getFullname().equals("")){
							tmp.setFullname(user.getFullname());
						}
	
						tmp.setUrl_photo(user.getUrl_photo());
						tmp.setGender(user.getGender());
						tmp.setLapak_user(user.getLapak_user());

						String jsonLapak = user.getLapak_user();

						// Own lapak entries are upserted without deleting old ones first, so
						// entries missing from the new list stay stored.
						if(jsonLapak != null){
							LapakEntity LapakInfo = new LapakEntity();

							try {
								JSONArray Lapak = new JSONArray(jsonLapak);
								for (int j = 0; j < Lapak.length(); j++) {
									JSONObject c = Lapak.getJSONObject(j);
									String LapakId = c.getString("lapak_id");
									String gameId = null;
									if (c.has("game_id")) {
										gameId = c.getString("game_id");
									}
									String content = c.getString("content");
									String createdDate = c.getString("created_date");

									LapakInfo.setLapak_id(LapakId);
									LapakInfo.setJid(user.getJid());
									LapakInfo.setGame_id(gameId);
									LapakInfo.setLapak_content(content);
									LapakInfo.setLapak_timestamp(createdDate);
									LapakEntityManager.get(getApplicationContext()).insertOrReplaceLapak(LapakInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						if(user.getUser_qash()!= null)
							tmp.setUser_qash(user.getUser_qash());
						
						// Settings are stored per username. If the username lookup throws, "" is
						// used as the suffix.
						String username = "";
						try{
							username = QeonChatApplication.getLoggedInUser().getUsername();
						}
						catch (Exception e){
							// just leave it blank
						}

						
						// The profile's is_look value is stored as the verified flag in that
						// per-user settings file. commit writes synchronously on this worker
						// thread.
						if(user.getIs_look() != null){
							SharedPreferences sp = getSharedPreferences("com.chat.qpocket.settingpref_"+username, Context.MODE_PRIVATE);
							sp.edit().putBoolean("pref_is_verified", user.getIs_look()).commit();
						}
						tmp.setIsself(true);
		
						// Stores the merged object back as the contact info. The next line sets
						// isself again on whatever object the getter returns.
						QeonChatApplication.getLoggedInUser().setContactInfo(tmp);
						QeonChatApplication.getLoggedInUser().getContactInfo().setIsself(true);
						
						if(tmp.getQeonid() != null && tmp.getJid() != null && !tmp.getQeonid().equals("") && !tmp.getJid().equals("")){
							UserEntityManager.get(getApplicationContext()).insertOrReplaceUser(tmp);
						}

						// Posted after the database write, so listeners reading the owner profile
						// see the new values.
						EventBus.getDefault().post(qp);
				}else{

					// Another user's profile updates only a user already stored. Profiles of
					// unknown JIDs are dropped.
					UserEntity user = UserEntity.fromRosterItem(qp.getItem(0));
					UserEntity tmp = UserEntityManager.get(getApplicationContext()).getUserById(user.getJid());
					if (tmp != null){
						tmp.setBio(user.getBio());

						if(user.getFullname() != null && !user.getFullname().equals("")){
							tmp.setFullname(user.getFullname());
						}

						tmp.setGender(user.getGender());

						if(user.getQeonid() != null && !user.getQeonid().equals("")){
							tmp.setQeonid(user.getQeonid());
						}

						tmp.setCity_id(user.getCity_id());
						tmp.setUrl_photo(user.getUrl_photo());
						tmp.setGender(user.getGender());
						tmp.setLapak_user(user.getLapak_user());

						String jsonLapak = user.getLapak_user();

						if(jsonLapak != null){
							LapakEntity LapakInfo = new LapakEntity();

							try {
								JSONArray Lapak = new JSONArray(jsonLapak);
								// Old lapak rows for this JID are deleted only after the JSON
								// array has parsed, so a malformed string keeps the previous
								// entries.
								LapakEntityManager.get(getApplicationContext()).deleteByJid(user.getJid());
								for (int j = 0; j < Lapak.length(); j++) {
									JSONObject c = Lapak.getJSONObject(j);
									String LapakId = c.getString("lapak_id");
									String gameId = null;
									if (c.has("game_id")) {
										gameId = c.getString("game_id");
									}
									String content = c.getString("content");
									String createdDate = c.getString("created_date");

									LapakInfo.setLapak_id(LapakId);
									LapakInfo.setJid(user.getJid());
									LapakInfo.setGame_id(gameId);
									LapakInfo.setLapak_content(content);
									LapakInfo.setLapak_timestamp(createdDate);
									LapakEntityManager.get(getApplicationContext()).insertOrReplaceLapak(LapakInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						if(tmp.getQeonid() != null && tmp.getJid() != null && !tmp.getQeonid().equals("") && !tmp.getJid().equals("")){
							UserEntityManager.get(getApplicationContext()).insertOrReplaceUser(tmp);
						}
					}

				}	
			}
		}else if (p instanceof Bind){

			// Resource binding returns the full JID, and only its bare part is kept as the owner's
			// JID. Any failure leaves the previous JID in place.
			try{
				QeonChatApplication.getLoggedInUser().getContactInfo().setJid(XmppStringUtils.parseBareJid(((Bind)p).getJid()));
			}
			catch(Exception e){
				
			}
			
		}
		else if(p instanceof QeonStampStanza){
			// Stamp stanzas are processed by handleStampStanzaProcess.
			handleStampStanzaProcess((QeonStampStanza)p, context);
		}else if(p instanceof QeonRosterStanza ){
			// Roster lists arriving as generic stanzas are stored as fresh users (not merged with
			// stored rows) unless the status is get_contact, which is left to handleRoster.
			QeonRosterStanza packet = (QeonRosterStanza)p;
			ArrayList<QeonRosterStanza.Item> rosteritems = packet.getQeonRosterItems();
			String request_status = packet.getRequestStatus();
			UserEntity[] users = new UserEntity[rosteritems.size()];
			int index = 0;
			
			if(!request_status.equals("get_contact")){
				if(rosteritems != null){
					for( QeonRosterStanza.Item item : rosteritems ){
						UserEntity user = new UserEntity();
						
						// An empty full name is not copied, so the fresh entity keeps whatever
						// default the constructor sets.
						if(item.getFullName()!= null && !item.getFullName().equals("")){
							user.setFullname(item.getFullName());
						}			
						
						if(item.getGender() != null)
							user.setGender(Integer.parseInt(item.getGender()));
						
						user.setIsself(false);
						user.setJid(item.getJID());
						user.setQeonid(item.getQeonid());
						user.setRequest_type(QeonUtils.parseFromItemType(item.getItemType(), item.getItemStatus()));
						user.setUrl_photo(item.getPhoto());
						user.setLast_seen(item.getLastlogin());
						user.setUser_id(item.getContactID());
						user.setLapak_user(item.getLapak());

						String jsonLapak = user.getLapak_user();

						if(jsonLapak != null){
							LapakEntity LapakInfo = new LapakEntity();

							try {
								JSONArray Lapak = new JSONArray(jsonLapak);
								LapakEntityManager.get(getApplicationContext()).deleteByJid(user.getJid());
								for (int j = 0; j < Lapak.length(); j++) {
									JSONObject c = Lapak.getJSONObject(j);
									String LapakId = c.getString("lapak_id");
									String gameId = null;
									if (c.has("game_id")) {
										gameId = c.getString("game_id");
									}
									String content = c.getString("content");
									String createdDate = c.getString("created_date");

									LapakInfo.setLapak_id(LapakId);
									LapakInfo.setJid(user.getJid());
									LapakInfo.setGame_id(gameId);
									LapakInfo.setLapak_content(content);
									LapakInfo.setLapak_timestamp(createdDate);
									LapakEntityManager.get(getApplicationContext()).insertOrReplaceLapak(LapakInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						if(item.getQash() != null){
							user.setUser_qash(item.getQash());
						}			
						users[index] = user;
						index++;
					}
								
					// All items are written in one batch after their lapak entries.
					UserEntityManager.get(context).insertOrReplaceMultiple(users);
				}
			}	
			
		}else if(p instanceof QeonFavouriteStanza){
			QeonFavouriteStanza packet = (QeonFavouriteStanza) p;
			ArrayList<QeonFavouriteStanza.Item> faveItemList = packet.getListFave();
			String request_status = packet.getRequestStatus();
			// favorite_list replaces the whole favourites table, but only when the list is
			// non-empty. An empty list keeps the old favourites.
			if(request_status.equals("favorite_list")){
				if(faveItemList != null){
					FavouriteEntity[] arr = new FavouriteEntity[faveItemList.size()];
					int index = 0;
					for(QeonFavouriteStanza.Item item : faveItemList){
						FavouriteEntity fave = new FavouriteEntity();
						fave.setFavourite_name(item.getName());
						fave.setDescription_fave(item.getDescription());
						fave.setFavourite_id(item.getFavourite_id());
						fave.setGenre(item.getGenre());
						fave.setIdx_position(item.getPosition());
						fave.setIsfave(item.getFollow_status());
						fave.setUrl_image(item.getImage_url());
						fave.setUsername(item.getUsername());
						Logr.v("insert", item.getJid().toLowerCase());
						// Favourite JIDs and board ids are lowercased to match the lowercased
						// board ids used by the message handlers.
						fave.setFavourite_jid(item.getJid().toLowerCase());
						fave.setBoard_id(item.getJid().toLowerCase());
						
						// Category matching is case-insensitive: "game" and "entertainment" map to
						// their own types, and any other value becomes OFFICIAL.
						if(item.getCategory().equalsIgnoreCase("game"))
							fave.setType(QeonDaoUtil.FavouriteType.GAME);
						else if(item.getCategory().equalsIgnoreCase("entertainment"))
							fave.setType(QeonDaoUtil.FavouriteType.ENTERTAINMENT);
						else
							fave.setType(QeonDaoUtil.FavouriteType.OFFICIAL);
						
						arr[index] = fave;
						index++;
					}
					
					if(arr.length > 0){
						FavouriteEntityManager.get(getApplicationContext()).clear();
						FavouriteEntityManager.get(getApplicationContext()).insertOrReplaceMultiple(arr);
					}
				}
			}else if(request_status.equals("fave")){
				// fave and unfave flip the follow flag on a favourite that must already be stored.
				String fav_id = packet.getFav_id();
				if(fav_id != null && !fav_id.equals("")){
					FavouriteEntity fav = FavouriteEntityManager.get(context).getFavouriteByFavouriteId(fav_id);
					fav.setIsfave(true);
					FavouriteEntityManager.get(context).insertOrReplaceFavourite(fav);
				}
			}else if(request_status.equals("unfave")){
				String fav_id = packet.getFav_id();
				if(fav_id != null && !fav_id.equals("")){
					FavouriteEntity fav = FavouriteEntityManager.get(context).getFavouriteByFavouriteId(fav_id);
					fav.setIsfave(false);
					FavouriteEntityManager.get(context).insertOrReplaceFavourite(fav);
				}
			}else if(request_status.equals(QeonUtils.REQUEST_STATUS_GET_MY_FAVORITE)){
				// The owner's own favourite list replaces the whole user-faved table.
				UserFavedEntity[] arr = new UserFavedEntity[faveItemList.size()];
				int index = 0;
				for(QeonFavouriteStanza.Item item : faveItemList){
					UserFavedEntity fave = new UserFavedEntity();
					fave.setFavorite_id(item.getFavourite_id());
					fave.setPhoto_favorite(item.getImage_url());
					fave.setUser_id(QeonChatApplication.getLoggedInUser().getContactInfo().getJid());
					// Composite key "favouriteId$userJid", for example "12$me@host", so the same
					// favourite can be stored for different users.
					fave.setUser_faved_id(fave.getFavorite_id() + "$" + fave.getUser_id());
					arr[index] = fave;
					index++;
				}
				
				if(arr.length > 0){
					// Cleared in full, not just for this user, so the table only ever holds the
					// most recently received list.
					UserFavedEntityManager.get(getApplicationContext()).clear();
					UserFavedEntityManager.get(getApplicationContext()).insertOrReplaceMultiple(arr);
				}
				
			}else if(request_status.equals(QeonUtils.REQUEST_STATUS_USER_FAVORITE)){
				UserFavedEntity[] arr = new UserFavedEntity[faveItemList.size()];
				int index = 0;
				for(QeonFavouriteStanza.Item item : faveItemList){
					UserFavedEntity fave = new UserFavedEntity();
					fave.setFavorite_id(item.getFavourite_id());
					fave.setPhoto_favorite(item.getImage_url());
					// Another user's favourites are keyed by the user id carried in the packet.
					// The clear below also removes the owner's list.
					fave.setUser_id(packet.getUser_id());
					fave.setUser_faved_id(fave.getFavorite_id() + "$" + fave.getUser_id());
					arr[index] = fave;
					index++;
				}
				
				if(arr.length > 0){
					UserFavedEntityManager.get(getApplicationContext()).clear();
					UserFavedEntityManager.get(getApplicationContext()).insertOrReplaceMultiple(arr);
				}
			}
		}else if(p instanceof QeonGameStanza){
			// Every game item updates the game catalogue. Each item also yields a recent-played
			// row, kept only when the stanza is not the full catalogue.
			QeonGameStanza packet = (QeonGameStanza) p;
			ArrayList<QeonGameStanza.Item> gameItemList = packet.getListGames();
			String request_status = packet.getRequestStatus();
			UserRecentPlayedEntity[] arr = new UserRecentPlayedEntity[gameItemList.size()];
			int index = 0;
			if(gameItemList != null){
				for (QeonGameStanza.Item item : gameItemList){
					UserGameEntity game = new UserGameEntity();
					
					game.setGame_id(item.getGame_id());
					game.setGame_name(item.getName());
					game.setUrl_image(item.getLogo());
					game.setLink(item.getLink());
					GameEntityManager.get(getApplicationContext()).insertOrReplaceGame(game);

					
					// With a request status the list belongs to the packet's JID. Without one it
					// is the owner's own list.
					if(request_status != null && !"".equals(request_status)){
						UserRecentPlayedEntity recent = new UserRecentPlayedEntity();
						// Key "jid$gameId", for example "bob@host$7", so one user's entry per game
						// is replaced and never duplicated.
						recent.setRecent_played_id(packet.getJid()+"$"+item.getGame_id());
						if (item.getLastPlayed() != null && !item.getLastPlayed().equals("")){
							// Last-played is epoch milliseconds. A non-numeric value throws and
							// ends handling of the whole stanza.
							recent.setLastplayed(new Date(Long.parseLong(item.getLastPlayed())));
						}
						recent.setIs_nowplaying(item.isNowPlaying());
						recent.setJid(packet.getJid());
						recent.setRecent_game_id(item.getGame_id());
						arr[index] = recent;
					} else {
						UserRecentPlayedEntity recent = new UserRecentPlayedEntity();
						if (item.getLastPlayed() != null && !item.getLastPlayed().equals("")){
							recent.setLastplayed(new Date(Long.parseLong(item.getLastPlayed())));
						}
						recent.setIs_nowplaying(item.isNowPlaying());
						recent.setRecent_played_id(QeonChatApplication.getLoggedInUser().getContactInfo().getJid()+"$"+item.getGame_id());
						recent.setJid(QeonChatApplication.getLoggedInUser().getContactInfo().getJid());
						recent.setRecent_game_id(item.getGame_id());
						arr[index] = recent;
					}
					index++;
				}
				
				// game_list is the catalogue of all games, nobody's played list
				if(arr.length > 0 && !"game_list".equals(request_status)){
					UserRecentPlayedManager.get(getApplicationContext()).clear();
					UserRecentPlayedManager.get(getApplicationContext()).insertOrReplaceMultiple(arr);
				}
			}
		}else if(p instanceof QeonLocationStanza ){
			// A location stanza holds either cities or provinces, chosen by its request status.
			// Each array is sized for all items, and with a single status per packet only one of
			// them fills completely.
			QeonLocationStanza packet = (QeonLocationStanza)p;
			ArrayList<QeonLocationStanza.Item> itemList = packet.getListItem();
			String request_status = packet.getRequestStatus();
			if (itemList != null){
				CityEntity[] arrCity = new CityEntity[itemList.size()];
				int indexCity = 0;
				ProvinceEntity[] arrProvince = new ProvinceEntity[itemList.size()];
				int indexProvince = 0;
				for(QeonLocationStanza.Item item : itemList){
					if(request_status.equals("get_city")){
						CityEntity city = new CityEntity();
						// Numeric ids are stored as strings by concatenating with "".
						city.setCity_id("" + item.getCity_id());
						city.setCity_name(item.getCity_name());
						city.setProvince_id(""+item.getProvince_id());
						arrCity[indexCity] = city;
						indexCity++;
					} else if(request_status.equals("get_province")) {
						ProvinceEntity province =  new ProvinceEntity();
						province.setProvince_id(""+item.getProvince_id());
						province.setProvince_name(item.getProvince_name());
						arrProvince[indexProvince] = province;
						indexProvince++;
					}
				}
				
				// Only the array that received items is written. Other request statuses write
				// nothing.
				if (indexCity > 0)
					CityEntityManager.get(this).insertOrReplaceMultiple(arrCity);
				if (indexProvince > 0)
					ProvinceEntityManager.get(this).insertOrReplaceMultiple(arrProvince);
			}
			
		}else if (p instanceof QeonTopupStanza){
			// Payment and promotion stanzas are not stored, only posted for whichever screen is
			// listening.
			QeonTopupStanza packet = (QeonTopupStanza)p;
			EventBus.getDefault().post(packet);
			
		}else if (p instanceof QeonQPonStanza){
			QeonQPonStanza packet = (QeonQPonStanza)p;
			EventBus.getDefault().post(packet);
		}
		
		else if (p instanceof QeonQachaStanza){
			QeonQachaStanza packet = (QeonQachaStanza)p;
			EventBus.getDefault().post(packet);
		
		}else if (p instanceof QeonThemeStanza){
			// Themes are merged into stored rows by theme id, so locally held fields survive, and
			// then written in one batch.
			QeonThemeStanza themePacket = (QeonThemeStanza)p;
			ArrayList<QeonThemeStanza.Item> themeListItem = themePacket.getListItem();
			ThemeEntity[] arr = new ThemeEntity[themeListItem.size()];
			int index = 0;
			
			for (QeonThemeStanza.Item item : themeListItem){
				ThemeEntity theme = ThemeEntityManager.get(context).getThemeByThemeId(item.getTheme_id());
				if(theme == null){
					theme = new ThemeEntity();
				}
				theme.setTheme_description(item.getTheme_description());
				theme.setTheme_id(item.getTheme_id());
				theme.setTheme_image_thumb(item.getThumbnail());
				theme.setTheme_is_local(item.isIs_local());
				theme.setTheme_name(item.getName());
				theme.setTheme_version(item.getTheme_version());
				// The item's order value is what goes into the package field.
				theme.setTheme_package(item.getOrder());
				arr[index] = theme;
				index++;
			}
			
			if(arr.length > 0){
				ThemeEntityManager.get(getApplicationContext()).insertOrReplaceMultiple(arr);
			}	
		}
		
		else if (p instanceof QeonNewsStanza){
			QeonNewsStanza packet = (QeonNewsStanza)p;
		    EventBus.getDefault().post(packet);

		}else if (p instanceof QeonEventStanza){
			QeonEventStanza packet = (QeonEventStanza)p;
			EventBus.getDefault().post(packet);

		}else if (p instanceof QeonSettingsStanza){
			QeonSettingsStanza packet = (QeonSettingsStanza)p;
			EventBus.getDefault().post(packet);
		}
		
		else if (p instanceof QeonMultiChatStanza){
			
			// Error replies to group requests are ignored.
			if(((QeonMultiChatStanza)p).getType() != IQ.Type.error){
				QeonMultiChatStanza packet = (QeonMultiChatStanza)p;
				GroupChatEntity group;
				RoomEntity room;

				// Member-deletion result: each listed group's participant set is rebuilt from the
				// packet. When the owner is no longer a participant, the group is deleted locally.
				if (packet.getRequest_status() != null && packet.getRequest_status().equalsIgnoreCase(QeonUtils.RequestStatusMUCDeleteMember)){
					ArrayList<QeonMultiChatStanza.Item> grouplist = packet.getItems();
					GroupChatEntity[] entitys = new GroupChatEntity[grouplist.size()];
					

					for(QeonMultiChatStanza.Item item : grouplist){
						if(item.getJid() != null && !"".equalsIgnoreCase(item.getJid())){
							boolean deletegroup = true;
							// Looked up by lowercased JID, like groupchat room ids in
							// handleMessage.
							group = GroupChatEntityManager.get(context).getGroupByRoomId(item.getJid().toLowerCase());
							if (group != null){
								ArrayList<QeonMultiChatStanza.Item.Participant> participants = item.getParticipants();
								ParticipantGroupEntity participant;
								// All stored participants are removed first so the packet's list
								// becomes the complete membership.
								ParticipantGroupEntityManager.get(context).deleteAllParticipantByGroupJid(group.getGroup_chat_jid());
								for(QeonMultiChatStanza.Item.Participant itemparticipant : participants){
									participant = ParticipantGroupEntityManager.get(context).getParticipantByGroupJidandParticipantJid(group.getGroup_chat_jid(), itemparticipant.getParticipant_jid());
									if(participant == null){
										participant = new ParticipantGroupEntity();
									}

									participant.setGroup_id(group.getGroup_chat_jid());
									participant.setIs_admin(itemparticipant.getOwner());
									participant.setJid(itemparticipant.getParticipant_jid());
									participant.setQeon_id(itemparticipant.getQeon_id());
									participant.setImage(itemparticipant.getPhoto());

									ParticipantGroupEntityManager.get(context).insertOrReplaceParticipant(participant);

									// Case-insensitive match of the owner's JID among the new
									// participants decides whether the group is kept.
									if(UserEntityManager.get(context).getOwnerProfile().getJid().equalsIgnoreCase(participant.getJid())){
										deletegroup = false;
									}
								}
								if(deletegroup){

									GroupChatEntityManager.get(context).deleteGroup(group);
								}
								else{
									GroupChatEntityManager.get(context).insertOrReplaceGroup(group);
								}	
							}
						}
					}
				}else{
					// Group list: each group is upserted, its GROUP room is created or retitled,
					// the owner joins the MUC if connected, and its participants are upserted.
					ArrayList<QeonMultiChatStanza.Item> grouplist = packet.getItems();
					int index = 0;
					GroupChatEntity[] arr = new GroupChatEntity[grouplist.size()];

					for(QeonMultiChatStanza.Item item : grouplist){

						if(item.getJid() != null && !"".equalsIgnoreCase(item.getJid())){
							// Looked up by the JID as sent, without lowercasing.
							group = GroupChatEntityManager.get(context).getGroupByRoomId(item.getJid());
							if (group == null){
								group = new GroupChatEntity();
							}

							group.setGroup_chat_jid(item.getJid());
							group.setGroup_chat_id(item.getJid());
							group.setGroup_chat_name(item.getName());
							group.setGroup_chat_image(item.getImage());

							// Created date is epoch milliseconds. A non-numeric value throws and
							// ends handling of the stanza.
							if (item.getCreated_date() != null){
								group.setCreateddate_groupchat(new Date(Long.parseLong(item.getCreated_date())));
							}

							// The group JID doubles as the room id and the group id, which ties
							// the group to its chat room.
							room = RoomEntityManager.get(context).getRoomByRoomId(group.getGroup_chat_id());
							if (room == null){
								room = new RoomEntity();
							}

							room.setRoom_id(group.getGroup_chat_id());
							room.setRoom_type(QeonDaoUtil.RoomType.GROUP);
							room.setRoom_title(group.getGroup_chat_name());
							RoomEntityManager.get(this).insertOrReplaceRoom(room);

							// now create muc and join
							if(QeonChatApplication.getConnection() != null && QeonUtils.isNetworkConnected(this)){
								// Joins with the owner's id as nickname. That nickname is what
								// handleMessageContent later compares against to detect the
								// owner's own echoes. Join failures are only printed.
								MultiUserChat muc = MultiUserChatManager.getInstanceFor(QeonChatApplication.getConnection()).getMultiUserChat(group.getGroup_chat_id());
								
								UserEntity ownUser = UserEntityManager.get(context).getOwnerProfile();
								try {
									if(muc != null){
										if(!muc.isJoined()){
											muc.join(ownUser.getQeonid());
										}
									}
								} catch (XMPPException e) {
									e.printStackTrace();
								} catch (SmackException.NotConnectedException e) {
									e.printStackTrace();
								} catch (SmackException.NoResponseException e) {
									e.printStackTrace();
								}
							}

							// Participants are upserted but not cleared first, so members missing
							// from this list stay stored, unlike in the delete-member branch.
							ArrayList<QeonMultiChatStanza.Item.Participant> participants = item.getParticipants();
							ParticipantGroupEntity participant;
							for(QeonMultiChatStanza.Item.Participant itemparticipant : participants){

								participant = ParticipantGroupEntityManager.get(context).getParticipantByGroupJidandParticipantJid(group.getGroup_chat_jid(), itemparticipant.getParticipant_jid());
								if(participant == null){
									participant = new ParticipantGroupEntity();
								}

								participant.setGroup_id(group.getGroup_chat_jid());
								participant.setIs_admin(itemparticipant.getOwner());
								participant.setJid(itemparticipant.getParticipant_jid());
								participant.setQeon_id(itemparticipant.getQeon_id());
								participant.setImage(itemparticipant.getPhoto());

								ParticipantGroupEntityManager.get(context).insertOrReplaceParticipant(participant);
							}
							arr[index] = group;
							index++;
						}						
					}

					// The batch includes the groups already saved one by one above and writes them
					// again.
					if(arr.length > 0)
						GroupChatEntityManager.get(context).insertOrReplaceMultipleGroup(arr);
				}
			
									
			}
			
		}
	}
	
	/**
	 * Background task that joins the group chat named by its first parameter, with the owner's id
	 * as nickname. It does nothing without a parameter, when already joined, or when offline. It
	 * always returns null.
	 */
	public class doJoin extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			if(params.length > 0){

				String param = params[0];
				MultiUserChat muc = MultiUserChatManager.getInstanceFor(QeonChatApplication.getConnection()).getMultiUserChat(param);
				try {
					
					UserEntity ownUser = UserEntityManager.get(getApplicationContext()).getOwnerProfile();
					
					if(muc != null){
						if(!muc.isJoined()){
							if(QeonChatApplication.getConnection() != null && QeonUtils.isNetworkConnected(getApplicationContext())){
								muc.join(ownUser.getQeonid());
							}
						}
					}
					
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				} catch (SmackException.NoResponseException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Stores stamp categories and their stamps. Stamps are upserted per category as they are met.
	 * The category table is cleared and refilled only when at least one category arrives, while
	 * stamps are never cleared.
	 */
	private void handleStampStanzaProcess(QeonStampStanza packet, Context context){
		ArrayList<QeonStampStanza.Item> stampItemList = packet.getStampCategoryItem();
		
		if(stampItemList != null){
			StampCategoryEntity[] arr = new StampCategoryEntity[stampItemList.size()];
			int index = 0;
			
			for(QeonStampStanza.Item stampItem : stampItemList){
				
				// Any non-empty request status marks every category in this packet as downloaded,
				// overriding the per-item flag.
				if (packet.getRequestStatus() != null && !packet.getRequestStatus().equals("")){
					stampItem.setDownloaded(true);
				}
				StampCategoryEntity sc = new StampCategoryEntity(stampItem.getId());
				sc.setName(stampItem.getName());
				sc.setBy(stampItem.getBy());
				sc.setUrl_stamp(stampItem.getUrl());
				sc.setUrl_stamp_thumb(stampItem.getUrlThumb());
				sc.setUrl_tabicon(stampItem.getUrlTabIcon());
				sc.setIs_downloaded(stampItem.isDownloaded());
				
				arr[index] = sc;
				index++;

				// Categories without stamps are still stored, and only their stamp write is
				// skipped.
				if(stampItem.getStampList() != null && stampItem.getStampList().size() > 0){
					StampEntity[] arrStamp = new StampEntity[stampItem.getStampList().size()];
					int indexStamp = 0;
					for(QeonStampStanza.ItemDetail itemDetail : stampItem.getStampList()){
						StampEntity stamp = new StampEntity(itemDetail.getId());
						stamp.setStamp_category_id(itemDetail.getCategoryId());
						stamp.setStamp_name(itemDetail.getName());
						stamp.setUrl_image_stamp(itemDetail.getServerURL());
						stamp.setUrl_image_thumb(itemDetail.getServerURLThumb());
						
						arrStamp[indexStamp] = stamp;
						indexStamp++;
					}
					
					if(arrStamp.length > 0)
						StampEntityManager.get(context).insertOrReplaceMultiple(arrStamp);
				}
				
			}

			// A null list leaves the category table untouched, whereas a non-empty one replaces it
			// entirely.
			if(arr.length > 0){
				StampCategoryEntityManager.get(context).clear();
				StampCategoryEntityManager.get(context).insertOrReplaceMultiple(arr);
			}
		}
	}
	
	/**
	 * Every packet passes through here. If the chosen pool rejects the task, for example during
	 * the swap in cleanExecutorService, the exception is logged and that packet is dropped.
	 */
	public void submitToExecutor(final Runnable run, final WorkerType type){
		try{
			switch(type){
				case Message:
					executorServiceMessage.execute(run);
					break;
				case MessageState:
					executorServiceMessageState.execute(run);
					break;
				case Stanza:
					executorServicePacket.execute(run);
					break;
				case Presence:
					executorServicePresence.execute(run);
					break;
				case Roster:
					executorServiceRoster.execute(run);
					break;
				default:
					break;
			}
		}catch(Exception e){
			// Failures are logged and not rethrown, so the library's callback thread never sees
			// them.
			Logr.e("HiveService.submitToExecutor", "Error "+e.getMessage());
		}
	}
	
	/**
	 * Replaces every pool with a fresh one of the same size. Queued tasks are discarded and
	 * running ones interrupted. A running handleMessageState swallows the interrupt and keeps
	 * polling until its attempts run out.
	 */
	public void cleanExecutorService() {
		if(executorServiceMessage != null){
			// shutdownNow returns the queued tasks, and they are not resubmitted, so those packets
			// are lost.
			executorServiceMessage.shutdownNow();
			executorServiceMessage = Executors.newFixedThreadPool(10);
		}
		
		if(executorServiceMessageState != null){
			executorServiceMessageState.shutdownNow();
			executorServiceMessageState = Executors.newFixedThreadPool(10);
		}
		
		if(executorServiceRoster != null){
			executorServiceRoster.shutdownNow();
			executorServiceRoster = Executors.newSingleThreadExecutor();
		}
		
		if(executorServicePresence != null){
			executorServicePresence.shutdownNow();
			executorServicePresence = Executors.newSingleThreadExecutor();
		}
		
		if(executorServicePacket != null){
			executorServicePacket.shutdownNow();
			executorServicePacket = Executors.newSingleThreadExecutor();
		}
	}
	
}
