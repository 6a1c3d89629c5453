/*
 * Plain bean for one agent state, filled through setters and restored by Gson from the saved agent
 * states. AgentStateValueHolder keys the current states by getAgentId and drops an agent when
 * getEventId is the logged out state. It reads getAssignedSkills or getAssignedCampaignsInbound to
 * count queue staffing, and its export writes the start time, event name, reason and campaign name
 * of each value.
 */
package com.syratec.inf.wfm.verint.value;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * One agent state as reported to the WFM: the state, its start time, the reason code, the call
 * type and campaign of the state, and the queues the agent is assigned to.
 */
public class AgentStatsValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Key of the holder's map of current states; two values with the same id replace each other
	 * there.
	 */
	private long agentId;
	/**
	 * Compared with AgentStateValueHolder.LOGGED_OUT_STATE (0): a value with that id removes the
	 * agent from the current states instead of being stored.
	 */
	private int eventId;
	private String eventName;
	private String reason;
	/** The reason is a customer defined name, so it is qualified by the organization on export. */
	private boolean convertReasonCode;
	/**
	 * Start of the state in epoch milliseconds; the export writes it as a UTC date and time.
	 */
	private long timestamp;
	private Integer callType;
	private Long campaignId;
	/**
	 * A null name is exported as a blank; otherwise it is qualified by the organization code.
	 */
	private String campaignName;
	private HashSet<Long> assignedSkills = new HashSet<>();
	private HashSet<Long> assignedCampaignsInbound = new HashSet<>();
	private HashSet<Long> assignedCampaignsOutbound = new HashSet<>();

	public long getAgentId() {
		return agentId;
	}

	public void setAgentId(long agentId) {
		this.agentId = agentId;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public boolean isConvertReasonCode() {
		return convertReasonCode;
	}

	public void setConvertReasonCode(boolean convertReasonCode) {
		this.convertReasonCode = convertReasonCode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Integer getCallType() {
		return callType;
	}

	public void setCallType(Integer callType) {
		this.callType = callType;
	}

	public Long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(Long campaignId) {
		this.campaignId = campaignId;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	public Set<Long> getAssignedSkills() {
		// A null set, from setAssignedSkills(null) or a null in restored JSON, is replaced by an
		// empty one, so staffing counts can iterate without checks. The set itself is returned, so
		// adding to it changes this value.
		if (assignedSkills == null) {
			assignedSkills = new HashSet<>();
		}
		return assignedSkills;
	}

	public void setAssignedSkills(HashSet<Long> assignedSkills) {
		this.assignedSkills = assignedSkills;
	}

	public Set<Long> getAssignedCampaignsInbound() {
		if (assignedCampaignsInbound == null) {
			assignedCampaignsInbound = new HashSet<>();
		}
		return assignedCampaignsInbound;
	}

	public Set<Long> getAssignedCampaignsOutbound() {
		if (assignedCampaignsOutbound == null) {
			assignedCampaignsOutbound = new HashSet<>();
		}
		return assignedCampaignsOutbound;
	}

	@Override
	public String toString() {
		return "AgentStatsValue [agentId=" + agentId + ", eventId=" + eventId + ", eventName=" + eventName
				+ ", reason=" + reason + ", convertReasonCode=" + convertReasonCode + ", timestamp=" + timestamp
				+ ", callType=" + callType + ", campaignId=" + campaignId + ", campaignName=" + campaignName
				+ ", assignedSkills=" + assignedSkills + ", assignedCampaignsInbound=" + assignedCampaignsInbound
				+ ", assignedCampaignsOutbound=" + assignedCampaignsOutbound + "]";
	}
}
