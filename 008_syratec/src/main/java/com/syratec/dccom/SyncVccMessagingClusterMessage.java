/*
 * Config update message that carries a provider id next to the source passed to the parent. The id
 * is fixed at construction and is shown by toString.
 */
package com.syratec.dccom;

import com.syratec.inf.ConfigUpdateMessage;

public class SyncVccMessagingClusterMessage extends ConfigUpdateMessage {
  private final Long providerId;

  public SyncVccMessagingClusterMessage(Long providerId, Object source) {
    super(source);
    this.providerId = providerId;
  }

  public Long getProviderId() {
    return providerId;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[providerId=" + providerId + ", source=" + getSource() + "]";
  }
}
