package com.syratec.cc.interfaces;

/**
 * No more recordings may run at the same time.
 */
public class MaxSimultaneousRecordingsReachedException extends Exception {
	private static final long serialVersionUID = 1L;

	public MaxSimultaneousRecordingsReachedException() {
		super("Maximum number of simultaneous recordings is reached");
	}
}
