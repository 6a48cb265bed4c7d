/*
 * Holds stanzas that could not be delivered yet in a thread-safe priority queue, and get creates
 * the single instance under a lock. pollPendingTask returns tasks in the order PendingTaskStanza's
 * natural ordering defines, and returns null when the queue is empty.
 */
package com.calmevio.qeon.manager;

import com.calmevio.qeon.packet.PendingTaskStanza;

import java.util.concurrent.PriorityBlockingQueue;

import org.jivesoftware.smack.packet.Stanza;

public class PendingTaskManager {
    private static PendingTaskManager theManager;
    private PriorityBlockingQueue<PendingTaskStanza> tasks = new PriorityBlockingQueue<>();

    private PendingTaskManager() {
    }

    public static synchronized PendingTaskManager get() {
        if (theManager == null) {
            theManager = new PendingTaskManager();
        }
        return theManager;
    }

    public void addPendingTask(Stanza stanza, PendingTaskStanza.TaskType type, boolean isIncomingPacket) {
        PendingTaskStanza task = new PendingTaskStanza(stanza, type, isIncomingPacket);
        tasks.add(task);
    }

    public PendingTaskStanza pollPendingTask() {
        return tasks.poll();
    }
}
