/*
 * Reports a batch removal that failed, keeping the batch id and the causing exception for
 * handleCanNotRemoveMigrationBatch.
 */
package com.syratec.ha.batchprocessing.api;

public class CanNotRemoveMigrationBatchException extends BatchException {
	private final long batchId;

	public CanNotRemoveMigrationBatchException(long batchId, Exception e) {
		super(e);
		this.batchId = batchId;
	}

	public long getBatchId() {
		return batchId;
	}

	@Override
	public void handle(BatchExceptionHandler handler) {
		handler.handleCanNotRemoveMigrationBatch(this);
	}
}
