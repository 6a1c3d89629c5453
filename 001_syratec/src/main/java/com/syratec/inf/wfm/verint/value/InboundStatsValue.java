/*
 * Holds the inbound counters of one queue and interval as plain fields with getters and setters;
 * there is no logic beyond the null guard on the agent set. The organization is fixed at
 * construction while every other field can be set. All counters start at zero, so an interval with
 * no calls reports zeros rather than blanks.
 */
package com.syratec.inf.wfm.verint.value;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Inbound statistics of one queue for one interval. Times are in milliseconds; the service level
 * is a fraction between 0 and 1.
 */
public class InboundStatsValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String queue;
	/**
	 * Final and without a setter, so a value belongs to one organization for its whole life; a
	 * different organization needs a new instance.
	 */
	private final String organization;
	private long callsArrived;
	private long callsHandled;
	private long handleTime;
	private long abandons;
	private long backlog;
	/**
	 * A fraction rather than a percent, e.g. 45 of 50 calls in time gives 0.9.
	 */
	private double serviceLevel;
	private long speedOfAnswer;
	private long staff;
	private long totalCalls;
	private long totalCallsAssociatedWithAgents;
	/**
	 * Length of the interval the counters cover, in milliseconds like the other times, e.g. 900000
	 * for a 15-minute interval.
	 */
	private long intervalDuration;
	/**
	 * A set, so an agent who serves several calls of the queue is counted once; e.g. adding agent
	 * 7 twice and agent 9 once leaves a size of 2.
	 */
	private Set<Long> uniqueAgents = new HashSet<>();

	/**
	 * @param organization the Verint organization code of the domain
	 */
	public InboundStatsValue(String organization) {
		this.organization = organization;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public String getOrganization() {
		return organization;
	}

	public long getCallsArrived() {
		return callsArrived;
	}

	public void setCallsArrived(long callsArrived) {
		this.callsArrived = callsArrived;
	}

	public long getCallsHandled() {
		return callsHandled;
	}

	public void setCallsHandled(long callsHandled) {
		this.callsHandled = callsHandled;
	}

	public long getHandleTime() {
		return handleTime;
	}

	public void setHandleTime(long handleTime) {
		this.handleTime = handleTime;
	}

	public long getAbandons() {
		return abandons;
	}

	public void setAbandons(long abandons) {
		this.abandons = abandons;
	}

	public long getBacklog() {
		return backlog;
	}

	public void setBacklog(long backlog) {
		this.backlog = backlog;
	}

	public double getServiceLevel() {
		return serviceLevel;
	}

	public void setServiceLevel(double serviceLevel) {
		this.serviceLevel = serviceLevel;
	}

	public long getSpeedOfAnswer() {
		return speedOfAnswer;
	}

	public void setSpeedOfAnswer(long speedOfAnswer) {
		this.speedOfAnswer = speedOfAnswer;
	}

	public long getStaff() {
		return staff;
	}

	public void setStaff(long staff) {
		this.staff = staff;
	}

	public long getTotalCalls() {
		return totalCalls;
	}

	public void setTotalCalls(long totalCalls) {
		this.totalCalls = totalCalls;
	}

	public long getTotalCallsAssociatedWithAgents() {
		return totalCallsAssociatedWithAgents;
	}

	public void setTotalCallsAssociatedWithAgents(long totalCallsAssociatedWithAgents) {
		this.totalCallsAssociatedWithAgents = totalCallsAssociatedWithAgents;
	}

	public long getIntervalDuration() {
		return intervalDuration;
	}

	public void setIntervalDuration(long intervalDuration) {
		this.intervalDuration = intervalDuration;
	}

	/** Ids of the agents that served the queue in the interval; never null. */
	public Set<Long> getUniqueAgents() {
		// The live set is returned, so callers record an agent by adding to it directly; there is
		// no setter for this field.
		if (uniqueAgents == null) {
			// restored from JSON without the field
			uniqueAgents = new HashSet<>();
		}
		return uniqueAgents;
	}

	@Override
	public String toString() {
		return "InboundStatsValue [queue=" + queue + ", organization=" + organization + ", callsArrived="
				+ callsArrived + ", callsHandled=" + callsHandled + ", handleTime=" + handleTime + ", abandons="
				+ abandons + ", backlog=" + backlog + ", serviceLevel=" + serviceLevel + ", speedOfAnswer="
				+ speedOfAnswer + ", staff=" + staff + ", totalCalls=" + totalCalls
				+ ", totalCallsAssociatedWithAgents=" + totalCallsAssociatedWithAgents + ", intervalDuration="
				+ intervalDuration + ", uniqueAgents=" + uniqueAgents + "]";
	}
}
