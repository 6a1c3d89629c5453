/*
 * Checked exception pairing a caller-supplied message with the id of the schedule that failed; the
 * id may be null.
 */
package com.syratec.cc.interfaces;

/**
 * The schedule could not be created.
 */
public class ScheduleCreationException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Long scheduleId;

	public ScheduleCreationException(Long scheduleId, String message) {
		super(message);
		this.scheduleId = scheduleId;
	}

	public Long getScheduleId() {
		return scheduleId;
	}
}
