/*
 * Checked exception for a failed schedule update, carrying the schedule id alongside the caller's
 * message.
 */
package com.syratec.cc.interfaces;

/**
 * The schedule could not be updated.
 */
public class ScheduleUpdationException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Long scheduleId;

	public ScheduleUpdationException(Long scheduleId, String message) {
		super(message);
		this.scheduleId = scheduleId;
	}

	public Long getScheduleId() {
		return scheduleId;
	}
}
