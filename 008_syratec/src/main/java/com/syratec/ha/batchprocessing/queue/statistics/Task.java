package com.syratec.ha.batchprocessing.queue.statistics;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Immutable value of a task waiting in a host queue: its key, its priority and its place in the
 * order of creation; serializable so it can travel inside HostStatistic.
 */
@Value
@AllArgsConstructor
public class Task implements Serializable {
    String key;
    int priority;
    /**
     * Place in the order of creation.
     */
    long fair;
}
