/*
 * Reads, writes and counts chat message rows in one SQLite table, using a generated DAO and the
 * database handle that DaoSessionManager supplies, and posts EventBus events when rows change.
 * get() keeps a single cached instance and builds a new one when DaoSessionManager's database
 * handle differs from the cached one; close() drops the cache so the next get() rebuilds it. The
 * list queries run inside AsyncTask subclasses, but every public wrapper blocks on get() for up to
 * three minutes, so the caller waits for the result. Single-row lookups and counts run directly on
 * the caller's thread, log failures and return null or 0. Inserting a message also moves the
 * owning room's date forward through RoomEntityManager.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.DaoMaster;
import com.valrabex.chat.alpha.daogenerator.DaoSession;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.MessageEntityDao;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.RoomEntity;
import com.valrabex.chat.alpha.model.MessageHistory;
import com.valrabex.chat.alpha.util.Logr;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * MessageState, used unqualified in the status filters below, is reached through the QeonDaoUtil
 * superclass; each filter compares __status with the NEW constant's ordinal written as a quoted
 * literal.
 */
public class MessageEntityManager extends QeonDaoUtil{
	
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private MessageEntityDao messagedao;
	private DaoMaster.DevOpenHelper helper;
	/**
	 * Raw handle used for all cursor queries and bulk deletes; get() compares it by reference with
	 * DaoSessionManager's current handle to detect a replaced database.
	 */
	private SQLiteDatabase db;
	/**
	 * Cached instance shared by every get() caller until close() clears it or the database handle
	 * changes.
	 */
	private static MessageEntityManager manager;
	/**
	 * Set only by get(), never by the constructor, and later used by insertOrReplaceMessage to
	 * save the room.
	 */
	private static Context context;

	/**
	 * Takes both the DAO and the database from DaoSessionManager, so they belong to the same open
	 * database.
	 */
	public MessageEntityManager(Context context) {
		messagedao = DaoSessionManager.get(context).getDaoSession().getMessageEntityDao();
		db = DaoSessionManager.get(context).getDb();
	}

	public static MessageEntityManager get(Context act) {
		
		// Rebuilds when nothing is cached or DaoSessionManager now holds a different database
		// object; the stored context is replaced only on rebuild.
		if(manager==null || manager.db != DaoSessionManager.get(act).getDb()){
			manager = new MessageEntityManager(act);
			context = act;
		}
		return manager;
	}
	/**
	 * Loads every message of one room in date order.
	 */
	private class GetMessagesTask extends AsyncTask<String, Void, ArrayList<MessageEntity>> {
        protected ArrayList<MessageEntity> doInBackground(String... params) {
            // With no parameters the task yields null, and the blocking wrapper hands that null to
            // its caller.
            if(params.length>0){
            	String roomid =  params[0];
            	return getAllMessagesInRoomId(roomid);
            }
            return null;
        }
        
        private ArrayList<MessageEntity>getAllMessagesInRoomId(String roomid) {
    		Cursor cursor = null;
    		ArrayList<MessageEntity>messages = new ArrayList<MessageEntity>();
    		try{
    			// The CASE term sorts rows with a null date after all dated rows, then dated rows
    			// ascend; dates 5, null, 3 come back as 3, 5, null.
    			cursor = db.query(messagedao.getTablename(), messagedao.getAllColumns(), "room_id=?", new String[]{String.valueOf(roomid)}, null, null, "CASE WHEN message_date IS NULL THEN 1 ELSE 0 END, message_date");
        		if (cursor != null){
    	            while(cursor.moveToNext()){
    	            	MessageEntity data = new MessageEntity();
    	            	// All columns are selected in DAO order, so reading at offset 0 maps them;
    	            	// the entity created on the line above is replaced.
    	            	data = messagedao.readEntity(cursor, 0);
    	            	messages.add(data);
    	            }
            	}
    		}catch(Exception e){
    			// A failure part way through returns the rows read so far rather than an empty
    			// list.
    			return messages;
    		} finally {
    			if(cursor!=null)
    				cursor.close();
    		}
    		
    		return messages;
    	}
	}
	
	/**
	 * Loads the newest "limit" messages of a room, still returned oldest first.
	 */
	private class GetMessagesTaskHistory extends AsyncTask<String, Void, ArrayList<MessageEntity>> {
        protected ArrayList<MessageEntity> doInBackground(String... params) {
            if(params.length>0){
            	String roomid =  params[0];
            	String limit = params[1];
            	String date = params[2];
            	return getAllMessagesInRoomIdHistory(roomid, limit, date);
            }
            return null;
        }
        
        private ArrayList<MessageEntity>getAllMessagesInRoomIdHistory(String roomid, String limit, String date) {
    		Cursor cursor = null;
    		ArrayList<MessageEntity>messages = new ArrayList<MessageEntity>();
    		try{
    			// the last "limit" messages of the room, oldest first
    			String query = "SELECT * FROM " + messagedao.getTablename() +
    					" where room_id =?" +
        				" order by case when message_date is null then 1 else 0 end, message_date" +
        				" limit ((select count(room_id) from "+messagedao.getTablename() +
        				" where room_id =?)-"+limit+")," + limit;
    			// The outer LIMIT is offset,count with offset equal to the room's row count minus
    			// limit; 50 rows with limit 20 give LIMIT 30,20, which is rows 31 to 50. With 10
    			// rows and limit 20 the offset is -10, which SQLite treats as 0, so all 10 are
    			// returned. The limit is concatenated into the SQL, so it must be numeric text.
    			cursor = db.rawQuery(query, new String[]{String.valueOf(roomid), String.valueOf(roomid)});
        		if (cursor != null){
    	            while(cursor.moveToNext()){
    	            	MessageEntity data = new MessageEntity();
    	            	data = messagedao.readEntity(cursor, 0);
    	            	messages.add(data);
    	            }
            	}
    		}catch(Exception e){
    			return messages;
    		} finally {
    			if(cursor!=null)
    				cursor.close();
    		}
    		
    		return messages;
    	}
	}
	/**
	 * Same window as the history task, but the offset counts only rows whose status is not NEW.
	 */
	private class GetMessagesTaskHistoryNewMessage extends AsyncTask<String, Void, ArrayList<MessageEntity>> {
        protected ArrayList<MessageEntity> doInBackground(String... params) {
            if(params.length>0){
            	String roomid =  params[0];
            	String limit = params[1];
            	String date = params[2];
            	return getAllMessagesInRoomIdHistory(roomid, limit, date);
            }
            return null;
        }
        
        private ArrayList<MessageEntity>getAllMessagesInRoomIdHistory(String roomid, String limit, String date) {
    		Cursor cursor = null;
    		ArrayList<MessageEntity>messages = new ArrayList<MessageEntity>();
    		try{
    			// offset is counted over the messages that are not new
    			String query = "SELECT * FROM " + messagedao.getTablename() +
    					" where room_id =?" +
        				" order by case when message_date is null then 1 else 0 end, message_date" +
        				" limit ((select count(message_id) from "+messagedao.getTablename() +
        				" where room_id =?" + " AND " + 
        				"__status<>'" + QeonDaoUtil.MessageState.NEW.ordinal()+"')-"+limit+")," + limit;
    			// With 50 rows, 5 of them NEW, and limit 20, the offset is 45 minus 20, giving
    			// LIMIT 25,20, which is rows 26 to 45 of the full ordered list. Which rows these
    			// are depends on where the NEW rows fall in date order.
    			cursor = db.rawQuery(query, new String[]{String.valueOf(roomid), String.valueOf(roomid)});
        		if (cursor != null){
    	            while(cursor.moveToNext()){
    	            	MessageEntity data = new MessageEntity();
    	            	data = messagedao.readEntity(cursor, 0);
    	            	messages.add(data);
    	            }
            	}
    		}catch(Exception e){
    			return messages;
    		} finally {
    			if(cursor!=null)
    				cursor.close();
    		}
    		
    		return messages;
    	}
	}
	
	/**
	 * Loads up to "limit" messages of a room dated at or after the given date, oldest first.
	 */
	private class GetMessagesTaskNewMessage extends AsyncTask<String, Void, ArrayList<MessageEntity>> {
        protected ArrayList<MessageEntity> doInBackground(String... params) {
            if(params.length>0){
            	String roomid =  params[0];
            	String limit = params[1];
            	String date = params[2];
            	return getAllMessagesInRoomIdNewMessage(roomid, limit, date);
            }
            return null;
        }
        
        private ArrayList<MessageEntity>getAllMessagesInRoomIdNewMessage(String roomid, String limit, String date) {
    		Cursor cursor = null;
    		ArrayList<MessageEntity>messages = new ArrayList<MessageEntity>();
    		try{
    			String query = "SELECT * FROM " + messagedao.getTablename() +
    					" where room_id =?" +
        				" AND message_date >=?"+
        				" order by case when message_date is null then 1 else 0 end, message_date" +
        				" limit "+limit;
    			// A row with a null date fails the >= test in SQL, so null-dated messages never
    			// appear here.
    			cursor = db.rawQuery(query, new String[]{String.valueOf(roomid), String.valueOf(date)});
        		if (cursor != null){
    	            while(cursor.moveToNext()){
    	            	MessageEntity data = new MessageEntity();
    	            	data = messagedao.readEntity(cursor, 0);
    	            	messages.add(data);
    	            }
            	}
    		}catch(Exception e){
    			return messages;
    		} finally {
    			if(cursor!=null)
    				cursor.close();
    		}
    		
    		return messages;
    	}
	}
	
	/**
	 * Loads every message of one board; there is no null-last term, and SQLite sorts NULL dates
	 * first in ascending order.
	 */
	private class GetMessagesBoardTask extends AsyncTask<String, Void, ArrayList<MessageEntity>> {
        protected ArrayList<MessageEntity> doInBackground(String... params) {
            if(params.length>0){
            	String boardid =  params[0];
            	return getAllMessagesInBoarId(boardid);
            }
            return null;
        }
        
        private ArrayList<MessageEntity>getAllMessagesInBoarId(String boardid) {
    		Cursor cursor = null;
    		ArrayList<MessageEntity>messages = new ArrayList<MessageEntity>();
    		try{
    			cursor = db.query(messagedao.getTablename(), messagedao.getAllColumns(), 
    					"board_id=?" , 
    					new String[]{String.valueOf(boardid)}, null, null, "message_date");
        		if (cursor != null){
    	            while(cursor.moveToNext()){
    	            	MessageEntity data = new MessageEntity();
    	            	data = messagedao.readEntity(cursor, 0);
    	            	messages.add(data);
    	            }
            	}
    		}catch(Exception e){
    			return messages;
    		} finally {
    			if(cursor!=null)
    				cursor.close();
    		}
    		
    		return messages;
    	}
	}
	
	/**
	 * Blocks the calling thread until the task finishes.
	 */
	public ArrayList<MessageEntity> getAllMessagesInRoomId(String roomid){
    	ArrayList<MessageEntity>arrEntity = new ArrayList<MessageEntity>();
    	GetMessagesTask query = new GetMessagesTask();
    	try {
    		// On interruption, task failure or a three-minute timeout, the exception is swallowed
    		// and the empty list created above is returned.
    		arrEntity = query.execute(roomid).get(3, TimeUnit.MINUTES);
		} catch (InterruptedException | ExecutionException
				| TimeoutException e) {
		} 
    	
		return arrEntity;
	}
	
	/**
	 * "current" is passed through as the window size, so it must be numeric text.
	 */
	public ArrayList<MessageEntity> getAllMessagesInRoomIdHistory(String roomid, String current, String date){
    	ArrayList<MessageEntity>arrEntity = new ArrayList<MessageEntity>();
    	GetMessagesTaskHistory query = new GetMessagesTaskHistory();
    	try {
    		arrEntity = query.execute(roomid, current, date).get(3, TimeUnit.MINUTES);
		} catch (InterruptedException | ExecutionException
				| TimeoutException e) {
		} 
		return arrEntity;
	}
	/**
	 * Same blocking pattern as above, for the window that excludes NEW rows from the offset.
	 */
	public ArrayList<MessageEntity> getAllMessagesInRoomIdHistoryNewMessage(String roomid, String current, String date){
    	ArrayList<MessageEntity>arrEntity = new ArrayList<MessageEntity>();
    	GetMessagesTaskHistoryNewMessage query = new GetMessagesTaskHistoryNewMessage();
    	try {
    		arrEntity = query.execute(roomid, current, date).get(3, TimeUnit.MINUTES);
		} catch (InterruptedException | ExecutionException
				| TimeoutException e) {
		} 
		return arrEntity;
	}
	
	/**
	 * Same blocking pattern, for messages dated at or after "date".
	 */
	public ArrayList<MessageEntity> getAllMessagesInRoomIdNewMessage(String roomid, String current, String date){
    	ArrayList<MessageEntity>arrEntity = new ArrayList<MessageEntity>();
    	GetMessagesTaskNewMessage query = new GetMessagesTaskNewMessage();
    	try {
    		arrEntity = query.execute(roomid, current, date).get(3, TimeUnit.MINUTES);
		} catch (InterruptedException | ExecutionException
				| TimeoutException e) {
		} 
		return arrEntity;
	}
	
	/**
	 * Same blocking pattern, for a board's messages.
	 */
	public ArrayList<MessageEntity> getAllMessagesInBoardId(String boardid){
    	ArrayList<MessageEntity>arrEntity = new ArrayList<MessageEntity>();
    	GetMessagesBoardTask query = new GetMessagesBoardTask();
    	try {
    		arrEntity = query.execute(boardid).get(3, TimeUnit.MINUTES);
		} catch (InterruptedException | ExecutionException
				| TimeoutException e) {
		} 
		return arrEntity;
	}

	/**
	 * Posts the history object only when it holds a message; it writes nothing to the table.
	 */
	public void insertOrReplaceMessage(MessageHistory mh){
		MessageEntity message = mh.getMessage();
		if (message !=null)
		{
			EventBus.getDefault().post(mh);
		}
	}
	
	/**
	 * Writes the row, posts the entity, then updates the room named by the message's room id.
	 */
	public void insertOrReplaceMessage(MessageEntity message){
		messagedao.insertOrReplace(message);
		EventBus.getDefault().post(message);
		
		RoomEntity room  = RoomEntityManager.get(QeonChatApplication.getContext()).getRoomByRoomId(message.getRoom_id());
		// The room is saved even when its date stays unchanged.
		if(room!=null){
			// The room's date is only moved forward, to a non-null date newer than its current one.
			if(message.getMessage_date()!=null && (room.getCreateddate_room()==null
					|| message.getMessage_date().compareTo(room.getCreateddate_room())>0)){
				room.setCreateddate_room(message.getMessage_date());
			}
			RoomEntityManager.get(context).insertOrReplaceRoom(room);
		}
	}
	
	/**
	 * The posted entity carries only the id, since the row itself is gone.
	 */
	public void deleteById(String id){
		messagedao.deleteByKey(id);
		MessageEntity message = new MessageEntity(id);
		EventBus.getDefault().post(message);
	}
	
	/**
	 * Deletes through the DAO and posts the passed entity.
	 */
	public void deleteMessage(MessageEntity message){
		messagedao.delete(message);
		EventBus.getDefault().post(message);
	}
	
	/**
	 * Bulk delete done directly on the database; no event is posted.
	 */
	public void deleteAllMessageByRoomId(String jid){
		db.delete(messagedao.getTablename(), "room_id=?", new String[]{String.valueOf(jid)});
	}
	
	/**
	 * Bulk delete by board; no event is posted.
	 */
	public void deleteMessageByBoardId(String boardId){
		db.delete(messagedao.getTablename(), "board_id=?", new String[]{String.valueOf(boardId)});
	}

	/**
	 * Empties the whole table through the DAO; no event is posted.
	 */
	public void clear() {
		messagedao.deleteAll();
	}

	/**
	 * If no row matches, reading from the unpositioned cursor throws, the catch logs it, and null
	 * is returned.
	 */
	public MessageEntity getMessageByMessageId(String messageid) {
		Cursor cursor = null;
		MessageEntity message = null;
		try{
			cursor = db.query(messagedao.getTablename(), messagedao.getAllColumns(), "message_id=?" , new String[]{String.valueOf(messageid)}, null, null, null);
			cursor.moveToFirst();
			message = messagedao.readEntity(cursor, 0);
		}catch(Exception e){
			Logr.d(e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return message;
	}

	/**
	 * Orders ascending with no null-last term, so a message with a null date sorts first and would
	 * be returned.
	 */
	public MessageEntity getFirstMessageByRoomId(String roomid) {
		Cursor cursor = null;
		MessageEntity message = null;
		try{
			cursor = db.query(messagedao.getTablename(), messagedao.getAllColumns(), "room_id=?" , new String[]{String.valueOf(roomid)}, null, null, "message_date");
			cursor.moveToFirst();
			message = messagedao.readEntity(cursor, 0);
		}catch(Exception e){
			Logr.d(e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return message;
	}
	
	/**
	 * The earliest-dated NEW message in the room, or null if there is none.
	 */
	public MessageEntity getFirstNewMessageByRoomId(String roomid) {
		Cursor cursor = null;
		MessageEntity message = null;
		try{
			cursor = db.query(messagedao.getTablename(), messagedao.getAllColumns(), 
					"room_id=?" + " AND " + "__status='"+QeonDaoUtil.MessageState.NEW.ordinal()+"'" , 
					new String[]{String.valueOf(roomid)}, null, null, "message_date");
			cursor.moveToFirst();
			message = messagedao.readEntity(cursor, 0);
		}catch(Exception e){
			Logr.d(e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return message;
	}
	
	/**
	 * Descending order puts null dates last, so the newest dated message is returned when one
	 * exists.
	 */
	public MessageEntity getLastMessageByRoomId(String roomid) {
		Cursor cursor = null;
		MessageEntity message = null;
		try{
			cursor = db.query(messagedao.getTablename(), messagedao.getAllColumns(), "room_id=?" , new String[]{String.valueOf(roomid)}, null, null, "message_date DESC");
			cursor.moveToFirst();
			message = messagedao.readEntity(cursor, 0);
		}catch(Exception e){
			Logr.d(e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return message;
	}
	
	/**
	 * Counts NEW rows of one room by fetching them and taking the cursor's row count.
	 */
	public int getCountNewMessage(String roomId){
		Cursor cursor = null;
		int count = 0;
		try{
			cursor = db.query(messagedao.getTablename(), messagedao.getAllColumns(), "room_id=? AND " + "__status='"+MessageState.NEW.ordinal()+"'" , new String[]{String.valueOf(roomId)}, null, null, null);
			count = cursor.getCount();
		}catch(Exception e){
			Logr.d(e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * room_id<>'' skips rows whose room id is empty or NULL, because NULL<>'' is not true in SQL.
	 */
	public int getCountAllNewMessage(){
		Cursor cursor = null;
		int count = 0;
		try{
			cursor = db.query(messagedao.getTablename(), messagedao.getAllColumns(), 
					"room_id<>'' AND " + "__status='"+MessageState.NEW.ordinal()+"'" , 
					null, null, null, null);
			count = cursor.getCount();
		}catch(Exception e){
			Logr.d(e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Same count, restricted to rows with a non-empty board id.
	 */
	public int getCountAllNewMessageinBoard() {
		Cursor cursor = null;
		int count = 0;
		try{
			cursor = db.query(messagedao.getTablename(), messagedao.getAllColumns(), 
					"board_id<>'' AND " + "__status='"+MessageState.NEW.ordinal()+"'" , 
					null, null, null, null);
			count = cursor.getCount();
		}catch(Exception e){
			Logr.d(e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Counts NEW rows for one board.
	 */
	public int getCountNewMessageinBoardId(String broadid) {
		Cursor cursor = null;
		int count = 0;
		try{
			cursor = db.query(messagedao.getTablename(), messagedao.getAllColumns(), 
					"board_id=? AND " + "__status='"+MessageState.NEW.ordinal()+"'" , 
					new String[]{String.valueOf(broadid)}, null, null, null);
			count = cursor.getCount();
		}catch(Exception e){
			Logr.d(e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * DISTINCT over room_id counts rooms, not messages; 3 NEW messages in one room and 1 in
	 * another give 2.
	 */
	public int getCountRoomNotif(){
		Cursor cursor = null;
		int count = 0;
		try{
			String[] col = {"room_id"};
			cursor = db.query(true, messagedao.getTablename(), col,
					"room_id<>'' AND " + "__status='"+MessageState.NEW.ordinal()+"'" , 
					null, null, null, null, null);
			count = cursor.getCount();
		}catch(Exception e){
			Logr.d(e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Counts boards that hold at least one NEW message, in the same distinct way.
	 */
	public int getCountBoardNotif() {
		Cursor cursor = null;
		int count = 0;
		try{
			String[] col = {"board_id"};
			cursor = db.query(true, messagedao.getTablename(), col,
					"board_id<>'' AND " + "__status='"+MessageState.NEW.ordinal()+"'" , 
					null, null, null, null, null);
			count = cursor.getCount();
		}catch(Exception e){
			Logr.d(e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * There is no ORDER BY, so the rows come back in whatever order SQLite returns them.
	 */
	public ArrayList<MessageEntity> getNewMessages(String roomId) {
		ArrayList<MessageEntity> messages = new ArrayList<MessageEntity>();
		Cursor cursor = null;
		try{
			cursor = db.query(messagedao.getTablename(), messagedao.getAllColumns(), 
					"room_id=? AND " + "__status='"+MessageState.NEW.ordinal()+"'" , 
					new String[]{String.valueOf(roomId)}, null, null, null);
			if (cursor != null){
	            while(cursor.moveToNext()){
	            	MessageEntity data = new MessageEntity();
	            	data = messagedao.readEntity(cursor, 0);
	            	messages.add(data);
	            }
        	}
		}catch(Exception e){
			Logr.d(e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return messages;
	}
	
	/**
	 * Only drops the cached instance; the DAO and database stay open, and the next get() builds a
	 * fresh manager.
	 */
	public void close() {
		manager = null;
	}

}
