/*
 * Wraps a BatchException raised while creating a batch, and is itself a BatchException. Callers
 * can rethrow it anywhere the base type is expected. The handle method unwraps the cause and
 * drives a CreateMmBatchExceptionHandler through a private adapter, so each callback reaches the
 * same-named method on that handler.
 */
package com.syratec.ha.batchprocessing.api;

public class CreateMmBatchException extends BatchException {
  private static final long serialVersionUID = 7685377492450072715L;

  public CreateMmBatchException(BatchException batchException) {
    super(batchException);
  }

  /**
   * This method assumes that getCause is the BatchException passed to the constructor. The adapter
   * is created for each call and holds only the handler.
   */
  public void handle(CreateMmBatchExceptionHandler handler) {
    ((BatchException)getCause()).handle(new BatchExceptionHandlerImpl(handler));
  }

  /**
   * Maps the generic callback set onto CreateMmBatchExceptionHandler one to one. The adapter adds
   * no logic of its own, so a caller changes behaviour by overriding methods on the handler, not
   * here.
   */
  private static class BatchExceptionHandlerImpl implements BatchExceptionHandler {
    private final CreateMmBatchExceptionHandler handler;

    public BatchExceptionHandlerImpl(CreateMmBatchExceptionHandler handler) {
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
