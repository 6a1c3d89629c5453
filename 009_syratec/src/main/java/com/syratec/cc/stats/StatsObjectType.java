/*
 * Kinds of statistics object, each carrying the label of the field that holds the object's name,
 * plus a mapping from campaign types to their kind.
 */
package com.syratec.cc.stats;

import com.syratec.cc.ui.CampaignType;

public enum StatsObjectType {
	AgentStats("Username"),
	AgentState("Username"),
	OutCampaignStats("Campaign Name"),
	InCampaignStats("Campaign Name"),
	AutoCampaignStats("Campaign Name"),
	CampaignState("Campaign Name"),
	CampaignListStats("Campaign Name"),
	SkillGroup("Skill Name"),
	Stations("Id"),
	UserSessions("Id"),
	ChatSessions("Id");

	public final String nameFieldName;

	private StatsObjectType(String nameFieldName) {
		this.nameFieldName = nameFieldName;
	}

	/**
	 * Only OUTBOUND, INBOUND and AUTODIAL have a stats kind; null throws NullPointerException and
	 * any other type throws IllegalArgumentException.
	 */
	public static StatsObjectType fromCampaignType(CampaignType type) {
		if (type == null) {
			throw new NullPointerException("CampaignType is null");
		}
		switch (type) {
			case OUTBOUND:
				return OutCampaignStats;
			case INBOUND:
				return InCampaignStats;
			case AUTODIAL:
				return AutoCampaignStats;
			default:
				throw new IllegalArgumentException("Unknown CampaignType " + type);
		}
	}
}
