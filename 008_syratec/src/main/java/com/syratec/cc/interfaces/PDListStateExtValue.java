/*
 * Carries the extended state of one list within one campaign as a mutable serializable bean. The
 * campaign and list ids form its identity; the other seven fields form its content. equals needs
 * both ids non-null on both sides and equal, then hands off to isIdentical for the content, so an
 * object lacking either id equals only itself. hashCode mixes all nine fields, which keeps it
 * consistent with equals. Every field has a setter, so mutating an instance held in a hash-based
 * collection loses it there.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

public class PDListStateExtValue implements Serializable {

	public PDListStateExtValue() {}

	/**
	 * Stores each argument as given without checks, so either id may be null, and the object then
	 * has no identity.
	 */
	public PDListStateExtValue(Long campaignId, Long PDListId, long flags, Byte penetratedNumber, String lastConsideredCRMData, int priority, int dialingPriority, int dialingRatio, int idx) {
		this.campaignId = campaignId;
		this.PDListId = PDListId;
		this.flags = flags;
		this.penetratedNumber = penetratedNumber;
		this.lastConsideredCRMData = lastConsideredCRMData;
		this.priority = priority;
		this.dialingPriority = dialingPriority;
		this.dialingRatio = dialingRatio;
		this.idx = idx;

	}

	/**
	 * Shares the other value's Byte and String references; these are immutable, so changing the
	 * copy leaves the original intact.
	 */
	public PDListStateExtValue(PDListStateExtValue otherValue) {
		this.campaignId = otherValue.campaignId;
		this.PDListId = otherValue.PDListId;
		this.flags = otherValue.flags;
		this.penetratedNumber = otherValue.penetratedNumber;
		this.lastConsideredCRMData = otherValue.lastConsideredCRMData;
		this.priority = otherValue.priority;
		this.dialingPriority = otherValue.dialingPriority;
		this.dialingRatio = otherValue.dialingRatio;
		this.idx = otherValue.idx;

	}

	public Long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(Long campaignId) {
		this.campaignId = campaignId;
	}

	public Long getPDListId() {
		return PDListId;
	}

	public void setPDListId(Long PDListId) {
		this.PDListId = PDListId;
	}

	public long getFlags() {
		return flags;
	}

	public void setFlags(long flags) {
		this.flags = flags;
	}

	public Byte getPenetratedNumber() {
		return penetratedNumber;
	}

	public void setPenetratedNumber(Byte penetratedNumber) {
		this.penetratedNumber = penetratedNumber;
	}

	public String getLastConsideredCRMData() {
		return lastConsideredCRMData;
	}

	public void setLastConsideredCRMData(String lastConsideredCRMData) {
		this.lastConsideredCRMData = lastConsideredCRMData;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getDialingPriority() {
		return dialingPriority;
	}

	public void setDialingPriority(int dialingPriority) {
		this.dialingPriority = dialingPriority;
	}

	public int getDialingRatio() {
		return dialingRatio;
	}

	public void setDialingRatio(int dialingRatio) {
		this.dialingRatio = dialingRatio;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String toString() {
		StringBuilder out = new StringBuilder(256);
		out.append('{');
		out.append('}');
		return out.toString();
	}

	/**
	 * Identity is the pair campaignId and PDListId, and both must be set; for example, campaignId
	 * 3 with PDListId null has none.
	 */
	protected boolean hasIdentity() {
		return campaignId != null && PDListId != null;
	}

	/**
	 * Example: two values with campaign 3, list 7 and equal content are equal; if the second has
	 * list 8, or either has a null id, the result is false.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!hasIdentity()) {
			return false;
		} else if (other instanceof PDListStateExtValue) {
			PDListStateExtValue that = (PDListStateExtValue) other;
			if (!that.hasIdentity()) {
				return false;
			}
			boolean lEquals = true;
			if (this.campaignId == null) {
				lEquals = lEquals && (that.campaignId == null);
			} else {
				lEquals = lEquals && (this.campaignId.equals(that.campaignId));
			}
			if (this.PDListId == null) {
				lEquals = lEquals && (that.PDListId == null);
			} else {
				lEquals = lEquals && (this.PDListId.equals(that.PDListId));
			}
			lEquals = lEquals && (this.isIdentical(that));
			return lEquals;
		} else {
			return false;
		}
	}

	/**
	 * Compares only content fields, not the two ids, so the same state under another campaign or
	 * list still counts as identical.
	 */
	public boolean isIdentical(Object other) {
		if (other instanceof PDListStateExtValue) {
			PDListStateExtValue that = (PDListStateExtValue) other;
			boolean lEquals = true;
			lEquals = lEquals && (this.flags == that.flags);
			// Byte is compared with equals rather than ==, so separately boxed equal values still
			// match.
			if (this.penetratedNumber == null) {
				lEquals = lEquals && (that.penetratedNumber == null);
			} else {
				lEquals = lEquals && (this.penetratedNumber.equals(that.penetratedNumber));
			}
			if (this.lastConsideredCRMData == null) {
				lEquals = lEquals && (that.lastConsideredCRMData == null);
			} else {
				lEquals = lEquals && (this.lastConsideredCRMData.equals(that.lastConsideredCRMData));
			}
			lEquals = lEquals && (this.priority == that.priority);
			lEquals = lEquals && (this.dialingPriority == that.dialingPriority);
			lEquals = lEquals && (this.dialingRatio == that.dialingRatio);
			lEquals = lEquals && (this.idx == that.idx);

			return lEquals;
		} else {
			return false;
		}
	}

	/**
	 * Starts at 17 and, for each field, multiplies by 37 before adding its hash, so field order
	 * affects the result; int overflow simply wraps.
	 */
	public int hashCode() {
		int result = 17;
		result = 37 * result + (this.campaignId != null ? this.campaignId.hashCode() : 0);
		result = 37 * result + (this.PDListId != null ? this.PDListId.hashCode() : 0);
		result = 37 * result + (int)(this.flags ^ (this.flags >>> 32));
		result = 37 * result + (this.penetratedNumber != null ? this.penetratedNumber.hashCode() : 0);
		result = 37 * result + (this.lastConsideredCRMData != null ? this.lastConsideredCRMData.hashCode() : 0);
		result = 37 * result + this.priority;
		result = 37 * result + this.dialingPriority;
		result = 37 * result + this.dialingRatio;
		result = 37 * result + this.idx;

		return result;
	}

	/**
	 * Together with PDListId, this is the identity checked by hasIdentity; the seven fields after
	 * them are the content compared by isIdentical.
	 */
	private Long campaignId;
	private Long PDListId;
	private long flags;
	private Byte penetratedNumber;
	private String lastConsideredCRMData;
	private int priority;
	private int dialingPriority;
	private int dialingRatio;
	private int idx;

}
