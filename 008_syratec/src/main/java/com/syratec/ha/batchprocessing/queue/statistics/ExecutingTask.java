/*
 * Immutable serializable value pairing a task key with the id of its host.
 */
package com.syratec.ha.batchprocessing.queue.statistics;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
public class ExecutingTask implements Serializable {
    String key;
    long hostId;
}
