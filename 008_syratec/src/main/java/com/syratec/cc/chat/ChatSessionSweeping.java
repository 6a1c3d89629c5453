/*
 * Records one status check of a chat session: the session, the time the record was made in epoch
 * milliseconds, and the Future of the check. The Future may be null and can be replaced later
 * through setFuture. The two nested extractors map a record to its session or to its timestamp.
 */
package com.syratec.cc.chat;

import com.syratec.cc.interfaces.ChatSessionValue;
import com.syratec.util.KeyExtractor;
import com.syratec.util.NonUniqueKey;

import java.util.concurrent.Future;

class ChatSessionSweeping {
    static final String RCSID = "$Id$";

    private final ChatSessionValue chatSession;
    /**
     * Set only in a constructor; the two-argument constructor stamps the current clock.
     */
    private long timestamp;
    /**
     * Not final: the chat sweeper sets it to null after cancelling an overdue check.
     */
    private Future future;

    public ChatSessionValue getChatSession() {
        return chatSession;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Future getFuture() {
        return future;
    }
    public void setFuture(Future future) {
        this.future = future;
    }

    public ChatSessionSweeping(ChatSessionValue chatSession, long timestamp, Future future) {
        this.chatSession = chatSession;
        this.timestamp = timestamp;
        this.future = future;
    }

    public ChatSessionSweeping(ChatSessionValue chatSession, Future future) {
        this(chatSession, System.currentTimeMillis(), future);
    }

    /**
     * Leaves the future null, so getFuture returns null until setFuture is called.
     */
    public ChatSessionSweeping(ChatSessionValue chatSession) {
        this(chatSession, null);
    }

    public static class ChatSessionKey implements KeyExtractor<ChatSessionSweeping, ChatSessionValue> {
        @Override
        public ChatSessionValue getKey(ChatSessionSweeping val) {
            return val.getChatSession();
        }
    }

    public static class TimestampKey implements KeyExtractor<ChatSessionSweeping, Long>, NonUniqueKey {
        @Override
        public Long getKey(ChatSessionSweeping val) {
            return val.getTimestamp();
        }
    }
}
