/*
 * Holds MultiUserChat join attempts in one static priority queue shared across the process.
 * addPendingTask wraps a room in a PendingTaskJoin and enqueues it. pollPendingTask removes the
 * head by PendingTaskJoin's ordering, or returns null when the queue is empty.
 */
package com.valrabex.chat.alpha.manager;

import com.valrabex.chat.alpha.model.PendingTaskJoin;

import java.util.concurrent.PriorityBlockingQueue;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class PendingTaskJoinManager {
	private static PendingTaskJoinManager theManager;

	private PendingTaskJoinManager() {

	}

	public static PendingTaskJoinManager get() {
		return theManager == null ? new PendingTaskJoinManager() : theManager;
	}

	private static final PriorityBlockingQueue<PendingTaskJoin> tasks = new PriorityBlockingQueue<PendingTaskJoin>();

	public static void addPendingTask(MultiUserChat muc) {
		PendingTaskJoin task = new PendingTaskJoin(muc);
		tasks.add(task);
	}

	public static PendingTaskJoin pollPendingTask() {
		return tasks.poll();
	}
}
