package com.valrabex.chat.alpha.manager;

import com.valrabex.chat.alpha.model.PendingTask;

import java.util.concurrent.PriorityBlockingQueue;

import org.jivesoftware.smack.packet.Stanza;

public class PendingTaskManager {
	private static PendingTaskManager theManager;

	private PendingTaskManager() {

	}

	public static PendingTaskManager get() {
		return theManager == null ? new PendingTaskManager() : theManager;
	}

	/**
	 * Shared by all callers; tasks come out in the order added.
	 */
	private static final PriorityBlockingQueue<PendingTask> tasks = new PriorityBlockingQueue<PendingTask>();

	public static void addPendingTask(Stanza packet, PendingTask.TaskType type,
			boolean isIncomingPacket) {
		PendingTask task = new PendingTask(packet, type, isIncomingPacket);
		tasks.add(task);
	}

	/** Puts a polled task back in its place, as when the connection drops while it is sent. */
	public static void addPendingTask(PendingTask task) {
		tasks.add(task);
	}

	public static PendingTask pollPendingTask() {
		// Returns null at once when no task is queued.
		return tasks.poll();
	}
}
