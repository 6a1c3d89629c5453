/*
 * Lets callers handle failures while adding domains to an LM batch. Implementers supply only
 * handleUnexpectedException, and each default turns one typed failure into a readable message and
 * passes it there together with the exception. A caller can override any single default to treat
 * that case separately.
 */
package com.syratec.ha.batchprocessing.api;

public interface AddDomainsToLmBatchExceptionHandler {

	void handleUnexpectedException(String message, BatchException e);

	default void handleBatchNotFound(MigrationBatchNotFoundException e) {
		handleUnexpectedException("Cannot find batch batchId=" + e.getBatchId(), e);
	}

	/**
	 * With days 30 the message ends "older than 30 days".
	 */
	default void handleBatchExpiredToAddException(BatchExpiredToAddException e) {
		handleUnexpectedException("Cannot add migrations to batch if it is older than " + e.getDays() + " days", e);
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

	/**
	 * Unlike the general BatchExceptionHandler, this message names only the batch's actual type
	 * and states that LM batches are the only allowed target.
	 */
	default void handleIncorrectBatchType(IncorrectBatchTypeException e) {
		handleUnexpectedException(String.format("Can not add domain to " + "%s" + " migration batch type, only LM migration batches allowed",
				e.getBatchType()), e);
	}

}
