/*
 * Holds the filters for a call-history search: a time window, campaign and call-type filters, an
 * optional paging cursor and limit, and a missed-only flag. The constructor is private, so
 * instances come only from the nested Builder. The Builder starts with empty filter lists and
 * absent optionals. build passes its current state to a new criteria object.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.cdr.interfaces.CallType;
import com.google.common.base.Optional;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

public class CallHistorySearchCriteria implements Serializable {

	static final long serialVersionUID = -8274022123866382873L;

	final long taskTimeFrom;
	final long taskTimeTo;
	/**
	 * Defaults to an empty list when the builder never sets it, so it is null only if null was
	 * passed to setCampaignIds.
	 */
	final Collection<Long> campaignIds;
	final Collection<CallType> callTypes;
	/**
	 * Guava Optional, absent when no cursor was given.
	 */
	final Optional<CRMCursor> cursor;
	final Optional<Integer> limit;
	final boolean onlyMissed;
	
	private CallHistorySearchCriteria(long taskTimeFrom, long taskTimeTo, Collection<Long> campaignIds, Collection<CallType> callTypes,
			Optional<CRMCursor> cursor, Optional<Integer> limit, boolean onlyMissed) {
		this.taskTimeFrom = taskTimeFrom;
		this.taskTimeTo = taskTimeTo;
		this.campaignIds = campaignIds;
		this.callTypes = callTypes;
		this.cursor = cursor;
		this.limit = limit;
		this.onlyMissed = onlyMissed;
	}
	
	public long getTaskTimeFrom() {
		return taskTimeFrom;
	}
	public long getTaskTimeTo() {
		return taskTimeTo;
	}
	public Collection<Long> getCampaignIds() {
		return campaignIds;
	}
	public Collection<CallType> getCallTypes() {
		return callTypes;
	}
	
	public Optional<CRMCursor> getCursor() {
		return cursor;
	}
	
	public Optional<Integer> getLimit() {
		return limit;
	}

	public boolean isOnlyMissed() {
		return onlyMissed;
	}

	@Override
	public String toString() {
		return "CallHistorySearchCriteria [taskTimeFrom=" + taskTimeFrom + ", taskTimeTo=" + taskTimeTo + ", campaignIds=" + campaignIds + ", callTypes=" + callTypes + ", cursor=" + cursor + ", limit=" + limit + ", onlyMissed=" + onlyMissed + "]";
	}

	public static class Builder {
		final long taskTimeFrom;
		final long taskTimeTo;
		/**
		 * Defaults avoid null collections in the built criteria.
		 */
		Collection<Long> campaignIds = Collections.emptyList();
		Collection<CallType> callTypes = Collections.emptyList();
		
		Optional<CRMCursor> cursor = Optional.absent();
		Optional<Integer> limit = Optional.absent();
		boolean onlyMissed;
		
		public Builder(long taskTimeFrom, long taskTimeTo) {
			this.taskTimeFrom = taskTimeFrom;
			this.taskTimeTo = taskTimeTo;
		}
		
		/**
		 * Replaces any earlier ids with a one-element set, so calling it after setCampaignIds
		 * discards that collection. Collections.singleton accepts null, giving a set that holds
		 * null.
		 */
		public Builder setCampaignId(Long campaignId) {
			this.campaignIds = Collections.singleton(campaignId);
			return this;
		}

		/**
		 * Keeps the caller's collection by reference, with no copy.
		 */
		public Builder setCampaignIds(Collection<Long> campaignIds) {
			this.campaignIds = campaignIds;
			return this;
		}

		public Builder setCallType(CallType callType) {
			this.callTypes = Collections.singleton(callType);
			return this;
		}

		public Builder setCallTypes(Collection<CallType> callTypes) {
			this.callTypes = callTypes;
			return this;
		}

		/**
		 * fromNullable turns a null cursor back into absent instead of throwing.
		 */
		public Builder setCursor(CRMCursor cursor) {
			this.cursor = Optional.fromNullable(cursor);
			return this;
		}

		/**
		 * The int autoboxes, so Optional.of never sees null. No range check is made, so 0 or a
		 * negative limit passes through.
		 */
		public Builder setLimit(int limit) {
			this.limit = Optional.of(limit);
			return this;
		}

		/**
		 * One-way switch; this builder offers no way to turn it off again.
		 */
		public Builder onlyMissed() {
			this.onlyMissed = true;
			return this;
		}

		/**
		 * Can be called repeatedly; each result shares the builder's collection references.
		 */
		public CallHistorySearchCriteria build() {
			return new CallHistorySearchCriteria(this.taskTimeFrom, this.taskTimeTo, this.campaignIds, this.callTypes, this.cursor, this.limit, this.onlyMissed);
		}
		
	}
}
