/*
 * Immutable holder for six limits; Lombok generates getters, equals, hashCode and a builder whose
 * toBuilder copies an instance with chosen fields changed.
 */
package com.syratec.cc.campaign.lf.impl;

import lombok.Builder;
import lombok.Data;

import java.time.Duration;

@Data
@Builder(toBuilder = true)
public class LFLimits {
    private final int awaitQueueCapacity;
    private final Duration awaitExecutionTime;
    private final int executors;
    private final Duration executionTime;
    private final Duration keepResultsTime;
    private final int keepResultsCapacity;
}
