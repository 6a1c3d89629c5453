package com.syratec.cc.workflow;

/**
 * Helper class to check if events are coming too often
 *
 * The methodology is like this:
 * an event coming inside 'normalPeriod' after the previous one is counted as frequent,
 * an event coming outside 'normalPeriod' resets the counter;
 * once the counter reaches frequentEventsMaximum the events are reported as flood
 *
 */
public class FloodChecker {
    private long frequentEventCounter = 0;
    private final long frequentEventsMaximum;
    private long lastEventTime = 0L;
    private final long normalPeriod;

    /**
     * Initializes new instance of FloodChecker
     * @param frequentEventsMaximum - how many frequent events in a row are reported as flood
     * @param normalPeriod - period in milliseconds; events closer than this are counted as frequent
     */
    public FloodChecker(long frequentEventsMaximum, long normalPeriod){
        this.frequentEventsMaximum = frequentEventsMaximum;
        this.normalPeriod = normalPeriod;
    }

    /**
     * Simple initialization using default parameters: frequentEventsMaximum=3 and normalPeriod = 60sec
     */
    public FloodChecker(){
        this(3, 60*1000);
    }

    /**
     * Processes new event and returns if event is "flood"
     * @return true if events are coming too often
     */
    public synchronized boolean isFlood(){
        long currentTime = System.currentTimeMillis();

        // initialize first event time
        if (lastEventTime == 0) {
            lastEventTime = currentTime;
            return false;
        }

        // With the defaults, events at 0s, 10s, 20s and 30s give counter values of 1, 2 and 3, so
        // the fourth event is flood.
        if (currentTime - lastEventTime < normalPeriod) {
            frequentEventCounter++;
        } else {
            frequentEventCounter = 0;
        }
        // The time is updated on every call, so the gap is always measured from the previous
        // event, not from the start of a burst.
        lastEventTime = currentTime;

        if (frequentEventCounter >= frequentEventsMaximum) {
            return true;
        }

        return false;
   }

    /**
     * Allows user to force reset the state of the instance
     */
    public synchronized void reset(){
        frequentEventCounter = 0;
    }
}
