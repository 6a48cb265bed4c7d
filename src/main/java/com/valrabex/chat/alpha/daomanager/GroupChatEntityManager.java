/*
 * Stores group chat rows through a greenDAO GroupChatEntityDao and announces changes on the
 * default EventBus. The shared instance from get is rebuilt when DaoSessionManager's database
 * object changes. Every single or bulk write, and every delete except clear, is followed by a
 * post, so subscribers see the change after the dao call returns. getAllRooms runs a sorted
 * full-table read in a one-shot AsyncTask and blocks the caller for up to three minutes.
 * getGroupByRoomId queries directly on the calling thread.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.daogenerator.DaoMaster;
import com.valrabex.chat.alpha.daogenerator.DaoSession;
import com.valrabex.chat.alpha.daogenerator.GroupChatEntity;
import com.valrabex.chat.alpha.daogenerator.GroupChatEntityDao;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GroupChatEntityManager extends QeonDaoUtil {
    private static GroupChatEntityManager manager = null;

    private DaoMaster daoMaster;
    private DaoMaster.DevOpenHelper helper;
    private DaoSession daoSession;
    private GroupChatEntityDao roomdao;
    private SQLiteDatabase db;

    public static GroupChatEntityManager get(Context act) {
        // Uses the same reference check as the other managers: a different database object means
        // the cached dao is stale.
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb()) {
            manager = new GroupChatEntityManager(act);
        }
        return manager;
    }

    public GroupChatEntityManager(Context activity) {
        roomdao = DaoSessionManager.get(activity).getDaoSession().getGroupChatEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }

    public ArrayList<GroupChatEntity> getAllRooms() {
        ArrayList<GroupChatEntity> arrEntity = new ArrayList<>();
        GetGroupsTask task = new GetGroupsTask();
        try {
            // Blocks until the task finishes; a timeout, an interruption or a task failure leaves
            // the empty list in place.
            arrEntity = task.execute().get(3, TimeUnit.MINUTES);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // on failure the empty list is returned
        }
        return arrEntity;
    }

    public void insertOrReplaceGroup(GroupChatEntity group) {
        roomdao.insertOrReplace(group);
        // The post comes after the write, so a subscriber reading the table finds the new row. The
        // event type is GroupChatEntity, the same type that deleteById and deleteGroup post.
        EventBus.getDefault().post(group);
    }

    public void insertOrReplaceMultipleGroup(final GroupChatEntity[] groups) {
        roomdao.insertOrReplaceInTx(groups);
        // Posts the array itself, so only subscribers for GroupChatEntity[] receive it, not those
        // for a single GroupChatEntity.
        EventBus.getDefault().post(groups);


    }

    public void deleteById(String id) {
        roomdao.deleteByKey(id);
        // The deleted row is not read back; the event carries an entity built from the id alone.
        GroupChatEntity room = new GroupChatEntity(id);
        EventBus.getDefault().post(room);
    }

    public void deleteGroup(GroupChatEntity group) {
        roomdao.delete(group);
        EventBus.getDefault().post(group);
    }

    public void clear() {
        // Unlike the other writes, clearing the table posts no event.
        roomdao.deleteAll();
    }

    public GroupChatEntity getGroupByRoomId(String roomid) {
        GroupChatEntity group = null;
        Cursor cursor = null;

        try {
            // Looks up by the group_chat_jid column. The first match is returned, or null when
            // there is none, because readEntity on an empty cursor throws into the catch.
            cursor = db.query(roomdao.getTablename(),    // The table to query
                    roomdao.getAllColumns(),             // The columns to return
                    "group_chat_jid=?",                  // The columns for the WHERE clause
                    new String[]{roomid},                       // The values for the WHERE clause
                    null,                       // don't group the rows
                    null,                       // don't filter by row groups
                    null                        // The sort order
            );
            cursor.moveToFirst();

            group = roomdao.readEntity(cursor, 0);
        } catch (Exception e) {
            return group;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return group;

    }


    /**
     * Background task behind getAllRooms.
     */
    private class GetGroupsTask extends AsyncTask<Void, Void, ArrayList<GroupChatEntity>> {
        @Override
        protected ArrayList<GroupChatEntity> doInBackground(Void... params) {
            return getAllGroups();
        }

        private ArrayList<GroupChatEntity> getAllGroups() {

            ArrayList<GroupChatEntity> groups = new ArrayList<>();
            GroupChatEntity data = null;

            Cursor cursor = null;
            try {
                // Sorting by createddate_groupchat DESC puts the most recently created groups
                // first; for example, rows dated 10, 30 and 20 come back as 30, 20, 10.
                cursor = db.query(roomdao.getTablename(),    // The table to query
                        roomdao.getAllColumns(),              // The columns to return
                        null,                                // The columns for the WHERE clause
                        null,                                // The values for the WHERE clause
                        null,                                // don't group the rows
                        null,                                // don't filter by row groups
                        "createddate_groupchat DESC"//filter by latest
                );
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        data = new GroupChatEntity();
                        data = roomdao.readEntity(cursor, 0);
                        groups.add(data);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Exceptions are swallowed, so the groups read before a failure are returned.
            return groups;
        }
    }


    /**
     * Only clears the shared instance, so the next get builds a new manager.
     */
    public void close() {
        manager = null;
    }
}
