/*
 * Wraps a BatchException from adding domains to an MGR batch, to be consumed through
 * AddDomainsToMgrBatchExceptionHandler. handle passes an adapter to the wrapped cause, which
 * dispatches on its own concrete type. The adapter relays each matching call to the caller's
 * handler, so the MGR-specific default messages replace the general ones.
 */
package com.syratec.ha.batchprocessing.api;

public class AddDomainsToMgrBatchException extends Exception {
	private static final long serialVersionUID = 1L;

	public AddDomainsToMgrBatchException(BatchException e) {
		super(e);
	}

	/**
	 * Casts the cause set in the constructor. A null cause makes this throw NullPointerException.
	 */
	public void handle(AddDomainsToMgrBatchExceptionHandler handler) {
		((BatchException) getCause()).handle(new BatchExceptionHandlerImpl(handler));
	}

	/**
	 * Adapts the MGR handler to BatchExceptionHandler. Failure kinds it does not override keep the
	 * general default messages, which arrive at the caller's handleUnexpectedException.
	 */
	private static class BatchExceptionHandlerImpl implements BatchExceptionHandler {
		private final AddDomainsToMgrBatchExceptionHandler handler;

		public BatchExceptionHandlerImpl(AddDomainsToMgrBatchExceptionHandler handler) {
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
		public void handleBatchExpiredToAddException(BatchExpiredToAddException e) {
			handler.handleBatchExpiredToAddException(e);
		}

		@Override
		public void handleCanNotFindDataCenterException(CanNotFindDataCenterException e) {
			handler.handleCanNotFindDataCenterException(e);
		}

		@Override
		public void handleIncorrectBatchType(IncorrectBatchTypeException e) {
			handler.handleIncorrectBatchType(e);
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
