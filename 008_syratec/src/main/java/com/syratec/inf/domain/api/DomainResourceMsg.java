/*
 * Serializable message carrying a set of DomainResourceInfo records; handle passes each record to
 * the handler, one call per record, in the set's iteration order.
 */
package com.syratec.inf.domain.api;

import java.io.Serializable;
import java.util.Set;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class DomainResourceMsg implements Serializable {

  private static final long serialVersionUID = 1L;

  Set<DomainResourceInfo> data;

  public void handle(DomainResourceNotificationHandler handler){
    data.forEach(d -> handler.handle(d));
  }
  @Override
  public String toString() {
    return "DomainResourceInfo:" + data.toString();
  }
}
