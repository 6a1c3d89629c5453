/*
 * Wraps a BatchException raised while removing migrations and is itself a BatchException. handle
 * takes out the stored cause and lets it call into a nested adapter. The adapter passes each
 * callback it overrides on to a RemoveMigrationsExceptionHandler, whose defaults format the
 * messages.
 */
package com.syratec.ha.batchprocessing.api;

public class RemoveMigrationsException extends BatchException {
  private static final long serialVersionUID = -6809591591575959709L;

  public RemoveMigrationsException(BatchException e) {
    super(e);
  }

  /**
   * This overload takes the removal handler rather than a BatchExceptionHandler. The cast is valid
   * because the constructor sets a BatchException as the cause.
   */
  public void handle(RemoveMigrationsExceptionHandler handler) {
    ((BatchException)getCause()).handle(new BatchExceptionHandlerImpl(handler));
  }

  private static class BatchExceptionHandlerImpl implements BatchExceptionHandler {

    private final RemoveMigrationsExceptionHandler handler;

    public BatchExceptionHandlerImpl(RemoveMigrationsExceptionHandler handler) {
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
