/*
 * Accumulates, for one disposition, how every agent's call count compares with the count of one
 * chosen user. Each add call feeds one agent's count into a running sum, an agent tally and a
 * maximum, and records the count when that agent is the chosen user. getAvgDispositionCounter then
 * derives the mean from the sum and the tally.
 */
package com.syratec.inf.dashboard.data;

public class GamificationDispositionStatsValue {
	private long userId;
	private long dispositionId;

	private int dispositionCallCounter;
	private int topAgentDispositionCallCounter;

	private int sumDispositionCallCounter;
	private int agentCounter;

	public GamificationDispositionStatsValue(long userId, long dispositionId) {
		this.userId = userId;
		this.dispositionId = dispositionId;
	}

	public GamificationDispositionStatsValue(GamificationDispositionStatsValue v) {
		this.userId = v.userId;
		this.dispositionId = v.dispositionId;

		this.dispositionCallCounter = v.dispositionCallCounter;
		this.topAgentDispositionCallCounter = v.topAgentDispositionCallCounter;

		this.sumDispositionCallCounter = v.sumDispositionCallCounter;
		this.agentCounter = v.agentCounter;
	}

	/**
	 * The hash covers the counters as well as the ids, so it changes on every add call. An
	 * instance must not be mutated while it is held in a hash-based collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + agentCounter;
		result = prime * result + dispositionCallCounter;
		result = prime * result + (int) (dispositionId ^ (dispositionId >>> 32));
		result = prime * result + sumDispositionCallCounter;
		result = prime * result + topAgentDispositionCallCounter;
		result = prime * result + (int) (userId ^ (userId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GamificationDispositionStatsValue other = (GamificationDispositionStatsValue) obj;
		if (agentCounter != other.agentCounter)
			return false;
		if (dispositionCallCounter != other.dispositionCallCounter)
			return false;
		if (dispositionId != other.dispositionId)
			return false;
		if (sumDispositionCallCounter != other.sumDispositionCallCounter)
			return false;
		if (topAgentDispositionCallCounter != other.topAgentDispositionCallCounter)
			return false;
		if (userId != other.userId)
			return false;
		return true;
	}

	public long getUserId() {
		return userId;
	}

	public long getDispositionId() {
		return dispositionId;
	}

	public int getDispositionCallCounter() {
		return dispositionCallCounter;
	}

	public int getTopAgentDispositionCallCounter() {
		return topAgentDispositionCallCounter;
	}

	/**
	 * Mean count per added agent, or 0.0 before any add. For example, counts 10, 4 and 7 give 21 /
	 * 3 = 7.0.
	 */
	public double getAvgDispositionCounter() {
		return agentCounter == 0 ? 0.0 : (double) sumDispositionCallCounter / (double) agentCounter;
	}

	/**
	 * Each call counts as a new agent, so adding the same user twice counts it twice and keeps the
	 * later count as its own. The maximum starts at 0. Example with userId 5: add(3,10) then
	 * add(5,4) give sum 14, agents 2, top 10 and own count 4.
	 */
	public void add(long userId, int count) {
		sumDispositionCallCounter += count;
		agentCounter++;
		if (topAgentDispositionCallCounter < count)
			topAgentDispositionCallCounter = count;
		if (userId == this.userId) {
			dispositionCallCounter = count;
		}
	}
}
