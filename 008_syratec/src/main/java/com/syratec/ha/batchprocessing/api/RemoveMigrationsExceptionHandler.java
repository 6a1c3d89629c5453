/*
 * Callback contract for failures while removing migrations: only handleUnexpectedException must be
 * implemented. Each default turns its exception's fields into a message and passes it there.
 */
package com.syratec.ha.batchprocessing.api;

public interface RemoveMigrationsExceptionHandler {
  public void handleUnexpectedException(String message, BatchException e);

  default void handleBatchNotFound(MigrationBatchNotFoundException e) {
    handleUnexpectedException("Cannot find batch batchId=" + e.getBatchId(), e);
  }

  /**
   * Example: batch 5 of type A aimed at type B yields "Batch batchId=5 type is A, but target type
   * is B". %s formats each value with String.valueOf, so a null prints as null.
   */
  default void handleIncorrectBatchType(IncorrectBatchTypeException e) {
    handleUnexpectedException(String.format("Batch batchId=%s type is %s, but target type is %s", e.getBatchId(),
        e.getBatchType(), e.getTargetBatchType()), e);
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
