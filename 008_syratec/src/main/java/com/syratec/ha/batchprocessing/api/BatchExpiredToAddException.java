/*
 * Signals that a batch is too old to take more migrations, and carries the day limit that handlers
 * print, such as 30 in "older than 30 days".
 */
package com.syratec.ha.batchprocessing.api;

public class BatchExpiredToAddException extends BatchException {

	private final long days;

	public BatchExpiredToAddException(long days) {
		this.days = days;
	}

	public long getDays() {
		return days;
	}

	@Override
	public void handle(BatchExceptionHandler handler) {
		handler.handleBatchExpiredToAddException(this);
	}
}
