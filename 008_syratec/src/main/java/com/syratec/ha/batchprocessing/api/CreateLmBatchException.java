/*
 * Wraps a BatchException raised while creating a batch in a checked Exception, and lets a caller
 * react to it through a CreateLmBatchExceptionHandler. The handle method gives the wrapped cause a
 * private adapter. Each BatchExceptionHandler callback that the cause makes is then forwarded to
 * the method of the same name on the caller's handler.
 */
package com.syratec.ha.batchprocessing.api;

public class CreateLmBatchException extends Exception {
  private static final long serialVersionUID = -3637566786947647902L;

  public CreateLmBatchException(BatchException e) {
    super(e);
  }

  /**
   * The cast holds because the only constructor passes its BatchException to Exception as the
   * cause. A null argument leaves no cause, and this call then throws NullPointerException.
   */
  public void handle(CreateLmBatchExceptionHandler handler) {
    ((BatchException) getCause()).handle(new BatchExceptionHandlerImpl(handler));
  }

  private static class BatchExceptionHandlerImpl implements BatchExceptionHandler {
    private final CreateLmBatchExceptionHandler handler;

    public BatchExceptionHandlerImpl(CreateLmBatchExceptionHandler handler) {
      this.handler = handler;
    }

    @Override
    public void handleUnexpectedException(String message, BatchException e) {
      handler.handleUnexpectedException(message, e);
    }

    @Override
    public void handleCanNotFindDataCenterException(CanNotFindDataCenterException e) {
      handler.handleCanNotFindDataCenterException(e);
    }

    @Override
    public void handleCanNotCreateBatch(CanNotCreateMigrationBatchException e) {
      handler.handleCanNotCreateBatch(e);
    }

    @Override
    public void handleBatchNameAlreadyUsed(BatchNameAlreadyUsedException e) {
      handler.handleBatchNameAlreadyUsed(e);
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
