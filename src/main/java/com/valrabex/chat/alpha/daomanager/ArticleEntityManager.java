/*
 * Keeps one shared ArticleEntityManager for the user database that is open now. Writes go through
 * the article DAO and post the written entity on the default EventBus. Lookups query the article
 * table by id_article on that same database.
 */
package com.valrabex.chat.alpha.daomanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrabex.chat.alpha.daogenerator.ArticleEntity;
import com.valrabex.chat.alpha.daogenerator.ArticleEntityDao;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;

import de.greenrobot.event.EventBus;

/**
 * Access to the articles posted to boards; a board message refers to its article by id_article.
 */
public class ArticleEntityManager extends QeonDaoUtil {
    private ArticleEntityDao articledao;
    private SQLiteDatabase db;

    private static ArticleEntityManager manager = null;

    /**
     * One shared instance, built on the first call and cleared by close().
     */
    public static ArticleEntityManager get(Context act) {
        // The identity check rebuilds the manager once DaoSessionManager has opened another user's
        // database, so queries never run on the previous one.
        if (manager == null || manager.db != DaoSessionManager.get(act).getDb())
            manager = new ArticleEntityManager(act);
        return manager;
    }

    public ArticleEntityManager(Context activity) {
        articledao = DaoSessionManager.get(activity).getDaoSession().getArticleEntityDao();
        db = DaoSessionManager.get(activity).getDb();
    }

    public void insertOrReplaceArticle(ArticleEntity article) {
        articledao.insertOrReplace(article);
        // Posted after the write, so subscribers that re-read the table find the new row.
        EventBus.getDefault().post(article);
    }

    /**
     * Returns null when no article has this id.
     */
    public ArticleEntity getArticleByArticleId(String articleid) {
        ArticleEntity article = null;
        Cursor cursor = null;
        try {
            cursor = db.query(articledao.getTablename(),
                    articledao.getAllColumns(), "id_article=?",
                    new String[]{String.valueOf(articleid)}, null, null, null);
            // With no matching row, moveToFirst fails and readEntity throws; the catch keeps the
            // initial null. With duplicates, only the first row is read.
            cursor.moveToFirst();
            article = articledao.readEntity(cursor, 0);
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return article;
    }

    public void close() {
        manager = null;
    }
}
