package com.syratec.inf.wfm.verint.value;

/**
 * What a call or statistic is counted against: a skill, a campaign or an agent.
 */
public enum QueueType {
	SKILL,
	CAMPAIGN,
	/**
	 * For agent calls, the call's queue id holds the agent id, as the scorecard holder reads it.
	 */
	AGENT
}
