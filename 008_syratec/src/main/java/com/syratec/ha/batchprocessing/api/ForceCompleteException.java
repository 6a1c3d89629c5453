/*
 * Wraps a BatchException raised while force-completing a batch, and is itself a BatchException.
 * The handle method unwraps the cause and lets it call a private adapter. The adapter forwards
 * each callback to a ForceCompleteExceptionHandler, including a callback for a batch of the wrong
 * type, which the other wrappers lack.
 */
package com.syratec.ha.batchprocessing.api;

public class ForceCompleteException extends BatchException {
  private static final long serialVersionUID = -3921881241996592468L;

  public ForceCompleteException(BatchException e) {
    super(e);
  }

  /**
   * This method expects the constructor's BatchException to be available as the cause. The
   * callback that fires is decided by that cause.
   */
  public void handle(ForceCompleteExceptionHandler handler) {
    ((BatchException)getCause()).handle(new BatchExceptionHandlerImpl(handler));
  }

  /**
   * Forwards six callbacks to the same-named handler methods. Callbacks of BatchExceptionHandler
   * that are not overridden here keep that interface's behaviour.
   */
  private static class BatchExceptionHandlerImpl implements BatchExceptionHandler {
    private final ForceCompleteExceptionHandler handler;

    public BatchExceptionHandlerImpl(ForceCompleteExceptionHandler handler) {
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
    public void handleIncorrectBatchType(IncorrectBatchTypeException e) {
      handler.handleIncorrectBatchType(e);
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
