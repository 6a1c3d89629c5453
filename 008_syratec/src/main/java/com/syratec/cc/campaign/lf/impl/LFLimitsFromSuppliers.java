/*
 * Builds a new LFLimits on every get by having each property object read its value from its own
 * list of string-to-string source functions. The six pairs are set through the builder's
 * two-argument methods, which bundle property and sources into a Pair. Nothing is cached here, so
 * each call repeats all six reads.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.util.Pair;
import lombok.Builder;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

@Builder
public class LFLimitsFromSuppliers implements Supplier<LFLimits> {
    /**
     * A limit that was never set on the builder stays null, and get then throws
     * NullPointerException when it reads first from that pair.
     */
    private final Pair<IntegerProperty, List<? extends Function<String, String>>> awaitQueueCapacity;
    private final Pair<DurationProperty, List<? extends Function<String, String>>> awaitExecutionTime;
    private final Pair<IntegerProperty, List<? extends Function<String, String>>> executors;
    private final Pair<DurationProperty, List<? extends Function<String, String>>> executionTime;
    private final Pair<DurationProperty, List<? extends Function<String, String>>> keepResultsTime;
    private final Pair<IntegerProperty, List<? extends Function<String, String>>> keepResultsCapacity;

    @Override
    public LFLimits get() {
        // Reads run in the order written, with keepResultsCapacity before keepResultsTime. If any
        // read throws, no LFLimits is built and the exception reaches the caller.
        return LFLimits.builder()
                .awaitQueueCapacity(awaitQueueCapacity.first.readValue(awaitQueueCapacity.second))
                .awaitExecutionTime(awaitExecutionTime.first.readValue(awaitExecutionTime.second))
                .executors(executors.first.readValue(executors.second))
                .executionTime(executionTime.first.readValue(executionTime.second))
                .keepResultsCapacity(keepResultsCapacity.first.readValue(keepResultsCapacity.second))
                .keepResultsTime(keepResultsTime.first.readValue(keepResultsTime.second))
                .build();
    }

    // Each limit is given as a property and the sources it is read from
    public static class LFLimitsFromSuppliersBuilder {
        /**
         * Each of these methods stores its property and source list as one Pair and returns the
         * builder so calls can be chained.
         */
        public LFLimitsFromSuppliersBuilder awaitQueueCapacity(IntegerProperty prop,
                List<? extends Function<String, String>> source) {
            awaitQueueCapacity = new Pair<>(prop, source);
            return this;
        }

        public LFLimitsFromSuppliersBuilder awaitExecutionTime(DurationProperty prop,
                List<? extends Function<String, String>> source) {
            awaitExecutionTime = new Pair<>(prop, source);
            return this;
        }

        public LFLimitsFromSuppliersBuilder executors(IntegerProperty prop,
                List<? extends Function<String, String>> source) {
            executors = new Pair<>(prop, source);
            return this;
        }

        public LFLimitsFromSuppliersBuilder executionTime(DurationProperty prop,
                List<? extends Function<String, String>> source) {
            executionTime = new Pair<>(prop, source);
            return this;
        }

        public LFLimitsFromSuppliersBuilder keepResultsCapacity(IntegerProperty prop,
                List<? extends Function<String, String>> source) {
            keepResultsCapacity = new Pair<>(prop, source);
            return this;
        }

        public LFLimitsFromSuppliersBuilder keepResultsTime(DurationProperty prop,
                List<? extends Function<String, String>> source) {
            keepResultsTime = new Pair<>(prop, source);
            return this;
        }
    }
}
