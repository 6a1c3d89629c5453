/*
 * Records a call id with a timestamp and an optional Future. Two key extractors let these records
 * be indexed by call id and, non-uniquely, by timestamp.
 */
package com.syratec.cc.cm;

import com.syratec.util.KeyExtractor;
import com.syratec.util.NonUniqueKey;

import java.util.concurrent.Future;

public class CallSweeping {
    static final String RCSID = "$Id$";

    public String getCallId() {
        return callId;
    }

    private final String callId;
    /**
     * Defaults to System.currentTimeMillis() at construction, and no method changes it afterwards.
     */
    private long timestamp;
    private Future future;

    public long getTimestamp() {
        return timestamp;
    }

    public Future getFuture() {
        return future;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    public CallSweeping(String callId, long timestamp, Future future) {
        this.callId = callId;
        this.timestamp = timestamp;
        this.future = future;
    }

    public CallSweeping(String callId, Future future) {
        this(callId, System.currentTimeMillis(), future);
    }

    public CallSweeping(String callId) {
        this(callId, null);
    }

    public static class CallIdKey implements KeyExtractor<CallSweeping, String> {
        @Override
        public String getKey(CallSweeping val) {
            return val.getCallId();
        }
    }

    /**
     * Marked non-unique because several records can be created in the same millisecond and so
     * share a timestamp.
     */
    public static class TimestampKey implements KeyExtractor<CallSweeping, Long>, NonUniqueKey {
        @Override
        public Long getKey(CallSweeping val) {
            return val.getTimestamp();
        }
    }
}
