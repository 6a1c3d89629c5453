/*
 * Immutable serializable snapshot of one host's slot limit, taken slots and waiting tasks.
 */
package com.syratec.ha.batchprocessing.queue.statistics;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
public class HostStatistic implements Serializable {
    long hostId;
    long limit;
    long takenSlots;
    Task[] awaitingTasks;
}
