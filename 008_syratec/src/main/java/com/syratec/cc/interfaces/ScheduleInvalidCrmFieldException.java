/*
 * Checked exception for a schedule that names unknown CRM fields, holding the schedule id and the
 * offending field names.
 */
package com.syratec.cc.interfaces;

import java.util.Collection;

/**
 * The schedule names CRM fields that do not exist.
 */
public class ScheduleInvalidCrmFieldException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Long scheduleId;
	private final Collection<String> invalidFieldNames;

	public ScheduleInvalidCrmFieldException(Long scheduleId, Collection<String> invalidFieldNames, String message) {
		super(message);
		this.scheduleId = scheduleId;
		// The collection is kept by reference, not copied, so later changes the caller makes to it
		// show through the getter.
		this.invalidFieldNames = invalidFieldNames;
	}

	public Long getScheduleId() {
		return scheduleId;
	}

	public Collection<String> getInvalidFieldNames() {
		return invalidFieldNames;
	}
}
