/*
 * Reports that a newly created MgrBatch failed to save, keeping the batch and the RuntimeException
 * as cause.
 */
package com.syratec.ha.batchprocessing.api;

public class CanNotSaveCreatedBatchException extends BatchException {

	private static final long serialVersionUID = 1L;
	private final MgrBatch batch;

	public CanNotSaveCreatedBatchException(MgrBatch batch, RuntimeException e) {
		super(e);
		this.batch = batch;
	}

	public MgrBatch getMgrBatch() {
		return batch;
	}

	@Override
	public void handle(BatchExceptionHandler handler) {
		// Calls batch.getName(), so this needs the batch passed to the constructor to be non-null.
		handler.handleUnexpectedException("Can not save created batch " + batch.getName(), this);
	}
}
