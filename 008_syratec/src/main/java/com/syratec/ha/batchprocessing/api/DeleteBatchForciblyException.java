/*
 * Wraps a BatchException raised while force-deleting a batch, and is itself a BatchException. The
 * handle method hands the cause an adapter that forwards six callbacks to a
 * DeleteBatchForciblyExceptionHandler. Unlike the plain delete wrapper, this adapter has no
 * callback for batches with migrating domains.
 */
package com.syratec.ha.batchprocessing.api;

public class DeleteBatchForciblyException extends BatchException {
  private static final long serialVersionUID = -6966481235725867369L;

  public DeleteBatchForciblyException(BatchException e) {
    super(e);
  }

  /**
   * This method works on the cause that the constructor passed to super, so that cause must be a
   * BatchException.
   */
  public void handle(DeleteBatchForciblyExceptionHandler handler) {
    ((BatchException)getCause()).handle(new BatchExceptionHandlerImpl(handler));
  }

  /**
   * Each override is a direct one-line forward. Any BatchExceptionHandler method not listed here
   * uses that interface's own definition.
   */
  private static class BatchExceptionHandlerImpl implements BatchExceptionHandler {
    private final DeleteBatchForciblyExceptionHandler handler;

    public BatchExceptionHandlerImpl(DeleteBatchForciblyExceptionHandler handler) {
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
    public void handleCoordinatorProviderIsNotSet(CoordinatorProviderIsNotSetException e) {
      handler.handleCoordinatorProviderIsNotSet(e);
    }
  }
}
