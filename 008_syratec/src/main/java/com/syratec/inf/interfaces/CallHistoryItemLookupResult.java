/*
 * Holds one page of call-history lookup results: a list of per-call records, a cursor made of a
 * session id and a time value, and a flag saying whether more results exist. The result object is
 * immutable once built, while each call record is a mutable bean filled in through its setters.
 * The nested enum turns an integer stored with each record into a reception status, and falls back
 * to UNKNOWN for any integer it does not know.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.List;

public class CallHistoryItemLookupResult implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant carries an explicit integer id that does not match its ordinal (UNKNOWN is -1,
	 * RECEIVED is 1), so persist and compare via getDbId rather than ordinal().
	 */
	public static enum CallReceptionStatus {
		UNKNOWN				(-1),
		RECEIVED			(1),
		MISSED				(2),
		MISSED_RETURNED		(3);
		
		private final int dbId;
		
		CallReceptionStatus(int dbId) {
			this.dbId = dbId;
		}

		public int getDbId() {
            return dbId;
        }
		
		/**
		 * Scans values() linearly and returns the first constant whose id matches. An id missing
		 * from the table, such as 0 or 4, yields UNKNOWN, never null and never an exception, so an
		 * unrecognised stored value cannot be told apart from an explicit -1.
		 */
		public static CallReceptionStatus getByDbId(int dbId) {
		    for(CallReceptionStatus status : values()) {
		        if(status.dbId == dbId) {
		            return status;
		        }
		    }
		    return UNKNOWN;
		}
	}
	
	/**
	 * Both fields are public and final and are set only in the constructor, so a cursor cannot
	 * change after it is created.
	 */
	public static class CallHistoryLookupCursor implements CRMCursor {
	    private static final long serialVersionUID = 1L;
	    
	    public final long sessionId;
	    public final long lastTime;
	    
        public CallHistoryLookupCursor(long sessionId, long lastTime) {
            this.sessionId = sessionId;
            this.lastTime = lastTime;
        }
	    
	    @Override
	    public String toString() {
	        // getName() on this nested class gives its binary name, so sessionId 5 and lastTime
	        // 100 print as
	        // "com.syratec.inf.interfaces.CallHistoryItemLookupResult$CallHistoryLookupCursor:
	        // sessionId 5, lastTime 100".
	        StringBuilder sb =new StringBuilder();
	        sb.append(getClass().getName()).append(": sessionId ").append(sessionId).append(", lastTime ").append(lastTime);
            return sb.toString();
	    }
	}
	
	/**
	 * Until a setter runs, the primitive fields read 0 and the reference fields read null. In
	 * particular, receptionStatus starts as null, not UNKNOWN.
	 */
	public static class CallHistoryItem implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private long sessionId;
		/**
		 * Boxed, unlike the other numeric ids, so a record can have no contact; unboxing
		 * getContactId() into a long will throw when it is null.
		 */
		private Long contactId;
		private String ani;
		private String dnis;
		private int callType;
		private long startTimestamp;
		private long talkTime;
		private long holdTime;
		private long parkTime;
		private long consultTime;
		private long acwTime;
		private long dispositionId;
		private long campaignId;
		private String comments;

		private CallReceptionStatus receptionStatus;
		
		private long createTimestamp;

		public long getSessionId() {
			return sessionId;
		}

		public void setSessionId(long sessionId) {
			this.sessionId = sessionId;
		}

		public Long getContactId() {
			return contactId;
		}

		public void setContactId(Long contactId) {
			this.contactId = contactId;
		}

		public String getAni() {
			return ani;
		}

		public void setAni(String ani) {
			this.ani = ani;
		}

		public String getDnis() {
			return dnis;
		}

		public void setDnis(String dnis) {
			this.dnis = dnis;
		}

		public int getCallType() {
			return callType;
		}

		public void setCallType(int callType) {
			this.callType = callType;
		}

		public long getStartTimestamp() {
			return startTimestamp;
		}

		public void setStartTimestamp(long startTimestamp) {
			this.startTimestamp = startTimestamp;
		}

		public long getTalkTime() {
			return talkTime;
		}

		public void setTalkTime(long talkTime) {
			this.talkTime = talkTime;
		}

		public long getHoldTime() {
			return holdTime;
		}

		public void setHoldTime(long holdTime) {
			this.holdTime = holdTime;
		}

		public long getParkTime() {
			return parkTime;
		}

		public void setParkTime(long parkTime) {
			this.parkTime = parkTime;
		}

		public long getConsultTime() {
			return consultTime;
		}

		public void setConsultTime(long consultTime) {
			this.consultTime = consultTime;
		}

		public long getAcwTime() {
			return acwTime;
		}

		public void setAcwTime(long acwTime) {
			this.acwTime = acwTime;
		}

		public long getDispositionId() {
			return dispositionId;
		}

		public void setDispositionId(long dispositionId) {
			this.dispositionId = dispositionId;
		}

		public long getCampaignId() {
			return campaignId;
		}

		public void setCampaignId(long campaignId) {
			this.campaignId = campaignId;
		}

		public String getComments() {
			return comments;
		}

		public void setComments(String comments) {
			this.comments = comments;
		}

		public CallReceptionStatus getReceptionStatus() {
			return receptionStatus;
		}

		public void setReceptionStatus(CallReceptionStatus receptionStatus) {
			this.receptionStatus = receptionStatus;
		}

		public long getCreateTimestamp() {
			return createTimestamp;
		}

		public void setCreateTimestamp(long createTimestamp) {
			this.createTimestamp = createTimestamp;
		}

		@Override
		public String toString() {
			// Prints createTimestamp right after startTimestamp, which is not the order the fields
			// are declared in.
			return "CallHistoryItem [sessionId=" + sessionId + ", contactId=" + contactId + ", ani=" + ani + ", dnis=" + dnis + ", callType=" + callType
					+ ", startTimestamp=" + startTimestamp + ", createTimestamp=" + createTimestamp + ", talkTime=" + talkTime + ", holdTime=" + holdTime
					+ ", parkTime=" + parkTime + ", consultTime=" + consultTime + ", acwTime=" + acwTime + ", dispositionId=" + dispositionId + ", campaignId="
					+ campaignId + ", comments=" + comments + ", receptionStatus=" + receptionStatus + "]";
		}
	}

	/**
	 * The constructor stores the list reference as given and getCalls() returns that same
	 * reference, so changes made by the creator or by a reader show up in this result.
	 */
	private final List<CallHistoryItem> calls;
	private final CallHistoryLookupCursor cursor;
	private final boolean hasMore;
	
	/**
	 * No argument is checked, so calls and cursor may be null.
	 */
	public CallHistoryItemLookupResult(List<CallHistoryItem> calls, CallHistoryLookupCursor cursor, boolean hasMore) {
		this.calls = calls;
		this.cursor = cursor;
		this.hasMore = hasMore;
	}

    public List<CallHistoryItem> getCalls() {
        return calls;
    }

    public CallHistoryLookupCursor getCursor() {
        return cursor;
    }

    public boolean isHasMore() {
        return hasMore;
    }

	@Override
	public String toString() {
		return "CallHistoryItemLookupResult [calls=" + calls + ", cursor=" + cursor + ", hasMore=" + hasMore + "]";
	}
}
