/*
 * Holds one worksheet filled in on a session: its id, whether an agent or a supervisor filled it,
 * the user and campaign, start time, duration, finished flag, and answers keyed by question id.
 * The copy constructor gives the copy its own answer map; a new empty worksheet has type AGENT and
 * null answers.
 */
package com.syratec.inf.cdr.interfaces;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A worksheet filled in on a session by an agent or a supervisor: answers by question id.
 */
public class WorksheetInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum WorksheetType {
		AGENT,
		SUPERVISOR
	}

	private long id;
	private WorksheetType type = WorksheetType.AGENT;
	private long userId;
	private long campaignId;
	private long startTimestamp;
	private long duration;
	private boolean finished;
	private Map<Long, String> answers;

	public WorksheetInfo() {
	}

	public WorksheetInfo(WorksheetInfo other) {
		this.id = other.id;
		this.type = other.type;
		this.userId = other.userId;
		this.campaignId = other.campaignId;
		this.startTimestamp = other.startTimestamp;
		this.duration = other.duration;
		this.finished = other.finished;
		// Copying the map keeps edits to one worksheet's answers out of the other; the strings are
		// shared, which is harmless as they are immutable. A null map stays null.
		this.answers = other.answers == null ? null : new HashMap<Long, String>(other.answers);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public WorksheetType getType() {
		return type;
	}

	public void setType(WorksheetType type) {
		this.type = type;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public Map<Long, String> getAnswers() {
		return answers;
	}

	/**
	 * Keeps the caller's map itself, not a copy, so later changes to it show here.
	 */
	public void setAnswers(Map<Long, String> answers) {
		this.answers = answers;
	}

	@Override
	public String toString() {
		// Start time, duration and answers are left out of the text.
		return "WorksheetInfo{id=" + id + ", type=" + type + ", userId=" + userId + ", campaignId=" + campaignId
				+ ", finished=" + finished + "}";
	}
}
