package com.valrabex.chat.alpha.service;

import android.app.IntentService;
import android.content.Intent;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.manager.PendingTaskJoinManager;
import com.valrabex.chat.alpha.manager.PendingTaskManager;
import com.valrabex.chat.alpha.model.PendingTask;
import com.valrabex.chat.alpha.model.PendingTaskJoin;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.packet.PendingTaskStanza;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

/**
 * Drains queued stanzas, then queued room joins. IntentService handles one intent at a time on a
 * single worker thread, so two runs never poll the queues at once.
 */
public class PendingTaskService extends IntentService {

	private static String TAG = PendingTaskService.class.getSimpleName();
	
	public PendingTaskService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// With no connection nothing is polled, so queued tasks stay in their managers until a
		// later run.
		if (QeonChatApplication.getConnection() !=null){
			Logr.d(TAG, "PendingTaskStanza Ignite");
			// Messages that arrived while the chat service had no receiver set wait in the
			// library's own queue.
			PendingTaskStanza pts;
			while (( pts = com.calmevio.qeon.manager.PendingTaskManager.get().pollPendingTask() )!=null){
				try {
					QeonChatApplication.getService().onReceivedMessage((Message) pts.getStanza());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			PendingTask pt;
			// Polling removes the task, so a task whose handling throws is not retried; one that
			// could not be sent for a lost connection waits in the queue for the next run.
			while (( pt = PendingTaskManager.pollPendingTask() )!=null){
				
				// receive
				if (pt.isIncomingPacket() && pt.getType() == PendingTask.TaskType.MessageTask) {
					Logr.d(TAG, "PendingTaskStanza receive "+pt.getStanza().toXML());
					try {
						QeonChatApplication.getService().onReceivedMessage(
								(Message) pt.getStanza());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// send
				}else {
					// Everything that is not an incoming message task goes out on the connection,
					// including incoming tasks of other types.
					Logr.d(TAG, "PendingTaskStanza send "+pt.getStanza().toXML());
					try {
						QeonChatApplication.getConnection().sendStanza(pt.getStanza());
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
						PendingTaskManager.addPendingTask(pt);
						break;
					}
				}
			}
			
			PendingTaskJoin ptj;
			while (QeonChatApplication.getConnection()!=null && QeonUtils.isNetworkConnected(this)
					&& ( ptj = PendingTaskJoinManager.pollPendingTask() )!=null){
				Logr.d(TAG, "Join Muc");
				UserEntity ownUser = UserEntityManager.get(this).getOwnerProfile();
				try {
					// Connection and network are checked before each join is polled and again here,
					// so joins stay queued while either is missing.
					if (QeonChatApplication.getConnection()!=null && QeonUtils.isNetworkConnected(this)){
						ptj.getMuc().join(ownUser.getQeonid());
					}
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
					PendingTaskJoinManager.addPendingTask(ptj.getMuc());
					break;
				} catch (SmackException.NoResponseException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
