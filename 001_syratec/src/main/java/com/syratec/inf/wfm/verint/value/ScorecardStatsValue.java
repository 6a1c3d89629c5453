/*
 * Plain per-agent counters that ScorecardStatsValueHolder creates on an agent's first answered
 * call and increments for each later one.
 */
package com.syratec.inf.wfm.verint.value;

import java.io.Serializable;

/**
 * Call statistics of one agent for one interval, for the Verint scorecards. Times are in
 * milliseconds.
 */
public class ScorecardStatsValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the constructor, with no setter; the holder uses the same id as its map key.
	 */
	private long agentId;
	/**
	 * Starts at 0, and the holder adds one per answered call; the times grow by each call's own
	 * durations.
	 */
	private long callsHandled;
	private long talkTime;
	private long holdTime;
	private long acwTime;

	public ScorecardStatsValue(long agentId) {
		this.agentId = agentId;
	}

	public long getAgentId() {
		return agentId;
	}

	public long getCallsHandled() {
		return callsHandled;
	}

	public void setCallsHandled(long callsHandled) {
		this.callsHandled = callsHandled;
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

	public long getAcwTime() {
		return acwTime;
	}

	public void setAcwTime(long acwTime) {
		this.acwTime = acwTime;
	}

	@Override
	public String toString() {
		return "ScorecardStatsValue [agentId=" + agentId + ", callsHandled=" + callsHandled + ", talkTime="
				+ talkTime + ", holdTime=" + holdTime + ", acwTime=" + acwTime + "]";
	}
}
