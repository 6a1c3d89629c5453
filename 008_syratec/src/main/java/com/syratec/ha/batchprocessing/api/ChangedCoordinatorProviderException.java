/*
 * Wraps a BatchException from changing a coordinator provider. handle lets the cause dispatch on
 * its type through an adapter, which forwards the result to a
 * ChangeCoordinatorProviderExceptionHandler.
 */
package com.syratec.ha.batchprocessing.api;

public class ChangedCoordinatorProviderException extends Exception {

	private static final long serialVersionUID = -6729091905814740902L;

	public ChangedCoordinatorProviderException(BatchException batchException) {
		super(batchException);
	}

	public void handle(ChangeCoordinatorProviderExceptionHandler handler) {
		((BatchException) getCause()).handle(new BatchExceptionHandlerImpl(handler));
	}

	/**
	 * Overrides only the unexpected and provider-not-found callbacks. Every other cause type
	 * reaches the caller through handleUnexpectedException, carrying the general default message.
	 */
	private static class BatchExceptionHandlerImpl implements BatchExceptionHandler {
		private final ChangeCoordinatorProviderExceptionHandler handler;

		public BatchExceptionHandlerImpl(ChangeCoordinatorProviderExceptionHandler handler) {
			this.handler = handler;
		}

		@Override
		public void handleUnexpectedException(String message, BatchException e) {
			handler.handleUnexpectedException(message, e);
		}

		@Override
		public void handleProviderNotFound(ProviderNotFoundException e) {
			handler.handleProviderNotFound(e);
		}
	}
}
