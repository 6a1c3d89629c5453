/*
 * Handles failures during migration cancellation. Only handleUnexpectedException is required, and
 * each default composes a message for one failure type and delegates to it.
 */
package com.syratec.ha.batchprocessing.api;

public interface CancelMigrationsExceptionHandler {

	void handleUnexpectedException(String message, BatchException e);

	default void handleBatchNotFound(MigrationBatchNotFoundException e) {
		handleUnexpectedException("Cannot find batch batchId=" + e.getBatchId(), e);
	}

	/**
	 * Includes the batch id as well, for example "Batch batchId=12 type is A, but target type is
	 * B".
	 */
	default void handleIncorrectBatchType(IncorrectBatchTypeException e) {
		handleUnexpectedException(String
				.format("Batch batchId=%s type is %s, " + "but target type is %s", e.getBatchId(), e.getBatchType(), e.getTargetBatchType()), e);
	}

	default void handleCanNotFindDataCenterException(CanNotFindDataCenterException e) {
		handleUnexpectedException("Can not find data center dataCenterId=" + e.getDataCenterId(), e);
	}

	default void handleProviderCoordinatorIsNotStarted(ProviderCoordinatorIsNotStartedException e) {
		handleUnexpectedException("Coordinator not started for provider " + e.getProviderName(), e);
	}

	default void handleCoordinatorProviderIsNotSet(CoordinatorProviderIsNotSetException e) {
		handleUnexpectedException("Coordinator provider is not set for datacenter " + e.getDataCenterName(), e);
	}

}
