/*
 * Reports a failed batch creation. It keeps the name, the type and the int priority, and the
 * underlying CreateException becomes the cause.
 */
package com.syratec.ha.batchprocessing.api;

import com.syratec.ha.migration.MigrationBatchType;

import javax.ejb.CreateException;

public class CanNotCreateMigrationBatchException extends BatchException {
	private static final long serialVersionUID = -842428078151372124L;

	private final String batchName;
	private final MigrationBatchType batchType;
	/**
	 * Kept as an int. handleCanNotCreateBatch converts it back to a MigrationBatchPriority for its
	 * message.
	 */
	private final int batchPriority;

	public CanNotCreateMigrationBatchException(String batchName, MigrationBatchType batchType, int batchPriority, CreateException e) {
		super(e);
		this.batchName = batchName;
		this.batchType = batchType;
		this.batchPriority = batchPriority;
	}

	public String getBatchName() {
		return batchName;
	}

	public MigrationBatchType getBatchType() {
		return batchType;
	}

	public int getBatchPriority() {
		return batchPriority;
	}

	@Override
	public void handle(BatchExceptionHandler handler) {
		handler.handleCanNotCreateBatch(this);
	}
}
