/*
 * Wraps a BatchException raised while updating a batch and is itself a BatchException. handle
 * takes out the cause and lets it call into the nested adapter. The adapter passes each callback
 * it overrides on to an UpdateBatchExceptionHandler, and unless that handler overrides them, those
 * defaults end in a RuntimeException.
 */
package com.syratec.ha.batchprocessing.api;

public class UpdateBatchException extends BatchException {
  private static final long serialVersionUID = -4072388447123450917L;

  public UpdateBatchException(BatchException batchException) {
    super(batchException);
  }

  /**
   * The cast relies on the constructor having stored a BatchException as the cause. The cause then
   * calls the adapter method that matches its own type.
   */
  public void handle(UpdateBatchExceptionHandler handler) {
    ((BatchException)getCause()).handle(new BatchExceptionHandlerImpl(handler));
  }

  /**
   * Forwards the six callbacks of the update handler.
   */
  private static class BatchExceptionHandlerImpl implements BatchExceptionHandler {

    private final UpdateBatchExceptionHandler handler;

    public BatchExceptionHandlerImpl(UpdateBatchExceptionHandler handler) {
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

    /**
     * Unlike the pause and removal adapters, this one also forwards duplicate batch names.
     */
    @Override
    public void handleBatchNameAlreadyUsed(BatchNameAlreadyUsedException e) {
      handler.handleBatchNameAlreadyUsed(e);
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
