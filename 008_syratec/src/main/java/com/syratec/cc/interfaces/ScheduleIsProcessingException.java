package com.syratec.cc.interfaces;

/**
 * The schedule is running; it cannot be changed now.
 */
public class ScheduleIsProcessingException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Long scheduleId;

	/**
	 * The id of the running schedule; the message is the caller's.
	 */
	public ScheduleIsProcessingException(Long scheduleId, String message) {
		super(message);
		this.scheduleId = scheduleId;
	}

	public Long getScheduleId() {
		return scheduleId;
	}
}
