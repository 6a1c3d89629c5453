/*
 * Callback contract for batch-update failures in which every method has a default, so an empty
 * implementation is valid. Each specific default formats a message and passes it to
 * handleUnexpectedException.
 */
package com.syratec.ha.batchprocessing.api;

public interface UpdateBatchExceptionHandler {
  /**
   * Default escalation: wraps the message and the original batch exception in an unchecked
   * RuntimeException, so any case left unhandled aborts the caller.
   */
  default void handleUnexpectedException(String message, BatchException e) {
    throw new RuntimeException(message, e);
  }

  default void handleBatchNotFound(MigrationBatchNotFoundException e) {
    handleUnexpectedException("Can not found batch batchId=" + e.getBatchId(), e);
  }

  default void handleBatchNameAlreadyUsed(BatchNameAlreadyUsedException e) {
    handleUnexpectedException("Batch name already used " + e.getBatchName(), e);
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
