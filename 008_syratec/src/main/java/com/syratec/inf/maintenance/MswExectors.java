/*
 * Holds three executors passed in together: one runs state work, one runs notifications, and one
 * schedules timed events. Nothing is created or shut down here; the caller owns their lifecycle.
 */
package com.syratec.inf.maintenance;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class MswExectors {

  private final ExecutorService stateExecutor;
  private final ScheduledExecutorService scheduler;
  private final ExecutorService notifyExecutor;

  public MswExectors(ExecutorService stateExecutor, ExecutorService notifyExecutor,
      ScheduledExecutorService scheduler) {
    this.stateExecutor = stateExecutor;
    this.scheduler = scheduler;
    this.notifyExecutor = notifyExecutor;
  }

  public ExecutorService getNotifyExecutor() {
    return notifyExecutor;
  }

  public ScheduledExecutorService getScheduler() {
    return scheduler;
  }

  public ExecutorService getStateExecutor() {
    return stateExecutor;
  }

  @Override
  public String toString() {
    return "notifyExecutor "+notifyExecutor+" stateExecutor "+stateExecutor+"scheduler"+scheduler;
  }
}
