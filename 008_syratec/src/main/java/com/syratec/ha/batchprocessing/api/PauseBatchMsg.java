/*
 * Immutable serializable message pairing a batch id with a paused flag; Lombok generates the
 * constructor and getters.
 */
package com.syratec.ha.batchprocessing.api;

import java.io.Serializable;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class PauseBatchMsg implements Serializable{
  private static final long serialVersionUID = 1L;
  private final long batchId;
  private final boolean paused;
}
