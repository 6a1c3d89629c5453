/*
 * General visitor for BatchException subclasses. Each exception's handle calls the one method
 * matching its own type, and every default here reduces that case to a message plus the exception
 * passed to handleUnexpectedException. The per-operation adapters implement this interface and
 * override selected methods to forward them, so any method they leave alone falls back to these
 * messages.
 */
package com.syratec.ha.batchprocessing.api;

import com.syratec.ha.migration.MigrationBatchPriority;

public interface BatchExceptionHandler {

	/**
	 * The only abstract method. Every default, and every exception without a dedicated callback,
	 * ends here.
	 */
	void handleUnexpectedException(String message, BatchException e);

	default void handleBatchNotFound(MigrationBatchNotFoundException e) {
		handleUnexpectedException("Cannot find batch batchId=" + e.getBatchId(), e);
	}

	default void handleCanNotFindDataCenterException(CanNotFindDataCenterException e) {
		handleUnexpectedException("Cannot find data center dataCenterId=" + e.getDataCenterId(), e);
	}

	default void handleCanNotRemoveMigrationBatch(CanNotRemoveMigrationBatchException e) {
		handleUnexpectedException("Cannot remove batch batchId=" + e.getBatchId(), e);
	}

	default void handleBatchNameAlreadyUsed(BatchNameAlreadyUsedException e) {
		handleUnexpectedException("Batch name already used " + e.getBatchName(), e);
	}

	default void handleBatchExpiredToAddException(BatchExpiredToAddException e) {
		handleUnexpectedException("Cannot add migrations to batch if it is older than " + e.getDays() + " days", e);
	}

	/**
	 * The stored int priority is mapped back through
	 * MigrationBatchPriority.getByPriority(...).get(), so the message shows the priority constant
	 * rather than the number. The int must match a defined priority for this lookup to yield a
	 * value.
	 */
	default void handleCanNotCreateBatch(CanNotCreateMigrationBatchException e) {
		handleUnexpectedException("Cannot create batch " + e.getBatchName() + " with type " + e.getBatchType() + " with priority " + MigrationBatchPriority
				.getByPriority(e.getBatchPriority()).get(), e);
	}

	default void handleCanNotDeleteBatchWithMigratingDomains(CanNotDeleteBatchWithMigratingDomainsException e) {
		handleUnexpectedException("Cannot remove batch batchId=" + e.getBatchId() + " with migrating domains", e);
	}

	/**
	 * The message states both the batch's actual type and the expected target type. The
	 * per-operation handlers replace it with their own wording.
	 */
	default void handleIncorrectBatchType(IncorrectBatchTypeException e) {
		handleUnexpectedException("Batch type is " + e.getBatchType() + " but target type is " + e.getTargetBatchType(), e);
	}

	default void handleProviderCoordinatorIsNotStarted(ProviderCoordinatorIsNotStartedException e) {
		handleUnexpectedException("Coordinator not started for provider " + e.getProviderName(), e);
	}

	default void handleCoordinatorProviderIsNotSet(CoordinatorProviderIsNotSetException e) {
		handleUnexpectedException("Coordinator provider is not set for datacenter " + e.getDataCenterName(), e);
	}

	default void handleProviderNotFound(ProviderNotFoundException e) {
		handleUnexpectedException("Provider with id " + e.getProviderId() + " is not found", e);
	}

	default void handleProviderNotFromDataCenter(ProviderNotFromDataCenterException e) {
		handleUnexpectedException("Provider " + e.getProviderName() + " is not from data center " + e.getDataCenterName(), e);
	}

}
