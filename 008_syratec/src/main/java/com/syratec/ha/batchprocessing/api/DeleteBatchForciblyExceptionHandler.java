/*
 * Callback contract for failures while force-deleting a batch. Only handleUnexpectedException must
 * be written. The five defaults describe batch-not-found, removal failure, a missing data center
 * and the two coordinator problems in a message, then pass it with the exception to that method.
 */
package com.syratec.ha.batchprocessing.api;

public interface DeleteBatchForciblyExceptionHandler {

  void handleUnexpectedException(String message, BatchException e);

  default void handleBatchNotFound(MigrationBatchNotFoundException e) {
    // For a batch id of 5 the message is "Cannot find batch batchId=5".
    handleUnexpectedException("Cannot find batch batchId=" + e.getBatchId(), e);
  }

  default void handleCanNotRemoveMigrationBatch(CanNotRemoveMigrationBatchException e) {
    handleUnexpectedException("Cannot remove batch batchId=" + e.getBatchId(), e);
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
