/*
 * Holds one session's sweep record: its id, the time of its last activity and the future of its
 * timeout task. The two key extractors let a keyed collection index records by session id and by
 * timestamp. The timestamp key is marked NonUniqueKey since several sessions can share a
 * millisecond.
 */
package com.syratec.cc.users;

import com.syratec.cc.CCSessionId;
import com.syratec.util.KeyExtractor;
import com.syratec.util.NonUniqueKey;

import java.util.concurrent.Future;

class UserSessionSweeping {

    static final String RCSID = "$Id$";

    private final CCSessionId sessionId;
    /**
     * No setter exists, so the value is fixed when the record is built; the two shorter
     * constructors use the current time.
     */
    private long timestamp;  // timestamp of last session activity
    private Future future; // future associated with timeout task

    public CCSessionId getSessionId() {
        return sessionId;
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

    public UserSessionSweeping(CCSessionId sessionId, long timestamp, Future future) {
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.future = future;
    }

    public UserSessionSweeping(CCSessionId sessionId, Future future) {
        this(sessionId, System.currentTimeMillis(), future);
    }

    /**
     * Builds a record stamped with the current time and no timeout task yet; setFuture can attach
     * one later.
     */
    public UserSessionSweeping(CCSessionId sessionId) {
        this(sessionId, null);
    }

    public static class SessionIdKey implements KeyExtractor<UserSessionSweeping , CCSessionId> {
        @Override
        public CCSessionId getKey(UserSessionSweeping val) {
            return val.getSessionId();
        }
    }

    public static class TimestampKey implements KeyExtractor<UserSessionSweeping , Long>, NonUniqueKey {
        @Override
        public Long getKey(UserSessionSweeping val) {
            return val.getTimestamp();
        }
    }
}
