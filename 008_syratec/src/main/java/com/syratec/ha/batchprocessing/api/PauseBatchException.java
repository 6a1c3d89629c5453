/*
 * Wraps a BatchException raised while pausing a batch so callers can react through a
 * PauseBatchExceptionHandler. handle takes out the stored cause and lets it call the method for
 * its own type on a nested adapter. The adapter passes each callback it overrides on to the pause
 * handler.
 */
package com.syratec.ha.batchprocessing.api;

public class PauseBatchException extends Exception {
  private static final long serialVersionUID = 1L;

  public PauseBatchException(BatchException batchException) {
    super(batchException);
  }

  /**
   * The cast holds because the only constructor stores a BatchException as the cause. The cause
   * then calls the adapter method that matches its own type.
   */
  public void handle(PauseBatchExceptionHandler handler) {
    ((BatchException)getCause()).handle(new BatchExceptionHandlerImpl(handler));
  }

  private static class BatchExceptionHandlerImpl implements BatchExceptionHandler {

    private final PauseBatchExceptionHandler handler;

    public BatchExceptionHandlerImpl(PauseBatchExceptionHandler handler) {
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
