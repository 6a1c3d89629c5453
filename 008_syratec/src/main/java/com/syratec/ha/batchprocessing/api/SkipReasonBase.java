/*
 * Plain mutable holder implementing SkipReason's accessors. Both fields start null, which the
 * defaults treat as no reason recorded yet.
 */
package com.syratec.ha.batchprocessing.api;

public class SkipReasonBase implements SkipReason {

  /**
   * Stays null until the first handle call sets it; later calls leave it unchanged.
   */
  private Integer skipReasonId = null;
  private String skipReasonMessage = null;

  @Override
  public Integer getSkipReasonId() {
    return skipReasonId;
  }

  @Override
  public void setSkipReasonId(Integer skipReasonId) {
    this.skipReasonId = skipReasonId;
  }

  @Override
  public String getSkipReasonMessage() {
    return this.skipReasonMessage;
  }

  @Override
  public void setSkipReasonMessage(String skipReasonMessage) {
    this.skipReasonMessage = skipReasonMessage;
  }
}
