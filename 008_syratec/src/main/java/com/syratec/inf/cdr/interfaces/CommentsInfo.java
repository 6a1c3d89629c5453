/*
 * A mutable, serializable record of one comment on a session, with its author, time, campaign and
 * an optional CRM id; its type defaults to AGENT. Besides the empty constructor, one constructor
 * takes the text and the author, and one copies every field of another instance.
 */
package com.syratec.inf.cdr.interfaces;

import java.io.Serializable;

/**
 * Comments written on a session by an agent or a supervisor.
 */
public class CommentsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum CommentsType {
		AGENT,
		SUPERVISOR
	}

	private long id;
	private CommentsType type = CommentsType.AGENT;
	private String comments;
	private long userId;
	private long timeStamp;
	private long campaignId;
	/**
	 * Boxed so it can be null, unlike campaignId, which falls back to 0.
	 */
	private Long crmId;

	public CommentsInfo() {
	}

	public CommentsInfo(String comments, Long userId) {
		this.comments = comments;
		// A null user id is stored as 0 because the field is a primitive long, and unboxing null
		// would throw.
		this.userId = userId == null ? 0 : userId;
	}

	public CommentsInfo(CommentsInfo other) {
		this.id = other.id;
		this.type = other.type;
		this.comments = other.comments;
		this.userId = other.userId;
		this.timeStamp = other.timeStamp;
		this.campaignId = other.campaignId;
		this.crmId = other.crmId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public CommentsType getType() {
		return type;
	}

	public void setType(CommentsType type) {
		this.type = type;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	public Long getCrmId() {
		return crmId;
	}

	public void setCrmId(Long crmId) {
		this.crmId = crmId;
	}

	@Override
	public String toString() {
		// Leaves out the comment text, the campaign and the CRM id; only the id, type, user and
		// time appear.
		return "CommentsInfo{id=" + id + ", type=" + type + ", userId=" + userId + ", timeStamp=" + timeStamp + "}";
	}
}
