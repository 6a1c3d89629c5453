/*
 * Keeps a rolling window of per-minute buckets, each a StatValue count and sum, and reports the
 * event count and average over the whole window. Buckets form a ring indexed by absolute minute
 * number modulo the window length. add, getAvg and getCount each call clearSkippedIntervals first,
 * so buckets for minutes that passed without events are zeroed before use. The copy constructor
 * duplicates every bucket and keeps the same ring position and update time.
 */
package com.syratec.cc.acd.impl.stat;

import com.syratec.time.SystemTime;

import java.util.Date;

public class IntervalStat {
    private static final int INTERVAL_LENGTH = 60000;

    StatValue[] values = null;
    /**
     * Absolute minute number (epoch millis divided by 60000) of the newest bucket; that bucket's
     * slot is last % length.
     */
    int last;
    int length;
    private long lastUpdateMoment;

    public IntervalStat(int statIntervalMin) {
        this.length = statIntervalMin;
        values = new StatValue[length];
        for (int i = 0; i < length; i++)
            values[i] = new StatValue();
        last = getCurInterval();
        lastUpdateMoment=SystemTime.asMillis();
    }

    public IntervalStat(IntervalStat ts) {
        this.length = ts.length;
        this.last = ts.last;
        this.values = new StatValue[ts.length];
        for (int i = 0; i < ts.length; i++) {
            values[i] = new StatValue(ts.values[i]);
        }
        this.lastUpdateMoment = ts.lastUpdateMoment;
    }

    private int getCurInterval() {
        return (int)(SystemTime.asMillis()/INTERVAL_LENGTH);
    }

    public void add(int val) {
        clearSkippedIntervals();
        values[last%length].add(val);
        lastUpdateMoment=SystemTime.asMillis();
    }

    public double getAvg(){

        clearSkippedIntervals();

        int totalCount=0, totalValue=0;
        for(int i=0; i<length; i++){
            totalCount+=values[i].getCount();
            totalValue+=values[i].getValue();
        }
        // Returns 0 for an empty window, otherwise the total sum over the total count; for
        // example, counts 2 and 3 with sums 10 and 20 give 30 / 5 = 6.0.
        return totalCount>0?(double)totalValue/totalCount:0;
    }

    /**
     * Zeroes each slot from last+1 through the current minute, then advances last; for example,
     * with length 5, last 100 and the current minute 103, it resets slots 1, 2 and 3 and sets last
     * to 103.
     */
    public void clearSkippedIntervals(){
        int curInterval = getCurInterval();
        if (curInterval>last) {
            for (int i = last+1; i <= curInterval; i++) {
                values[i%length].reset();
            }
            last = curInterval;
        }
    }

    public int getCount(){

        clearSkippedIntervals();

        int count=0;
        for(int i=0; i<length; i++){
            count+=values[i].getCount();
        }
        return count;
    }

    /**
     * Clears every bucket and stamps the update time but leaves last unchanged.
     */
    public void reset(){
        for(int i=0; i<length; i++){
            values[i].reset();
        }
        lastUpdateMoment=SystemTime.asMillis();
    }

    public long getLastUpdateMoment(){
        return lastUpdateMoment;
    }

    public int getIntervalsCount(){
        return length;
    }

    @Override
    public String toString() {
        return String.format(
                "[interval: %d sec, count: %d][events: %d, avg: %.3f, last_update: %tc]",
                INTERVAL_LENGTH, length, getCount(), getAvg(), new Date(getLastUpdateMoment()));
    }
}
