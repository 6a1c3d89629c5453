/*
 * Checked exception for a missing schedule; it holds the looked-up id and a message written by the
 * caller.
 */
package com.syratec.cc.interfaces;

/**
 * The schedule does not exist.
 */
public class ScheduleNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Long scheduleId;

	public ScheduleNotFoundException(Long scheduleId, String message) {
		super(message);
		this.scheduleId = scheduleId;
	}

	public Long getScheduleId() {
		return scheduleId;
	}
}
