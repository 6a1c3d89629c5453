/*
 * Callback contract for failures while deleting a batch. handleUnexpectedException is the one
 * required method. The six defaults build a message from the batch id, data center id, provider
 * name or data center name, and delegate to it. A caller can therefore catch everything in one
 * place, or override only the cases it wants to treat differently.
 */
package com.syratec.ha.batchprocessing.api;

public interface DeleteBatchExceptionHandler {

  void handleUnexpectedException(String message, BatchException e);

  default void handleBatchNotFound(MigrationBatchNotFoundException e) {
    handleUnexpectedException("Cannot find batch batchId=" + e.getBatchId(), e);
  }

  default void handleCanNotDeleteBatchWithMigratingDomains(CanNotDeleteBatchWithMigratingDomainsException e) {
    // A batch id of 12 gives "Cannot remove batch batchId=12 with migrating domains". This message
    // differs from handleCanNotRemoveMigrationBatch only by the suffix.
    handleUnexpectedException("Cannot remove batch batchId=" + e.getBatchId() + " with migrating domains", e);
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
