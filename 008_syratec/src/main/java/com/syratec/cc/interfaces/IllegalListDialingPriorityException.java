/*
 * Campaign configuration error for a list whose dialing priority is out of range; it keeps the
 * list id, the rejected priority and both bounds.
 */
package com.syratec.cc.interfaces;

/**
 * The dialing priority of the list is out of range.
 */
public class IllegalListDialingPriorityException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	private final Long listId;
	private final int priority;
	private final int min;
	private final int max;

	public IllegalListDialingPriorityException(Long listId, int priority, int min, int max) {
		// For example, priority 12 for list 5 with bounds 1 and 10 gives "Dialing priority 12 of
		// list 5 is out of range 1..10".
		super("Dialing priority " + priority + " of list " + listId + " is out of range " + min + ".." + max);
		this.listId = listId;
		this.priority = priority;
		this.min = min;
		this.max = max;
	}

	public Long getListId() {
		return listId;
	}

	public int getPriority() {
		return priority;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}
}
