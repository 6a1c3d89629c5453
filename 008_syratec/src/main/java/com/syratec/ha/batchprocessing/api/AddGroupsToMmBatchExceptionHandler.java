/*
 * Handles failures from adding groups to an MM batch. Implementers provide
 * handleUnexpectedException, and each default converts one failure type into a message, such as
 * the data center id or the provider name, before delegating there.
 */
package com.syratec.ha.batchprocessing.api;

public interface AddGroupsToMmBatchExceptionHandler {

	void handleUnexpectedException(String message, BatchException e);

	default void handleBatchNotFound(MigrationBatchNotFoundException e) {
		handleUnexpectedException("Cannot find batch batchId=" + e.getBatchId(), e);
	}

	/**
	 * A days value of 7 produces "...older than 7 days".
	 */
	default void handleBatchExpiredToAddException(BatchExpiredToAddException e) {
		handleUnexpectedException("Cannot add migrations to batch if it is older than " + e.getDays() + " days", e);
	}

	default void handleCanNotFindDataCenterException(CanNotFindDataCenterException e) {
		handleUnexpectedException("Cannot find data center dataCenterId=" + e.getDataCenterId(), e);
	}

	default void handleProviderCoordinatorIsNotStarted(ProviderCoordinatorIsNotStartedException e) {
		handleUnexpectedException("Coordinator not started for provider " + e.getProviderName(), e);
	}

	default void handleCoordinatorProviderIsNotSet(CoordinatorProviderIsNotSetException e) {
		handleUnexpectedException("Coordinator provider is not set for datacenter " + e.getDataCenterName(), e);
	}

	/**
	 * The %s is filled with the batch's type, and the message states that only MM migration
	 * batches may receive groups.
	 */
	default void handleIncorrectBatchType(IncorrectBatchTypeException e) {
		handleUnexpectedException(String.format("Can not add migration group to " + "%s" + " migration batch type, only MM migration batches allowed",
				e.getBatchType()), e);
	}

}
