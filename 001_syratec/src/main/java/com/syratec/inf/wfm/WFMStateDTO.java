package com.syratec.inf.wfm;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;

/**
 * Accumulated state of a WFM integration, as JSON per export, so that statistics of the current
 * intervals survive a restart or move to the other host on switchover.
 */
public class WFMStateDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each field holds the JSON of one value holder's map, or null if it was not saved.
	 */
	private String inboundStatsSkill;
	private String inboundStatsCampaign;
	private String outboundStats;
	private String listStats;
	private String scorecardStats;
	private String agentStates;

	public String getInboundStatsSkill() {
		return inboundStatsSkill;
	}

	public void setInboundStatsSkill(String inboundStatsSkill) {
		this.inboundStatsSkill = inboundStatsSkill;
	}

	public String getInboundStatsCampaign() {
		return inboundStatsCampaign;
	}

	public void setInboundStatsCampaign(String inboundStatsCampaign) {
		this.inboundStatsCampaign = inboundStatsCampaign;
	}

	public String getOutboundStats() {
		return outboundStats;
	}

	public void setOutboundStats(String outboundStats) {
		this.outboundStats = outboundStats;
	}

	public String getListStats() {
		return listStats;
	}

	public void setListStats(String listStats) {
		this.listStats = listStats;
	}

	public String getScorecardStats() {
		return scorecardStats;
	}

	public void setScorecardStats(String scorecardStats) {
		this.scorecardStats = scorecardStats;
	}

	public String getAgentStates() {
		return agentStates;
	}

	public void setAgentStates(String agentStates) {
		this.agentStates = agentStates;
	}

	public String toJSON() {
		// Gson leaves out null fields by default, so holders that were not saved are absent from
		// the text.
		return new Gson().toJson(this);
	}

	/**
	 * @return the state, or null for a null, empty or malformed text (the state is then lost and
	 *         the integration starts empty)
	 */
	public static WFMStateDTO fromJSON(String json) {
		// Blank text is treated like having no saved state.
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			// Gson may itself return null, e.g. for the text "null", so callers must handle null
			// either way.
			return new Gson().fromJson(json, WFMStateDTO.class);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
