/*
 * Handles provider-change failures. Only a missing provider gets its own default message, and it
 * is built from the provider id.
 */
package com.syratec.ha.batchprocessing.api;

public interface ChangeCoordinatorProviderExceptionHandler {

	void handleUnexpectedException(String message, BatchException e);

	default void handleProviderNotFound(ProviderNotFoundException e) {
		handleUnexpectedException("Provider with id " + e.getProviderId() + " is not found", e);
	}
}
