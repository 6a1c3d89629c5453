/*
 * Serializable record of one domain's host id, call count and agent count; Lombok generates
 * accessors, equals and hashCode over all four fields.
 */
package com.syratec.inf.domain.api;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Domain Resource
 */
@Data
@AllArgsConstructor
public class DomainResourceInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  Long domainId;
  long hostId;
  int callsCount;
  int agentCount;

}
