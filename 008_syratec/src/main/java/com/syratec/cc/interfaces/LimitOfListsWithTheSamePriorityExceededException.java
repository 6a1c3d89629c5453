/*
 * Reports that more lists of one campaign share a dialing priority than the limit allows, and
 * keeps the priority and the limit for callers.
 */
package com.syratec.cc.interfaces;

/**
 * Too many lists of the campaign have the same dialing priority.
 */
public class LimitOfListsWithTheSamePriorityExceededException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	private final int priority;
	private final int limit;

	public LimitOfListsWithTheSamePriorityExceededException(int priority, int limit) {
		// E.g. priority 3 and limit 5 give "More than 5 lists have priority 3".
		super("More than " + limit + " lists have priority " + priority);
		this.priority = priority;
		this.limit = limit;
	}

	public int getPriority() {
		return priority;
	}

	public int getLimit() {
		return limit;
	}
}
