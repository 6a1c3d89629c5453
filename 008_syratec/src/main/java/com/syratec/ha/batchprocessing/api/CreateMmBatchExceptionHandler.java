/*
 * Callback contract for failures while creating a batch. Implementers provide
 * handleUnexpectedException. The five specific cases default to a message built from the
 * exception's identifying field, which is then passed to that method with the exception.
 * Overriding a specific method stops that case from reaching handleUnexpectedException, unless the
 * override calls it itself.
 */
package com.syratec.ha.batchprocessing.api;

public interface CreateMmBatchExceptionHandler {

  void handleUnexpectedException(String message, BatchException e);

  default void handleCanNotFindDataCenterException(CanNotFindDataCenterException e) {
    handleUnexpectedException("Can not find data center dataCenterId=" + e.getDataCenterId(), e);
  }

  default void handleBatchNameAlreadyUsed(BatchNameAlreadyUsedException e) {
    handleUnexpectedException("Batch name already used " + e.getBatchName(), e);
  }

  default void handleCanNotCreateBatch(CanNotCreateMigrationBatchException e) {
    handleUnexpectedException("Can not create batch " + e.getBatchName(), e);
  }

  default void handleProviderCoordinatorIsNotStarted(ProviderCoordinatorIsNotStartedException e) {
    // For a provider named "p1" the message reads "Coordinator not started for provider p1".
    handleUnexpectedException("Coordinator not started for provider " + e.getProviderName(), e);
  }

  default void handleCoordinatorProviderIsNotSet(CoordinatorProviderIsNotSetException e) {
    handleUnexpectedException("Coordinator provider is not set for datacenter " + e.getDataCenterName(), e);
  }
}
