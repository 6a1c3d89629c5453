/*
 * Callback contract for failures while creating a batch. Implementers must supply
 * handleUnexpectedException. Every other method by default builds a readable message from the
 * exception's own fields and sends it there. Overriding one default gives that case its own
 * treatment, while the rest still arrive as unexpected.
 */
package com.syratec.ha.batchprocessing.api;

public interface CreateLmBatchExceptionHandler {

  void handleUnexpectedException(String message, BatchException e);

  default void handleCanNotFindDataCenterException(CanNotFindDataCenterException e) {
    // For example, a data center id of 7 produces "Can not find data center dataCenterId=7".
    handleUnexpectedException("Can not find data center dataCenterId=" + e.getDataCenterId(), e);
  }

  default void handleBatchNameAlreadyUsed(BatchNameAlreadyUsedException e) {
    handleUnexpectedException("Batch name already used " + e.getBatchName(), e);
  }

  default void handleCanNotCreateBatch(CanNotCreateMigrationBatchException e) {
    handleUnexpectedException("Can not create batch " + e.getBatchName(), e);
  }

  default void handleProviderCoordinatorIsNotStarted(ProviderCoordinatorIsNotStartedException e) {
    handleUnexpectedException("Coordinator not started for provider " + e.getProviderName(), e);
  }

  default void handleCoordinatorProviderIsNotSet(CoordinatorProviderIsNotSetException e) {
    handleUnexpectedException("Coordinator provider is not set for datacenter " + e.getDataCenterName(), e);
  }
}
