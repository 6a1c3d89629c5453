/*
 * Wraps a BatchException raised while deleting a batch, and is itself a BatchException. The handle
 * method routes the wrapped cause's callbacks to a DeleteBatchExceptionHandler. It does so through
 * a private adapter that forwards seven callbacks, including the case where the batch still has
 * migrating domains. Other operations handle a different set.
 */
package com.syratec.ha.batchprocessing.api;

public class DeleteBatchException extends BatchException {
  private static final long serialVersionUID = 3198294886183408493L;
  public DeleteBatchException(BatchException e) {
    super(e);
  }

  /**
   * This method relies on the wrapped BatchException being the cause. The callback chosen depends
   * on the cause's type, not on this wrapper's type.
   */
  public void handle(DeleteBatchExceptionHandler handler) {
    ((BatchException)getCause()).handle(new BatchExceptionHandlerImpl(handler));
  }

  /**
   * Forwards each overridden callback to the method of the same name on
   * DeleteBatchExceptionHandler. A BatchExceptionHandler method that is not overridden here keeps
   * that interface's definition.
   */
  private static class BatchExceptionHandlerImpl implements BatchExceptionHandler {
    private final DeleteBatchExceptionHandler handler;

    public BatchExceptionHandlerImpl(DeleteBatchExceptionHandler handler) {
      this.handler = handler;
    }

    @Override
    public void handleUnexpectedException(String message, BatchException e) {
      handler.handleUnexpectedException(message, e);
    }

    @Override
    public void handleBatchNotFound(MigrationBatchNotFoundException e) {
      handler.handleBatchNotFound(e);
    }

    @Override
    public void handleCanNotDeleteBatchWithMigratingDomains(CanNotDeleteBatchWithMigratingDomainsException e) {
      handler.handleCanNotDeleteBatchWithMigratingDomains(e);
    }

    @Override
    public void handleCanNotRemoveMigrationBatch(CanNotRemoveMigrationBatchException e) {
      handler.handleCanNotRemoveMigrationBatch(e);
    }

    @Override
    public void handleCanNotFindDataCenterException(CanNotFindDataCenterException e) {
      handler.handleCanNotFindDataCenterException(e);
    }

    @Override
    public void handleProviderCoordinatorIsNotStarted(ProviderCoordinatorIsNotStartedException e) {
      handler.handleProviderCoordinatorIsNotStarted(e);
    }

    @Override
    public void handleCoordinatorProviderIsNotSet(CoordinatorProviderIsNotSetException e) { handler.handleCoordinatorProviderIsNotSet(e); }
  }
}
