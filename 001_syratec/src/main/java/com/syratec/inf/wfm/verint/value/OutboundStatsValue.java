/*
 * Plain bean shared by two holders. ListStatsValueHolder fills and exports the list counters and
 * the campaign start time. OutboundStatsValueHolder creates one per campaign with the no-argument
 * constructor and increments dials, connects, abandons, callsHandled and handleTime from finished
 * calls. Both key their maps by getQueueId.
 */
package com.syratec.inf.wfm.verint.value;

import java.io.Serializable;

/**
 * Outbound statistics of one campaign. The list counters (dials, connects, abandons, backlog,
 * records, redials) come from the campaign list statistics; the call counters (calls handled,
 * handle time) from the finished calls of the interval.
 */
public class OutboundStatsValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String queueName;
	/**
	 * Campaign id; both holders use it as the map key, so it must be set before a value is stored.
	 */
	private long queueId;
	/**
	 * Stored as int while the call counters are long; the outbound holder adds one per call to
	 * dials, connects and abandons.
	 */
	private int dials;
	private int connects;
	private int abandons;
	private int backlog;
	private int totalRecords;
	private int maxRedials;
	/**
	 * Epoch milliseconds; the list export writes its date and time in UTC.
	 */
	private long campaignStartTime;
	private long callsHandled;
	/**
	 * Sum of the session durations of calls answered by an agent, in milliseconds; divided by
	 * callsHandled and 1000 it gives the exported AHT in seconds.
	 */
	private long handleTime;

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

	public int getDials() {
		return dials;
	}

	public void setDials(int dials) {
		this.dials = dials;
	}

	public int getConnects() {
		return connects;
	}

	public void setConnects(int connects) {
		this.connects = connects;
	}

	public int getAbandons() {
		return abandons;
	}

	public void setAbandons(int abandons) {
		this.abandons = abandons;
	}

	public int getBacklog() {
		return backlog;
	}

	public void setBacklog(int backlog) {
		this.backlog = backlog;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public int getMaxRedials() {
		return maxRedials;
	}

	public void setMaxRedials(int maxRedials) {
		this.maxRedials = maxRedials;
	}

	public long getCampaignStartTime() {
		return campaignStartTime;
	}

	public void setCampaignStartTime(long campaignStartTime) {
		this.campaignStartTime = campaignStartTime;
	}

	public long getCallsHandled() {
		return callsHandled;
	}

	public void setCallsHandled(long callsHandled) {
		this.callsHandled = callsHandled;
	}

	public long getHandleTime() {
		return handleTime;
	}

	public void setHandleTime(long handleTime) {
		this.handleTime = handleTime;
	}

	@Override
	public String toString() {
		return "OutboundStatsValue [queueName=" + queueName + ", queueId=" + queueId + ", dials=" + dials
				+ ", connects=" + connects + ", abandons=" + abandons + ", backlog=" + backlog + ", totalRecords="
				+ totalRecords + ", maxRedials=" + maxRedials + ", campaignStartTime=" + campaignStartTime
				+ ", callsHandled=" + callsHandled + ", handleTime=" + handleTime + "]";
	}
}
