/*
 * Immutable serializable snapshot of overall slot counts, with per-host statistics and the tasks
 * currently executing.
 */
package com.syratec.ha.batchprocessing.queue.statistics;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
public class Statistic implements Serializable {
    long limit;
    long takenSlots;
    long hostLimit;
    long available;
    HostStatistic[] hostStatistics;
    ExecutingTask[] executingTasks;
}
