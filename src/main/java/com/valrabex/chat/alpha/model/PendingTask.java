/*
 * Wraps a Smack stanza with a task type and an incoming flag. Tasks are ordered by creation, so a
 * sorted queue hands them out first in, first out.
 */
package com.valrabex.chat.alpha.model;

import org.jivesoftware.smack.packet.Stanza;

import java.util.concurrent.atomic.AtomicLong;

public class PendingTask implements Comparable<PendingTask> {

    public enum TaskType {
        ContactTask, FavoriteTask, GroupTask, MessageTask, QRTask, RegisterFinishTask, SettingTask, TermOfServiceTask, VerificationTask
    }

    private TaskType type;
    private Stanza stanza;
    private boolean isIncomingPacket;

    private static final AtomicLong sequenceCounter = new AtomicLong();
    /**
     * Each instance takes the next value of the shared atomic counter, so numbers are unique and
     * increasing even across threads.
     */
    private final long sequence = sequenceCounter.getAndIncrement();

    public PendingTask(Stanza stanza, TaskType type, boolean isIncomingPacket) {
        this.stanza = stanza;
        this.type = type;
        this.isIncomingPacket = isIncomingPacket;
    }

    public TaskType getType() {
        return type;
    }

    public void setType(TaskType type) {
        this.type = type;
    }

    public Stanza getStanza() {
        return stanza;
    }

    public void setStanza(Stanza stanza) {
        this.stanza = stanza;
    }

    @Override
    public int compareTo(PendingTask another) {
        // Equal stanzas compare as 0, so a sorted set keeps only one of them. Otherwise the
        // earlier task sorts first, for example sequence 5 before 6. stanza must not be null.
        return stanza.equals(another.stanza) ? 0 : Long.compare(sequence, another.sequence);
    }

    public boolean isIncomingPacket() {
        return isIncomingPacket;
    }

    public void setIncomingPacket(boolean isIncomingPacket) {
        this.isIncomingPacket = isIncomingPacket;
    }
}
