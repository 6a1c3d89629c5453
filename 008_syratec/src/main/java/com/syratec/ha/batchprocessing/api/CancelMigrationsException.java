/*
 * Wraps a BatchException from cancelling migrations and lets a CancelMigrationsExceptionHandler
 * consume it. handle hands the cause an adapter, and the cause calls the callback for its own
 * type. The adapter forwards the cases it overrides to the caller's handler.
 * BatchExpiredToAddException is not forwarded, so it keeps the general default message.
 */
package com.syratec.ha.batchprocessing.api;

public class CancelMigrationsException extends BatchException {

	private static final long serialVersionUID = -8109600185717214992L;

	public CancelMigrationsException(BatchException e) {
		super(e);
	}

	/**
	 * Works only through the cause set by the constructor. If null was passed in, this throws
	 * NullPointerException.
	 */
	public void handle(CancelMigrationsExceptionHandler handler) {
		((BatchException) getCause()).handle(new BatchExceptionHandlerImpl(handler));
	}

	/**
	 * Any callback not overridden here produces its BatchExceptionHandler default text, which then
	 * reaches the caller's handleUnexpectedException.
	 */
	private static class BatchExceptionHandlerImpl implements BatchExceptionHandler {
		private final CancelMigrationsExceptionHandler handler;

		public BatchExceptionHandlerImpl(CancelMigrationsExceptionHandler handler) {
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
