/*
 * Keeps one process-wide set of named statistics of three kinds (counters, counters over a period,
 * and max/median values), each stored in its own map. Registering a key adds a StatisticItem to a
 * FIFO queue, and getReport walks that queue so lines come out in registration order. A single
 * ReentrantLock guards all maps and the queue. A key must be registered before it is updated,
 * because the update methods look it up without a null check. clear drops every registration, so
 * keys have to be registered again.
 */
package com.syratec.tts.statistic.impl;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implement the Statistics interface<br/>
 *
 */
public enum StatisticsImpl implements Statistics {
    /**
     * As an enum constant, INSTANCE is the only instance.
     */
    INSTANCE;

    private final Map<String, Incremental> statisticValues = new HashMap<>();
    private final Map<String, IncrementalWithPeriod> historyValues = new HashMap<>();
    private final Map<String, MaxAndMedian> maxValues = new HashMap<>();

    //Keeps the registration order for the report
    private final Queue<StatisticItem> keys = new LinkedList<>();
    private final Lock lock = new ReentrantLock();

    /**
     * Holds a key and the map it lives in, and looks the value up again at report time, so an
     * object replaced by setPeriod is still reported.
     */
    private static class StatisticItem {
        private final String name;
        private final Map<String, ? extends  Object> holder;

        public StatisticItem(String name, Map<String, ? extends  Object> holder) {
            this.name = name;
            this.holder = holder;
        }

        public String getItem(){
            return holder.get(name).toString();
        }
    }

    @Override
    public void addIncrementalToStatistics(String key) {
        lock.lock();
        try {
            // Registering a key that already exists does nothing. The same key registered under
            // two kinds gets two report lines, because each kind checks only its own map.
            if (statisticValues.containsKey(key)) {
                return;
            }

            statisticValues.put(key, new Incremental(key));
            keys.add(new StatisticItem(key, statisticValues));

        } finally {
            lock.unlock();
        }
    }

    @Override
    public void addIncrementalWithPeriodToStatistics(String key, long period, boolean isToStringPrintSum) {
        lock.lock();
        try {
            if (historyValues.containsKey(key)) {
                return;
            }

            historyValues.put(key, new IncrementalWithPeriod(key, 0L, period, isToStringPrintSum));
            keys.add(new StatisticItem(key, historyValues));

        } finally {
            lock.unlock();
        }
    }

    @Override
    public void addMaxAndMedianToStatistics(String key) {
        lock.lock();
        try {
            if (maxValues.containsKey(key)) {
                return;
            }

            maxValues.put(key, new MaxAndMedian(key));
            keys.add(new StatisticItem(key, maxValues));

        } finally {
            lock.unlock();
        }
    }

    @Override
    public void increment(String key) {
        lock.lock();
        try {
            // An unregistered key makes get return null, and the call then throws
            // NullPointerException.
            statisticValues.get(key).increment();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void decrement(String key) {
        lock.lock();
        try {
            statisticValues.get(key).decrement();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void incrementWithPeriod(String key) {
        lock.lock();
        try {
            historyValues.get(key).increment();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void decrementWithPeriod(String key) {
        lock.lock();
        try {
            historyValues.get(key).decrement();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void addValueToMaxAndMedian(String key, long value) {
        lock.lock();
        try {
            maxValues.get(key).addValue(value);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public String getReport() {
        StringBuilder sb = new StringBuilder();
        lock.lock();
        try {
            // Each item's toString is followed by a newline, in the order the items were
            // registered.
            for (StatisticItem i : keys) {
                sb.append(i.getItem());
                sb.append("\n");
            }
        } finally {
            lock.unlock();
        }
        return sb.toString();
    }

    @Override
    public void clear() {
        lock.lock();
        try {
            statisticValues.clear();
            historyValues.clear();
            maxValues.clear();
            keys.clear();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setPeriod(String key, long newPeriod) {
        lock.lock();
        try {
            if (historyValues.containsKey(key)) {
                // Builds a new object that keeps the running total and the print flag but uses the
                // new period. An unknown key is ignored.
                IncrementalWithPeriod oldValue = historyValues.remove(key);
                historyValues.put(key, new IncrementalWithPeriod(
                        key, oldValue.getTotalValue(), newPeriod, oldValue.isToStringPrintSum()));
            }
        } finally {
            lock.unlock();
        }
    }
}
