/*
 * Mutable, serializable record of one call: its queue and campaign, outcome flags, disposition,
 * and timing totals (session, queue wait, talk, after-call work, hold). Callers fill it through
 * setters and read it through getters. InboundStatsValueHolder reads the queue id, name and type,
 * the abandoned and answered flags, the disposition id and the session and queue-wait times.
 * equals, hashCode and toString all cover the same fourteen fields, so two instances are equal
 * only when every field matches.
 */
package com.syratec.inf.wfm.verint.value;

import java.io.Serializable;

public final class CallValue implements Serializable {

	/**
	 * Fixes the serialized form's version; changing it makes previously serialized instances fail
	 * to deserialize.
	 */
	static final long serialVersionUID = 1L;

	private String queueName;
	private long queueId;
	private long campaignId;
	private boolean abandoned;
	/**
	 * Boxed so that null can mean "no disposition"; isDispositioned and getDispositionId both
	 * depend on that null state.
	 */
	private Long dispositionId;
	private long sessionDuration;
	private long timeInQueue;
	private long talkTime;
	private long acwTime;
	private long holdTime;
	private boolean answeredByAgent;
	private int callType;
	private boolean isFinalDisposition;
	private QueueType queueType;


	public QueueType getQueueType() {
		return queueType;
	}

	public void setQueueType(QueueType queueType) {
		this.queueType = queueType;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public long getQueueId() {
		return queueId;
	}

	public void setQueueId(long queueId) {
		this.queueId = queueId;
	}

	public long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	public long getTalkTime() {
		return talkTime;
	}

	public void setTalkTime(long talkTime) {
		this.talkTime = talkTime;
	}

	public long getAcwTime() {
		return acwTime;
	}

	public void setAcwTime(long acwTime) {
		this.acwTime = acwTime;
	}

	public long getHoldTime() {
		return holdTime;
	}

	public void setHoldTime(long holdTime) {
		this.holdTime = holdTime;
	}

	public boolean isAbandoned() {
		return abandoned;
	}

	public void setAbandoned(boolean abandoned) {
		this.abandoned = abandoned;
	}

	/**
	 * True only after a non-null id has been set, which separates "never dispositioned" from a
	 * real id that happens to be 0.
	 */
	public boolean isDispositioned() {
		return dispositionId != null;
	}


	/**
	 * Maps null to 0, so the result alone cannot tell an unset disposition from an id of 0; use
	 * isDispositioned for that. For example, an unset disposition compared against -40 reads as 0
	 * and does not match.
	 */
	public long getDispositionId() {
		return dispositionId != null? dispositionId : 0l;
	}

	/**
	 * Accepts null, which clears the disposition again.
	 */
	public void setDispositionId(Long dispositionId) {
		this.dispositionId = dispositionId;
	}

	public long getSessionDuration() {
		return sessionDuration;
	}

	public void setSessionDuration(long sessionDuration) {
		this.sessionDuration = sessionDuration;
	}

	public long getTimeInQueue() {
		return timeInQueue;
	}

	public void setTimeInQueue(long timeInQueue) {
		this.timeInQueue = timeInQueue;
	}

	public boolean isAnsweredByAgent() {
		return answeredByAgent;
	}

	public void setAnsweredByAgent(boolean answeredByAgent) {
		this.answeredByAgent = answeredByAgent;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public boolean isFinalDisposition() {
		return isFinalDisposition;
	}

	public void setFinalDisposition(boolean isFinalDisposition) {
		this.isFinalDisposition = isFinalDisposition;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses, and the long fields are folded by
		// XOR-ing their high and low 32 bits, as Long.hashCode does.
		result = prime * result + (abandoned ? 1231 : 1237);
		result = prime * result + (int) (acwTime ^ (acwTime >>> 32));
		result = prime * result + (answeredByAgent ? 1231 : 1237);
		result = prime * result + callType;
		result = prime * result + (int) (campaignId ^ (campaignId >>> 32));
		// A null reference field contributes 0, which keeps hashCode consistent with equals
		// treating two nulls as equal.
		result = prime * result + ((dispositionId == null) ? 0 : dispositionId.hashCode());
		result = prime * result + (int) (holdTime ^ (holdTime >>> 32));
		result = prime * result + (isFinalDisposition ? 1231 : 1237);
		result = prime * result + (int) (queueId ^ (queueId >>> 32));
		result = prime * result + ((queueName == null) ? 0 : queueName.hashCode());
		result = prime * result + ((queueType == null) ? 0 : queueType.hashCode());
		result = prime * result + (int) (sessionDuration ^ (sessionDuration >>> 32));
		result = prime * result + (int) (talkTime ^ (talkTime >>> 32));
		result = prime * result + (int) (timeInQueue ^ (timeInQueue >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison; since the class is final, this behaves like an instanceof check.
		if (getClass() != obj.getClass())
			return false;
		CallValue other = (CallValue) obj;
		if (abandoned != other.abandoned)
			return false;
		if (acwTime != other.acwTime)
			return false;
		if (answeredByAgent != other.answeredByAgent)
			return false;
		if (callType != other.callType)
			return false;
		if (campaignId != other.campaignId)
			return false;
		// Two null disposition ids are equal; null against any non-null value is unequal.
		if (dispositionId == null) {
			if (other.dispositionId != null)
				return false;
		} else if (!dispositionId.equals(other.dispositionId))
			return false;
		if (holdTime != other.holdTime)
			return false;
		if (isFinalDisposition != other.isFinalDisposition)
			return false;
		if (queueId != other.queueId)
			return false;
		if (queueName == null) {
			if (other.queueName != null)
				return false;
		} else if (!queueName.equals(other.queueName))
			return false;
		// queueType is compared by reference, not with equals.
		if (queueType != other.queueType)
			return false;
		if (sessionDuration != other.sessionDuration)
			return false;
		if (talkTime != other.talkTime)
			return false;
		if (timeInQueue != other.timeInQueue)
			return false;
		return true;
	}


	@Override
	public String toString() {
		// An unset dispositionId prints as "null" here, while getDispositionId would report 0.
		return "CallValue [queueName=" + queueName + ", queueId=" + queueId + ", campaignId=" + campaignId
				+ ", abandoned=" + abandoned + ", dispositionId=" + dispositionId + ", sessionDuration="
				+ sessionDuration + ", timeInQueue=" + timeInQueue + ", answeredByAgent=" + answeredByAgent
				+ ", talkTime=" + talkTime + ", holdTime=" + holdTime + ", acwTime=" + acwTime + ", callType="
				+ callType + ", isFinalDisposition=" + isFinalDisposition + ", queueType=" + queueType + "]";
	}

}
