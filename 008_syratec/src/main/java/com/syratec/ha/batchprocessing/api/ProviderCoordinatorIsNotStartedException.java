/*
 * Batch error naming a provider whose coordinator has not started. handle calls the handler
 * callback for this type, which can read the provider name through getProviderName.
 */
package com.syratec.ha.batchprocessing.api;

public class ProviderCoordinatorIsNotStartedException extends BatchException {
  private static final long serialVersionUID = -6542071248730576081L;

  private final String providerName;

  public ProviderCoordinatorIsNotStartedException(String providerName) {
    this.providerName = providerName;
  }

  public String getProviderName() {
    return providerName;
  }

  @Override
  public void handle(BatchExceptionHandler handler) {
    handler.handleProviderCoordinatorIsNotStarted(this);
  }
}
