package com.calmevio.qeon.packet;

import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.packet.Stanza;

/**
 * A stanza waiting in PendingTaskManager. Tasks are ordered by the time they were queued, so the
 * queue hands them out first in, first out.
 */
public class PendingTaskStanza implements Comparable<PendingTaskStanza> {

    public enum TaskType {
        MessageTask
    }

    private static final AtomicLong counter = new AtomicLong();

    private final long sequence = counter.getAndIncrement();
    private Stanza stanza;
    private TaskType type;
    private boolean isIncomingPacket;

    public PendingTaskStanza(Stanza stanza, TaskType type, boolean isIncomingPacket) {
        this.stanza = stanza;
        this.type = type;
        this.isIncomingPacket = isIncomingPacket;
    }

    public Stanza getStanza() {
        return stanza;
    }

    public TaskType getType() {
        return type;
    }

    public boolean isIncomingPacket() {
        return isIncomingPacket;
    }

    @Override
    public int compareTo(PendingTaskStanza another) {
        return sequence < another.sequence ? -1 : (sequence == another.sequence ? 0 : 1);
    }
}
