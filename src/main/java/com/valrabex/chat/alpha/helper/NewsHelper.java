/*
 * Builds news-request IQ get stanzas and sends them over the application-wide connection from
 * QeonChatApplication, not through the connection given to the constructor. Each of the four
 * static methods fills optional fields on the same stanza type: a category id for filtering, and a
 * last date plus last created date for paging. If sending throws NotConnectedException, the packet
 * is handed to PendingTaskManager instead of being dropped. When the connection is null at entry,
 * nothing is built or queued.
 */
package com.valrabex.chat.alpha.helper;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.manager.PendingTaskManager;
import com.valrabex.chat.alpha.model.PendingTask;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packet.QeonNewsStanza;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class NewsHelper extends QeonHelper
{

    public NewsHelper(QeonXMPPConnection con)
    {
        super(con);
    }

    /**
     * Requests the news list with no category and no paging fields; only the IQ type is set on the
     * stanza.
     */
    public static void getNewsList()
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonNewsStanza packet = new QeonNewsStanza();
            packet.setType(IQ.Type.get);

            if (QeonChatApplication.getConnection() != null)
            {
                try {
                    QeonChatApplication.getConnection().sendStanza(packet);
                } catch (SmackException.NotConnectedException e) {
                    // The unsent packet is queued as a ContactTask pending task with the false
                    // flag, so the request is kept after a lost connection.
                    PendingTaskManager.addPendingTask(packet, PendingTask.TaskType.ContactTask, false);
                }
            }

            else
            {
                // Reached only if the connection became null between the outer check and this
                // re-read, since the outer check already required a non-null connection; the
                // packet is queued the same way as on a failed send.
                PendingTaskManager.addPendingTask(packet, PendingTask.TaskType.ContactTask, false);
            }


        }
    }

    /**
     * Same flow as getNewsList, with category_id copied onto the stanza unchanged to narrow the
     * list.
     */
    public static void GetNewsListWithFilter(String category_id)
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonNewsStanza packet = new QeonNewsStanza();
            packet.setType(IQ.Type.get);
            packet.setCategory_id(category_id);
            if (QeonChatApplication.getConnection() != null)
            {

                try {
                    QeonChatApplication.getConnection().sendStanza(packet);
                } catch (SmackException.NotConnectedException e) {
                    PendingTaskManager.addPendingTask(packet, PendingTask.TaskType.ContactTask, false);
                }
            }
            else
            {
                PendingTaskManager.addPendingTask(packet, PendingTask.TaskType.ContactTask, false);
            }


        }
    }

    /**
     * Paging request without a category: last_date and created_date are set on the stanza exactly
     * as given, with no parsing or checks here.
     */
    public static void GetNewsLoadMore(String last_date, String created_date)
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonNewsStanza packet = new QeonNewsStanza();
            packet.setType(IQ.Type.get);
            packet.setLast_date(last_date);
            packet.setLast_created_date(created_date);

            if (QeonChatApplication.getConnection() != null)
            {
                try {
                    QeonChatApplication.getConnection().sendStanza(packet);
                } catch (SmackException.NotConnectedException e) {
                    PendingTaskManager.addPendingTask(packet, PendingTask.TaskType.ContactTask, false);
                }
            }
            else
            {
                PendingTaskManager.addPendingTask(packet, PendingTask.TaskType.ContactTask, false);
            }


        }
    }

    /**
     * Combines the category filter with both paging dates; all three strings go onto the stanza
     * unchanged before the usual send-or-queue step.
     */
    public static void GetNewsLoadMoreWithFilter(String category_id, String last_date,String created_date)
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonNewsStanza packet = new QeonNewsStanza();
            packet.setType(IQ.Type.get);
            packet.setCategory_id(category_id);
            packet.setLast_date(last_date);
            packet.setLast_created_date(created_date);

            if (QeonChatApplication.getConnection() != null)
            {
                try {
                    QeonChatApplication.getConnection().sendStanza(packet);
                } catch (SmackException.NotConnectedException e) {
                    PendingTaskManager.addPendingTask(packet, PendingTask.TaskType.ContactTask, false);
                }
            }
            else
            {
                PendingTaskManager.addPendingTask(packet, PendingTask.TaskType.ContactTask, false);
            }


        }
    }
}
