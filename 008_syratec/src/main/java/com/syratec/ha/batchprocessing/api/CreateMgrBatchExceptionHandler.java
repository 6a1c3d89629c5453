/*
 * Callback contract for failures while creating a batch. Only handleUnexpectedException is
 * abstract. Each default method turns its specific exception into a message, such as the batch
 * name or provider name, and hands it to that method together with the original exception. A
 * handler can therefore start by overriding one method and add specific cases later.
 */
package com.syratec.ha.batchprocessing.api;

public interface CreateMgrBatchExceptionHandler {

  void handleUnexpectedException(String message, BatchException e);

  default void handleCanNotFindDataCenterException(CanNotFindDataCenterException e) {
    handleUnexpectedException("Can not find data center dataCenterId=" + e.getDataCenterId(), e);
  }

  default void handleCanNotCreateBatch(CanNotCreateMigrationBatchException e) {
    handleUnexpectedException("Can not create batch " + e.getBatchName(), e);
  }

  default void handleBatchNameAlreadyUsed(BatchNameAlreadyUsedException e) {
    // For example, a batch named "nightly" yields "Batch name already used nightly".
    handleUnexpectedException("Batch name already used " + e.getBatchName(), e);
  }

  default void handleProviderCoordinatorIsNotStarted(ProviderCoordinatorIsNotStartedException e) {
    handleUnexpectedException("Coordinator not started for provider " + e.getProviderName(), e);
  }

  default void handleCoordinatorProviderIsNotSet(CoordinatorProviderIsNotSetException e ) {
    handleUnexpectedException("Coordinator provider is not set for datacenter " + e.getDataCenterName(), e);
  }
}
