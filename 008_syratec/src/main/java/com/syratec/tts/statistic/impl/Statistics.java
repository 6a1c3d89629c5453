package com.syratec.tts.statistic.impl;

/**
 * Low-level data holder to group statistics items<br/>
 * Statistics are reported in order of registration<br/>
 *
 */
public interface Statistics {

    /**Incremental statistic value - incremental (like speech SESSION)*/
    void addIncrementalToStatistics(String key);

    /**Incremental statistic value helper - incremental history*/
    void addIncrementalWithPeriodToStatistics(String key, long period, boolean isToStringPrintSum);

    /**Set Period of incremental statistic value helper - incremental history*/
    void setPeriod(String key, long newPeriod);

    /**Maximum and Median statistic value - incremental (like speech SPEECH_RECOGNIZE)*/
    void addMaxAndMedianToStatistics(String key);

    /**
     * These update methods assume the key was registered with the matching add method.
     */
    void increment(String key);

    void decrement(String key);

    void incrementWithPeriod(String key);

    void decrementWithPeriod(String key);

    void addValueToMaxAndMedian(String key, long value);

    /**
     * Builds a string of all registered statistics.
     * @return string representation of statistics
     */
    String getReport();

    /**
     * Removes every registered statistic, so all of them must be added again before use.
     */
    void clear();
}
