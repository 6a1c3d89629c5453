package com.syratec.cc.campaign.common;

/**
 * Timing constants for outbound campaigns.
 */
public interface OutboundCampaignConstants {

	/** maximum amount of time (in seconds) to allow agent to dial the customer */
	final static int AGENT_DIAL_TIME =  20;
}
