/*
 * Reports a refused batch deletion because the batch still has migrating domains, and routes it to
 * its own handler callback.
 */
package com.syratec.ha.batchprocessing.api;

public class CanNotDeleteBatchWithMigratingDomainsException extends BatchException {
	private final long batchId;

	public CanNotDeleteBatchWithMigratingDomainsException(long batchId) {
		this.batchId = batchId;
	}

	public long getBatchId() {
		return batchId;
	}

	@Override
	public void handle(BatchExceptionHandler handler) {
		handler.handleCanNotDeleteBatchWithMigratingDomains(this);
	}
}
