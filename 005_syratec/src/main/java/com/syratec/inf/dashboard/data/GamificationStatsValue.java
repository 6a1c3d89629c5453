/*
 * Gathers the gamification figures for one agent: its own call, session and voicemail totals, the
 * matching top-agent figures, counters for one disposition and one campaign, and queue maxima. A
 * value can be seeded from an AgentStatsValue. The update overloads then raise the queue fields,
 * and setters fill in the rest. Averages are not stored but computed on read from the sums and
 * counts.
 */
package com.syratec.inf.dashboard.data;

import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;

public class GamificationStatsValue
{
	private long	userId;

	private int		totalCalls;
	private int		topAgentTotalCalls;

	/**
	 * vmCallCount and sumVmHandleTime are the pair from which getAvgVmHandleTime is derived.
	 */
	private int		vmCallCount;
	private long	sumVmHandleTime;
	private int		topAgentVmCallCount;

	/**
	 * sumSessionTime is a sum that getAvgSessionTime divides by totalCalls, whereas
	 * topAgentAvgSessionTime is stored as an already averaged value.
	 */
	private long	sumSessionTime;
	private long	topAgentAvgSessionTime;

	private long	dispositionId;
	private int		dispositionCallCounter;
	private int		topAgentDispositionCallCounter;

	private long	campaignId;
	private int		campaignCallCounter;
	private int		topAgentCampaignCallCounter;

	/**
	 * The queue figures have no setters. They start at 0 and only grow through the update
	 * overloads, or are taken over by the copy constructor.
	 */
	private long	longestQueueWaitTime;
	private int		callsInQueue;
	private int		voicemailsInQueue;

	public GamificationStatsValue(long userId)
	{
		this.userId = userId;
	}

	/**
	 * The copy constructor copies every field, so the copy equals the source.
	 */
	public GamificationStatsValue(GamificationStatsValue v)
	{
		this.userId = v.userId;

		this.totalCalls = v.totalCalls;
		this.topAgentTotalCalls = v.topAgentTotalCalls;

		this.sumSessionTime = v.sumSessionTime;
		this.topAgentAvgSessionTime = v.topAgentAvgSessionTime;

		this.sumVmHandleTime = v.sumVmHandleTime;
		this.vmCallCount = v.vmCallCount;
		this.topAgentVmCallCount = v.topAgentVmCallCount;

		this.dispositionId = v.dispositionId;
		this.dispositionCallCounter = v.dispositionCallCounter;
		this.topAgentDispositionCallCounter = v.topAgentDispositionCallCounter;

		this.campaignId = v.campaignId;
		this.campaignCallCounter = v.campaignCallCounter;
		this.topAgentCampaignCallCounter = v.topAgentCampaignCallCounter;

		this.longestQueueWaitTime = v.longestQueueWaitTime;
		this.callsInQueue = v.callsInQueue;
		this.voicemailsInQueue = v.voicemailsInQueue;
	}

	/**
	 * Takes only the user id, the call and session totals, and the voicemail count and processing
	 * time. The top-agent, disposition, campaign and queue fields stay 0 until they are set.
	 */
	public GamificationStatsValue(AgentStatsValue v)
	{
		this.userId = v.getUserId();
		this.totalCalls = v.getTotalCalls();
		this.sumSessionTime = v.getSumSessionTime();

		this.vmCallCount = v.getVMCallCount();
		this.sumVmHandleTime = v.getSumVmProcessingTime();
	}

	public void update(ACDStatsValue v)
	{
		// Keeps the largest queue time seen across calls, so feeding several ACD values yields
		// their maximum. A value not above the current one, including any negative value, is
		// ignored.
		if (this.longestQueueWaitTime < v.getLongestQueueTime())
			this.longestQueueWaitTime = v.getLongestQueueTime();
	}

	public void update(SkillGroupSnapshotValue v)
	{
		// The two counters each track their own maximum across snapshots, so they may come from
		// different snapshots. For example, snapshots with (3 calls, 1 voicemail) and (2, 4) give
		// 3 and 4.
		if (this.callsInQueue < v.getInQueueCallCount())
			this.callsInQueue = v.getInQueueCallCount();
		if (this.voicemailsInQueue < v.getInProgressVoicemailCount())
			this.voicemailsInQueue = v.getInProgressVoicemailCount();
	}

	@Override
	public int hashCode()
	{
		// The hash includes mutable fields, so it changes after any setter or update call.
		final int prime = 31;
		int result = 1;
		result = prime * result + callsInQueue;
		result = prime * result + campaignCallCounter;
		result = prime * result + (int) (campaignId ^ (campaignId >>> 32));
		result = prime * result + dispositionCallCounter;
		result = prime * result + (int) (dispositionId ^ (dispositionId >>> 32));
		result = prime * result + (int) (longestQueueWaitTime ^ (longestQueueWaitTime >>> 32));
		result = prime * result + (int) (sumSessionTime ^ (sumSessionTime >>> 32));
		result = prime * result + (int) (sumVmHandleTime ^ (sumVmHandleTime >>> 32));
		result = prime * result + (int) (topAgentAvgSessionTime ^ (topAgentAvgSessionTime >>> 32));
		result = prime * result + topAgentCampaignCallCounter;
		result = prime * result + topAgentDispositionCallCounter;
		result = prime * result + topAgentTotalCalls;
		result = prime * result + topAgentVmCallCount;
		result = prime * result + totalCalls;
		result = prime * result + (int) (userId ^ (userId >>> 32));
		result = prime * result + vmCallCount;
		result = prime * result + voicemailsInQueue;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GamificationStatsValue other = (GamificationStatsValue) obj;
		if (callsInQueue != other.callsInQueue)
			return false;
		if (campaignCallCounter != other.campaignCallCounter)
			return false;
		if (campaignId != other.campaignId)
			return false;
		if (dispositionCallCounter != other.dispositionCallCounter)
			return false;
		if (dispositionId != other.dispositionId)
			return false;
		if (longestQueueWaitTime != other.longestQueueWaitTime)
			return false;
		if (sumSessionTime != other.sumSessionTime)
			return false;
		if (sumVmHandleTime != other.sumVmHandleTime)
			return false;
		if (topAgentAvgSessionTime != other.topAgentAvgSessionTime)
			return false;
		if (topAgentCampaignCallCounter != other.topAgentCampaignCallCounter)
			return false;
		if (topAgentDispositionCallCounter != other.topAgentDispositionCallCounter)
			return false;
		if (topAgentTotalCalls != other.topAgentTotalCalls)
			return false;
		if (topAgentVmCallCount != other.topAgentVmCallCount)
			return false;
		if (totalCalls != other.totalCalls)
			return false;
		if (userId != other.userId)
			return false;
		if (vmCallCount != other.vmCallCount)
			return false;
		if (voicemailsInQueue != other.voicemailsInQueue)
			return false;
		return true;
	}

	public long getUserId()
	{
		return userId;
	}

	public void setUserId(long id)
	{
		this.userId = id;
	}

	public int getTotalCalls()
	{
		return totalCalls;
	}

	public void setTotalCalls(int totalCalls)
	{
		this.totalCalls = totalCalls;
	}

	public int getTopAgentTotalCalls()
	{
		return topAgentTotalCalls;
	}

	public void setTopAgentTotalCalls(int totalCalls)
	{
		this.topAgentTotalCalls = totalCalls;
	}

	public int getVmCallCount()
	{
		return vmCallCount;
	}

	public void setVmCallCount(int v)
	{
		this.vmCallCount = v;
	}

	public int getTopAgentVmCallCount()
	{
		return topAgentVmCallCount;
	}

	public void setTopAgentVmCallCount(int v)
	{
		this.topAgentVmCallCount = v;
	}

	public long getDispositionId()
	{
		return dispositionId;
	}

	/**
	 * The disposition and campaign ids only label the matching counters; nothing here checks that
	 * the counters belong to those ids.
	 */
	public void setDispositionId(long v)
	{
		this.dispositionId = v;
	}

	public int getDispositionCallCounter()
	{
		return dispositionCallCounter;
	}

	public void setDispositionCallCounter(int v)
	{
		this.dispositionCallCounter = v;
	}

	public int getTopAgentDispositionCallCounter()
	{
		return topAgentDispositionCallCounter;
	}

	public void setTopAgentDispositionCallCounter(int v)
	{
		this.topAgentDispositionCallCounter = v;
	}

	public long getCampaignId()
	{
		return campaignId;
	}

	public void setCampaignId(long v)
	{
		this.campaignId = v;
	}

	public int getCampaignCallCounter()
	{
		return campaignCallCounter;
	}

	public void setCampaignCallCounter(int v)
	{
		this.campaignCallCounter = v;
	}

	public int getTopAgentCampaignCallCounter()
	{
		return topAgentCampaignCallCounter;
	}

	public void setTopAgentCampaignCallCounter(int v)
	{
		this.topAgentCampaignCallCounter = v;
	}

	public long getSumSessionTime()
	{
		return sumSessionTime;
	}

	public void setSumSessionTime(long sumSessionTime)
	{
		this.sumSessionTime = sumSessionTime;
	}

	public long getAvgSessionTime()
	{
		// Integer division truncates: a sum of 1000 over 3 calls gives 333. Zero calls return 0
		// instead of dividing by zero. The divisor is the total call count, not the voicemail
		// count.
		int totalCalls = getTotalCalls();
		return totalCalls == 0 ? 0 : getSumSessionTime() / totalCalls;
	}

	public long getSumVmHandleTime()
	{
		return sumVmHandleTime;
	}

	public void setSumVmHandleTime(long sumVmHandleTime)
	{
		this.sumVmHandleTime = sumVmHandleTime;
	}

	public long getAvgVmHandleTime()
	{
		// Same truncating average, but over voicemail calls only: a sum of 900 over 4 calls gives
		// 225, and zero voicemail calls give 0.
		int totalCalls = getVmCallCount();
		return totalCalls == 0 ? 0 : getSumVmHandleTime() / totalCalls;
	}

	public long getTopAgentAvgSessionTime()
	{
		return topAgentAvgSessionTime;
	}

	public void setTopAgentAvgSessionTime(long v)
	{
		this.topAgentAvgSessionTime = v;
	}

	public long getLongestQueueWaitTime()
	{
		return longestQueueWaitTime;
	}

	public int getCallsInQueue()
	{
		return callsInQueue;
	}

	public int getVoicemailsInQueue()
	{
		return voicemailsInQueue;
	}
}
