/*
 * Checked exception for an invalid schedule; the id is exposed as a public final field rather than
 * through a getter.
 */
package com.syratec.cc.interfaces;

/**
 * The schedule is not valid.
 */
public class ScheduleValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public final Long scheduleId;

	public ScheduleValidationException(Long scheduleId, String message) {
		super(message);
		this.scheduleId = scheduleId;
	}
}
