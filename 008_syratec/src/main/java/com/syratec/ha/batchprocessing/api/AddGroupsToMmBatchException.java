/*
 * Wraps a BatchException from adding migration groups to an MM batch. It extends BatchException
 * rather than Exception, so it can be passed wherever a BatchException is expected. The handle
 * overload taking AddGroupsToMmBatchExceptionHandler routes the wrapped cause through an adapter,
 * and the cause's type chooses the callback that reaches the caller's handler.
 */
package com.syratec.ha.batchprocessing.api;

public class AddGroupsToMmBatchException extends BatchException {

	private static final long serialVersionUID = -4131728954553318611L;

	public AddGroupsToMmBatchException(BatchException batchException) {
		super(batchException);
	}

	/**
	 * Dispatches on the wrapped cause, not on this wrapper. A null cause leads to
	 * NullPointerException.
	 */
	public void handle(AddGroupsToMmBatchExceptionHandler handler) {
		((BatchException) getCause()).handle(new BatchExceptionHandlerImpl(handler));
	}

	/**
	 * Relays the failure kinds it overrides to the MM handler's defaults. Any other kind produces
	 * the general BatchExceptionHandler message, which is sent on through
	 * handleUnexpectedException.
	 */
	private static class BatchExceptionHandlerImpl implements BatchExceptionHandler {
		private final AddGroupsToMmBatchExceptionHandler handler;

		public BatchExceptionHandlerImpl(AddGroupsToMmBatchExceptionHandler handler) {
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
