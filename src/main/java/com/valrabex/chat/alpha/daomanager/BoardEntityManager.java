/*
 * Writes boards through the BoardEntityDao of DaoSessionManager's current session and announces
 * each write on the default EventBus. get() keeps one shared instance and rebuilds it when its
 * DAO's database differs from the one DaoSessionManager now holds.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.Context;

import com.valrabex.chat.alpha.daogenerator.BoardEntity;
import com.valrabex.chat.alpha.daogenerator.BoardEntityDao;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;

import de.greenrobot.event.EventBus;

/**
 * Access to the boards that favourites post their messages to.
 */
public class BoardEntityManager extends QeonDaoUtil {
    private BoardEntityDao boarddao;

    private static BoardEntityManager manager = null;

    public static BoardEntityManager get(Context act) {
        if (manager == null || manager.boarddao.getDatabase() != DaoSessionManager.get(act).getDb())
            manager = new BoardEntityManager(act);
        return manager;
    }

    public BoardEntityManager(Context activity) {
        boarddao = DaoSessionManager.get(activity).getDaoSession().getBoardEntityDao();
    }

    public void insertOrReplaceBoard(BoardEntity board) {
        boarddao.insertOrReplace(board);
        EventBus.getDefault().post(board);
    }

    /**
     * Only forgets the shared instance; the database stays open and the next get() builds a fresh
     * manager.
     */
    public void close() {
        manager = null;
    }
}
