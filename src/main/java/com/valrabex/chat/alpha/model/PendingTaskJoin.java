package com.valrabex.chat.alpha.model;

import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * A room join waiting for the connection to come back. Joins are ordered by the time they were
 * queued.
 */
public class PendingTaskJoin implements Comparable<PendingTaskJoin> {

    private static final AtomicLong counter = new AtomicLong();

    private final long sequence = counter.getAndIncrement();
    private MultiUserChat muc;

    public PendingTaskJoin(MultiUserChat muc) {
        this.muc = muc;
    }

    public MultiUserChat getMuc() {
        return muc;
    }

    @Override
    public int compareTo(PendingTaskJoin another) {
        return sequence < another.sequence ? -1 : (sequence == another.sequence ? 0 : 1);
    }
}
