/*
 * Reads and writes participant-group rows, keyed by group id and participant jid, through a
 * greenDAO DAO and the raw SQLite database that DaoSessionManager provides. get hands out one
 * cached instance and rebuilds it when the session's database object changes; close drops it. The
 * single-row lookup runs on the calling thread. The per-group list is read on an AsyncTask that
 * the caller blocks on. Single-entity writes post the entity on the default EventBus so
 * subscribers can react, while the bulk deletes post nothing.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.daogenerator.DaoMaster;
import com.valrabex.chat.alpha.daogenerator.DaoSession;
import com.valrabex.chat.alpha.daogenerator.ParticipantGroupEntity;
import com.valrabex.chat.alpha.daogenerator.ParticipantGroupEntityDao;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ParticipantGroupEntityManager extends QeonDaoUtil {
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private ParticipantGroupEntityDao participantdao;
    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper helper;

    private static ParticipantGroupEntityManager manager = null;
    /**
     * The database is compared by reference, so once DaoSessionManager returns a different
     * database object, the next call builds a manager bound to it instead of reusing one tied to
     * the old database.
     */
    public static ParticipantGroupEntityManager get(Context act) {
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb())
            manager = new ParticipantGroupEntityManager(act);
        return manager;
    }

    public ParticipantGroupEntityManager(Context activity) {
        // The DAO and the raw database both come from the same session manager, so the raw queries
        // below and the DAO writes act on the same database.
        participantdao = DaoSessionManager.get(activity).getDaoSession().getParticipantGroupEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }

    public ParticipantGroupEntity getParticipantByGroupJidandParticipantJid(String group_jid,
                                                                            String participant_jid){
        ParticipantGroupEntity participant = null;
        Cursor cursor = null;
        try{
            cursor = db.query(participantdao.getTablename(),
                    participantdao.getAllColumns(), "group_id=? AND jid=?",
                    new String[]{String.valueOf(group_jid), String.valueOf(participant_jid)}, null, null, null);
            // If no row matches, moveToFirst leaves the cursor on no row and readEntity throws.
            // The empty catch then keeps participant null, so null means either "not found" or
            // "query failed".
            cursor.moveToFirst();
            participant = participantdao.readEntity(cursor, 0);
        }catch(Exception e){}
        finally{
            if(cursor != null)
                cursor.close();
        }
        return participant;
    }

    /**
     * Runs the query on a GetParticipantTask and blocks the calling thread in get for at most 3
     * minutes. On interrupt, task failure or timeout, the empty list created first is returned.
     */
    public ArrayList<ParticipantGroupEntity> getAllParticipants(String group_jid) {
        ArrayList<ParticipantGroupEntity> arrEntity = new ArrayList<ParticipantGroupEntity>();
        GetParticipantTask task = new GetParticipantTask();
        try {
            arrEntity = task.execute(group_jid).get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return arrEntity;
    }

    public void insertOrReplaceParticipant(ParticipantGroupEntity participant) {
        participantdao.insertOrReplace(participant);
        // The written entity itself is posted, so subscribers registered for this type receive the
        // new values.
        EventBus.getDefault().post(participant);
    }

    public void deleteParticipant(ParticipantGroupEntity participant) {
        participantdao.delete(participant);
        // The entity is still posted after its row is deleted, so subscribers see the same type of
        // event for a delete as for a write.
        EventBus.getDefault().post(participant);
    }

    public void deleteAllParticipantByGroupJid(String group_jid) {
        // Removes every participant of the group in one raw statement, bypassing the DAO, and
        // posts no event.
        db.delete(participantdao.getTablename(), "group_id=?", new String[]{String.valueOf(group_jid)});
    }

    public void  clear(){
        participantdao.deleteAll();
    }

    public void close() {
        // Only forgets the cached instance; the next get call builds a new one.
        manager = null;
    }

    private class GetParticipantTask extends AsyncTask<String, Void, ArrayList<ParticipantGroupEntity>> {

        @Override
        protected ArrayList<ParticipantGroupEntity> doInBackground(String... params) {
            ArrayList<ParticipantGroupEntity> ret = null;
            // With no argument the task yields null, and the outer getAllParticipants would return
            // that null. The outer method always passes exactly one id.
            if (params.length > 0){
                String id = params[0];
                ret = getAllParticipants(id);
            }
            return ret;
        }

        private ArrayList<ParticipantGroupEntity> getAllParticipants(String group_jid) {
            ArrayList<ParticipantGroupEntity> arrEntity = new ArrayList<ParticipantGroupEntity>();
            Cursor cursor = null;
            try{
                cursor = db.query(participantdao.getTablename(),
                        participantdao.getAllColumns(), "group_id =?",
                        new String[]{String.valueOf(group_jid)}, null, null, null);
                if (cursor != null) {
                    // A fresh cursor sits before the first row, so an empty result skips the loop
                    // and returns an empty list.
                    while (cursor.moveToNext()) {
                        ParticipantGroupEntity game = new ParticipantGroupEntity();
                        // readEntity reads columns by position starting at offset 0, which matches
                        // the getAllColumns projection used in the query.
                        game = participantdao.readEntity(cursor, 0);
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

}
