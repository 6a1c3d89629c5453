/*
 * Receives failures from adding domains to an MGR batch. Only handleUnexpectedException must be
 * implemented. Every default formats a message from the exception's data and delegates to it, and
 * a caller overrides the defaults it wants to handle differently.
 */
package com.syratec.ha.batchprocessing.api;

public interface AddDomainsToMgrBatchExceptionHandler {

	void handleUnexpectedException(String message, BatchException e);

	default void handleBatchNotFound(MigrationBatchNotFoundException e) {
		handleUnexpectedException("Can not found batch batchId=" + e.getBatchId(), e);
	}

	/**
	 * For example, days 14 yields "Cannot add migrations to batch if it is older than 14 days".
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
	 * The batch type fills the %s slot, and the text states that only MGR migration batches are
	 * accepted.
	 */
	default void handleIncorrectBatchType(IncorrectBatchTypeException e) {
		handleUnexpectedException(String.format("Can not add domain to " + "%s" + " migration batch type, only MGR migration batches allowed",
				e.getBatchType()), e);
	}

}
