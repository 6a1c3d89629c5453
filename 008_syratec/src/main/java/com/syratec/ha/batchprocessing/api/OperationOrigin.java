/*
 * Immutable serializable value pairing an originator id with its Application. Lombok's @Value
 * supplies getters, equals, hashCode and toString, and @NonFinal leaves the class open to
 * subclassing.
 */
package com.syratec.ha.batchprocessing.api;

import com.syratec.logging.Application;

import java.io.Serializable;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class OperationOrigin implements Serializable {
  private final Long originatorId;
  private final Application application;

  public OperationOrigin(Long originatorId, Application application) {
    this.originatorId = originatorId;
    this.application = application;
  }
}
