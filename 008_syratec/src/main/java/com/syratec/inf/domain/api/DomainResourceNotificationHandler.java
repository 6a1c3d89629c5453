/*
 * Callback that receives one DomainResourceInfo record per call from DomainResourceMsg.handle.
 */
package com.syratec.inf.domain.api;

public interface DomainResourceNotificationHandler {

  public void handle(DomainResourceInfo domainRec);
  
}
