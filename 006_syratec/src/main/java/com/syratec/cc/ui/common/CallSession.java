/*
 * Holds one call session's details, set once through either constructor and then only read through
 * getters. The shorter constructor forwards to the full one with ani set to null. The class is
 * Serializable, so a whole instance can be passed or stored as one unit. toString lists every
 * field by calling its getter.
 */
package com.syratec.cc.ui.common;

import java.io.Serializable;
import java.util.Date;

public class CallSession implements Serializable {
	
	public CallSession(
			String number,
			String dnis,
			int type,
			Date start,
			long talkTime,
			long wrapupTime,
			long dispositionId,
			long campaign,
			String comments,
			Long skillId,
			String callSessionId,
			long cdrSessionId,
			String remoteNumber) {
		// Delegating keeps field assignment in one place; sessions built this way return null from
		// getAni.
		this(number, null, dnis, type, start, talkTime, wrapupTime, dispositionId, campaign, comments, skillId, callSessionId, cdrSessionId, remoteNumber);
	}
	
	public CallSession(
		String number,
		String ani,
		String dnis,
		int type,
		Date start,
		long talkTime,
		long wrapupTime,
		long dispositionId,
		long campaign,
		String comments,
		Long skillId,
		String callSessionId,
		long cdrSessionId,
		String remoteNumber) {
		this.number = number;
		this.ani = ani;
		this.dnis = dnis;
		this.type = type;
		this.start = start;
		this.talkTime = talkTime;
		this.wrapupTime = wrapupTime;
		this.dispositionId = dispositionId;
		this.campaign = campaign;
		this.comments = comments;
		this.skillId = skillId;
		this.callSessionId = callSessionId;
		this.cdrSessionId = cdrSessionId;
		this.remoteNumber = remoteNumber;
	}

	public long getCampaign() {
		return campaign;
	}
	
	public String getComments() {
		return comments;
	}
	
	/**
	 * This id is boxed, unlike the other ids, so a session can carry no skill at all, and callers
	 * that unbox it must handle null.
	 */
	public Long getSkillId() {
		return skillId;
	}
	
	public long getDispositionId() {
		return dispositionId;
	}
	
	public String getDnis() {
		return dnis;
	}
	
	public long getTalkTime() {
		return talkTime;
	}
	
	public String getNumber() {
		return number;
	}
	
	public Date getStart() {
		return start;
	}
	
	public int getType() {
		return type;
	}
	
	public long getWrapupTime() {
		return wrapupTime;
	}
	
	public long getCdrSessionId() {
		return cdrSessionId;
	}
	
	public String getRemoteNumber() {
		return remoteNumber;
	}
	
	
	public String getCallSessionId() {
		return callSessionId;
	}
	
	public String getAni() {
		return ani;
	}
	private final String number;
	private final String ani;
	private final String dnis;
	private final int type;
	/**
	 * The field is final, but Date itself is mutable and the constructor stores the caller's
	 * instance as given, so later changes to that Date show through getStart.
	 */
	private final Date start;
	private final long talkTime;
	private final long wrapupTime;
	private final long dispositionId;
	private final long campaign;
	private final String comments;
	private final Long skillId;
	private final String callSessionId;
	private final long cdrSessionId;
	private final String remoteNumber;
	
	@Override
	public String toString() {
		// Because this goes through the getters rather than the fields, a subclass that overrides
		// a getter changes this output too.
		return "CallSession(number=" + this.getNumber() + ", " + "ani=" + this.getAni() + ", " + "dnis=" + this.getDnis() + ", " + "type=" + this.getType() + ", " + "start=" + this.getStart() + ", " + "talkTime=" + this.getTalkTime() + ", " + "wrapupTime=" + this.getWrapupTime() + ", " + "dispositionId=" + this.getDispositionId() + ", " + "campaign=" + this.getCampaign() + ", " + "comments=" + this.getComments() + ", " + "skillId=" + this.getSkillId() + ", " + "callSessionId=" + this.getCallSessionId() + ", " + "cdrSessionId=" + this.getCdrSessionId() + ", " + "remoteNumber=" + this.getRemoteNumber() + ")";
	}
}
