/*
 * Sums call counts reported at given times over the last timeIntervalMs, and feeds each count into
 * a SlidingWindow whose clock is the time given to the latest add or average call.
 * getTotalCallsCount expires old entries lazily before it returns the running total.
 */
package com.syratec.cc.campaign.pa;

import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.util.Pair;
import com.syratec.cc.campaign.statsutils.SlidingWindow;

import java.util.LinkedList;

final class CallsCountSummator {

   private final SlidingWindow longTermStats;
   private static final long LONG_STATS_SIZE = 20;
   private int                totalCallsCount = 0;
   private final long         timeIntervalMs;
   private long currentTime = 0;

   private LinkedList<Pair<Long, Integer>> list    = new LinkedList<Pair<Long, Integer>>();


   private class CurrentTimeProviderImpl implements CurrentTimeProvider{
      @Override
      public long currentTimeMillis(){
         return currentTime;
      }
   }


   /**
    * Entries must be appended in time order, because sweep stops at the first entry inside the
    * window. Example: with interval 1000 and entries at 0 and 1500, sweep(2100) drops only the one
    * at 0.
    */
   private void sweep(final long timeMs) {
      while ((list.size() > 0) && (list.getFirst().getA() < (timeMs - timeIntervalMs)))
         totalCallsCount -= list.removeFirst().getB();
   }


   CallsCountSummator(final long timeIntervalMs) {
      this.timeIntervalMs = timeIntervalMs;
      longTermStats = new SlidingWindow(LONG_STATS_SIZE * timeIntervalMs, timeIntervalMs);
      longTermStats.setCurrentTimeProvider(new CurrentTimeProviderImpl());
   }


   void add(final long timeMs, final Integer value) {
      currentTime = timeMs;
      longTermStats.add(value.intValue());
      list.add(new Pair<Long, Integer>(timeMs, value));
      totalCallsCount += value.intValue();
   }


   int getTotalCallsCount(final long timeMs) {
      sweep(timeMs);

      return totalCallsCount;
   }


   double average(final long timeMs) {
      // The SlidingWindow reads currentTime, so it is set before the average is taken.
      currentTime = timeMs;
      return longTermStats.average() * timeIntervalMs;
   }

}
