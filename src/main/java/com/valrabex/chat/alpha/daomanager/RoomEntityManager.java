/*
 * Manages chat room rows through a greenDAO room DAO and the raw SQLite database from
 * DaoSessionManager, and uses the message table only to order rooms. get caches one instance per
 * database object, and close drops it. The room list and the not-looked list are read on
 * AsyncTasks that the caller blocks on for up to 3 minutes. The room list joins messages so rooms
 * are sorted by their own date or, failing that, a message time. The is_look column marks rooms as
 * looked or not: updateSetLooked sets it on every row, and GetNotLookedRoomTask returns rows still
 * at '0'. Writes and deletes post on the default EventBus.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.daogenerator.DaoMaster;
import com.valrabex.chat.alpha.daogenerator.DaoSession;
import com.valrabex.chat.alpha.daogenerator.MessageEntityDao;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.RoomEntity;
import com.valrabex.chat.alpha.daogenerator.RoomEntityDao;
import com.valrabex.chat.alpha.util.Logr;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RoomEntityManager extends QeonDaoUtil {
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private RoomEntityDao roomdao;
    /**
     * The message DAO is used only for its table name, when building the join in GetRoomsTask.
     */
    private MessageEntityDao messagedao;
    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper helper;

    private static RoomEntityManager manager = null;
    public static RoomEntityManager get(Context act) {
        // A reference comparison with the session's current database decides whether the cached
        // manager is reused or rebuilt.
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb())
            manager = new RoomEntityManager(act);
        return manager;
    }

    public RoomEntityManager(Context activity) {
        roomdao = DaoSessionManager.get(activity).getDaoSession().getRoomEntityDao();
        messagedao = DaoSessionManager.get(activity).getDaoSession().getMessageEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }
    
    /**
     * Blocks up to 3 minutes on GetRoomsTask. On interrupt, failure or timeout, the empty list
     * created first is returned.
     */
    public ArrayList<RoomEntity> getAllRooms() {
        ArrayList<RoomEntity> arrEntity = new ArrayList<RoomEntity>();
        GetRoomsTask task = new GetRoomsTask();
        try {
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return arrEntity;
    }



    public void insertOrReplaceRoom(RoomEntity room) {
        // A null room is ignored: nothing is written and nothing is posted.
        if(room!=null) {
            roomdao.insertOrReplace(room);
            EventBus.getDefault().post(room);
        }
    }

    public void deleteById(String id) {
        roomdao.deleteByKey(id);
        // Only the id is known at this point, so the posted event is a RoomEntity built from that
        // id alone.
        RoomEntity room = new RoomEntity(id);
        EventBus.getDefault().post(room);
    }

    public void deleteRoom(RoomEntity room) {
        roomdao.delete(room);
        EventBus.getDefault().post(room);
    }

    public void  clear(){
        roomdao.deleteAll();
    }

    public RoomEntity getRoomByRoomId(String roomid){
        RoomEntity room = null;
        Cursor cursor = null;
        try{
            cursor = db.query(roomdao.getTablename(),
                    roomdao.getAllColumns(), "room_id=?",
                    new String[]{String.valueOf(roomid)}, null, null, null);
            // When no room has this id, readEntity throws on the empty cursor and the catch leaves
            // room null.
            cursor.moveToFirst();
            room = roomdao.readEntity(cursor, 0);
        }catch(Exception e){}
        finally{
            if(cursor != null)
                cursor.close();
        }
        return room;
    }

    /**
     * Blocks up to 3 minutes on GetNotLookedRoomTask, with the same empty-list result on failure.
     */
    public ArrayList<RoomEntity> getNotLookedRoom() {
        ArrayList<RoomEntity> arrEntity = new ArrayList<RoomEntity>();
        GetNotLookedRoomTask task = new GetNotLookedRoomTask();
        try {
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return arrEntity;
    }

    public void updateSetLooked(){
        ContentValues values = new ContentValues();
        values.put("is_look", "1");
        // Null selection means every room row gets is_look set to "1", not just rooms that were
        // "0".
        db.update(roomdao.getTablename(),values,null,null);
        // Subscribers receive the ContentValues object rather than a RoomEntity, so they must
        // listen for that type to see this change.
        EventBus.getDefault().post(values);
    }

    public void close() {
        manager = null;
    }

    private class GetRoomsTask extends AsyncTask<Void, Void, ArrayList<RoomEntity>> {

        @Override
        protected ArrayList<RoomEntity> doInBackground(Void... params) {
            return getAllRooms();
        }

        private ArrayList<RoomEntity> getAllRooms() {
            ArrayList<RoomEntity> arrEntity = new ArrayList<RoomEntity>();

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // The LEFT JOIN keeps rooms that have no messages; for those rooms the message columns
            // are null.
            qb.setTables(roomdao.getTablename() + " LEFT JOIN " + messagedao.getTablename() + " ON " + roomdao.getTablename() + ".room_id" + " = " + messagedao.getTablename() + ".room_id");
            Cursor cursor = null;
            try{

                // Only room columns are selected. readEntity reads by position from offset 0, so
                // this projection order must match the order in which the room DAO reads its
                // columns.
                String[] projection = new String[]{ roomdao.getTablename() + ".room_id",
                        roomdao.getTablename() + ".room_title",
                        roomdao.getTablename() + ".createddate_room",
                        roomdao.getTablename() + ".__room_type",
                        roomdao.getTablename() + ".is_look"};
                // one row per room, newest first by room date or else message time
                cursor = qb.query(db, projection, null, null, roomdao.getTablename() + ".room_id",
                        null, "COALESCE("+roomdao.getTablename() + ".createddate_room,"+messagedao.getTablename() + ".local_time"+") DESC");
                // Example: a room with createddate_room 100, and a room with no date whose joined
                // message time is 200, come back as the second room then the first. A room with
                // neither value sorts last, since SQLite ranks NULL lowest.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        RoomEntity game = new RoomEntity();
                        game = roomdao.readEntity(cursor, 0);
                        arrEntity.add(game);
                    }
                }
            }catch(Exception e){}
            finally{
                if(cursor != null)
                    cursor.close();
            }
            return arrEntity;
        }
    }

    private class GetNotLookedRoomTask extends AsyncTask<Void, Void, ArrayList<RoomEntity>> {

        @Override
        protected ArrayList<RoomEntity> doInBackground(Void... params) {
            return GetNotLookedRoomTasks();
        }

        private ArrayList<RoomEntity> GetNotLookedRoomTasks() {
            ArrayList<RoomEntity> arrEntity = new ArrayList<RoomEntity>();
            Cursor cursor = null;
            try{
                // is_look is compared with the text '0', so rows holding "1" or NULL are left out.
                cursor = db.query(roomdao.getTablename(),
                        roomdao.getAllColumns(), "is_look='0'",
                        null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        RoomEntity game = new RoomEntity();
                        game = roomdao.readEntity(cursor, 0);
                        arrEntity.add(game);
                    }
                }
            }catch(Exception e){
                // The error message is logged. The method then returns whatever rooms were
                // collected before the failure.
                Logr.v("NF",e.getMessage());
            }
            finally{
                if(cursor != null)
                    cursor.close();
            }
            return arrEntity;
        }
    }
}
