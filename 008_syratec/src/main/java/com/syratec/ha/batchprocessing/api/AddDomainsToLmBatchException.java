/*
 * Wraps a BatchException raised while adding domains to an LM batch so that a caller can react
 * through the narrower AddDomainsToLmBatchExceptionHandler. handle gives the wrapped cause an
 * adapter. The cause's own handle picks the BatchExceptionHandler method for its concrete type,
 * and the adapter forwards that call to the caller's handler, whose defaults build the LM-specific
 * messages.
 */
package com.syratec.ha.batchprocessing.api;

public class AddDomainsToLmBatchException extends Exception {

	private static final long serialVersionUID = -7694106828515890817L;

	public AddDomainsToLmBatchException(BatchException batchException) {
		super(batchException);
	}

	/**
	 * The cast holds because the constructor sets the cause. If null is passed in, there is no
	 * cause and this throws NullPointerException.
	 */
	public void handle(AddDomainsToLmBatchExceptionHandler handler) {
		((BatchException) getCause()).handle(new BatchExceptionHandlerImpl(handler));
	}

	/**
	 * Cause types with no forwarding method here run the BatchExceptionHandler default instead,
	 * which still reaches the caller through the forwarded handleUnexpectedException with the
	 * general message.
	 */
	private static class BatchExceptionHandlerImpl implements BatchExceptionHandler {
		private final AddDomainsToLmBatchExceptionHandler handler;

		public BatchExceptionHandlerImpl(AddDomainsToLmBatchExceptionHandler handler) {
			this.handler = handler;
		}

		@Override
		public void handleUnexpectedException(String message, BatchException e) {
			handler.handleUnexpectedException(message, e);
		}

		@Override
		public void handleBatchExpiredToAddException(BatchExpiredToAddException e) {
			handler.handleBatchExpiredToAddException(e);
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
