/*
 * Callback contract for pause failures: implementors write only handleUnexpectedException. Every
 * other callback defaults to building a readable message from its exception's fields and passing
 * it there.
 */
package com.syratec.ha.batchprocessing.api;

public interface PauseBatchExceptionHandler {
  void handleUnexpectedException(String message, BatchException e);

  /**
   * Example: a missing batch with id 7 arrives as the message "Can not found batch batchId=7".
   */
  default void handleBatchNotFound(MigrationBatchNotFoundException e) {
    handleUnexpectedException("Can not found batch batchId=" + e.getBatchId(), e);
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
