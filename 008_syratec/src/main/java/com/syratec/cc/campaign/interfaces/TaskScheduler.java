/*
 * Schedules a Runnable after a delay and returns a handle that can cancel it.
 */
package com.syratec.cc.campaign.interfaces;

import java.util.concurrent.TimeUnit;

public interface TaskScheduler {
  interface ScheduledFuture {
    void cancel();
  }

  ScheduledFuture schedule(Runnable task, long delay, TimeUnit timeUnit);
}
