/*
 * Checked exception keeping the failed schedule's id for getScheduleId, apart from the free-text
 * message the caller supplies.
 */
package com.syratec.cc.interfaces;

/**
 * The schedule could not be deleted.
 */
public class ScheduleDeletionException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Long scheduleId;

	public ScheduleDeletionException(Long scheduleId, String message) {
		super(message);
		this.scheduleId = scheduleId;
	}

	public Long getScheduleId() {
		return scheduleId;
	}
}
