/*
 * Batch error recording a provider name and the data center it does not belong to, both fixed at
 * construction. handle routes it to handleProviderNotFromDataCenter, so the handler can read both
 * names through the getters.
 */
package com.syratec.ha.batchprocessing.api;

public class ProviderNotFromDataCenterException extends BatchException {
  private static final long serialVersionUID = 8365968440243667315L;

  public ProviderNotFromDataCenterException(String providerName, String dataCenterName) {
    this.providerName = providerName;
    this.dataCenterName = dataCenterName;
  }

  public String getProviderName() {
    return providerName;
  }


  private final String providerName;
  private final String dataCenterName;

  public String getDataCenterName() {
    return dataCenterName;
  }

  @Override
  public void handle(BatchExceptionHandler handler) {
    handler.handleProviderNotFromDataCenter(this);
  }
}
