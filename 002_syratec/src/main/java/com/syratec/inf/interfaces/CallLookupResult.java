/*
 * One page of call records from a call lookup, carrying the calls, a more-pages flag and a cursor
 * for the next request. The nested cursor keeps a session id and time, and each nested Call is an
 * immutable record of record id, time, disposition and campaign.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class CallLookupResult implements Serializable {

    private final List<Call> calls;
    private final CallLookupCursor cursor;
    private final boolean hasMore;

    /**
     * The resume point is the pair of session id and time, so both values are needed to continue
     * from the right place.
     */
    public static class CallLookupCursor implements CRMCursor {
        public final long sessionId;
        public final long lastTime;

        public CallLookupCursor(long sessionId, long lastTime) {
            super();
            this.sessionId = sessionId;
            this.lastTime = lastTime;
        }

        public String toString() {
            return this.getClass().getName() + ": sessionId " + sessionId + ", lastTime " + lastTime;
        }
    }
    
    public static class Call implements Serializable {
        private final long recordId; 
        private final long time;
        private final long dispositionId;
        private final long campaignId;

        /**
         * The first argument is stored as the record id.
         */
        public Call(long record, long time, long dispositionId, long campaignId) {
            super();
            this.recordId = record;
            this.time = time;
            this.dispositionId = dispositionId;
            this.campaignId = campaignId;
        }
        
        public long getRecordId() {
            return recordId;
        }

        public long getTime() {
            return time;
        }

        public long getDispositionId() {
            return dispositionId;
        }

        public long getCampaignId() {
            return campaignId;
        }

        
        public String toString() {
            return this.getClass().getName() + ": recordId " + recordId + ", time " + time
                + ", dispositionId " + dispositionId + ", campaignId " + campaignId;
          }
    }
    
     
    public CallLookupResult(List<Call> calls, boolean hasMore, CallLookupCursor cursor) {
        // The list is wrapped rather than copied: callers cannot modify it through this object,
        // but changes to the list passed in still appear, and a null list throws here.
        this.calls = Collections.unmodifiableList(calls);
        this.cursor = cursor;
        this.hasMore = hasMore;
    }

    public List<Call> getCalls() {
        return calls;
    }

    public boolean hasMore() {
        return hasMore;
    }


    /**
     * Returned as the CRMCursor interface, hiding the session id and time pair.
     */
    public CRMCursor getCursor() {
        return cursor;
    }
    
    /**
     * Leaves out the hasMore flag, so log output shows no sign of further pages.
     */
    public String toString() {
        return this.getClass().getName() + ": total calls " + calls.size() + ", cursor " + cursor;
    }
}
