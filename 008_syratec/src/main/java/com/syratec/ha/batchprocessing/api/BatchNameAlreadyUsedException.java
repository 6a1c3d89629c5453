/*
 * Reports that a batch name is already taken. It keeps the name so that handleBatchNameAlreadyUsed
 * can include it in its message.
 */
package com.syratec.ha.batchprocessing.api;

public class BatchNameAlreadyUsedException extends BatchException {

	private static final long serialVersionUID = 5220541491289320257L;
	private final String batchName;

	public BatchNameAlreadyUsedException(String name) {
		batchName = name;
	}

	public String getBatchName() {
		return batchName;
	}

	@Override
	public void handle(BatchExceptionHandler handler) {
		handler.handleBatchNameAlreadyUsed(this);
	}
}
