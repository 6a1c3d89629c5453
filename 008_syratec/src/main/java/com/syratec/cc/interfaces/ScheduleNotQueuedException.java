/*
 * Checked exception for a schedule absent from the queue; unlike its siblings it builds its own
 * message from the id.
 */
package com.syratec.cc.interfaces;

/**
 * The schedule is not in the queue.
 */
public class ScheduleNotQueuedException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Long scheduleId;

	public ScheduleNotQueuedException(Long scheduleId) {
		super("Schedule " + scheduleId + " is not queued");
		this.scheduleId = scheduleId;
	}

	public Long getScheduleId() {
		return scheduleId;
	}
}
