/*
 * Batch error carrying the numeric id of a provider that was not found; handle routes it to the
 * handler's handleProviderNotFound callback.
 */
package com.syratec.ha.batchprocessing.api;

public class ProviderNotFoundException extends BatchException {
  private static final long serialVersionUID = 5142597422376980004L;

  private final long prividerId;

  public ProviderNotFoundException(long prividerId) {
    this.prividerId = prividerId;
  }

  long getProviderId() {
    return prividerId;
  }

  @Override
  public void handle(BatchExceptionHandler handler) {
    handler.handleProviderNotFound(this);
  }
}
