/*
 * Serializable maintenance status that can be sent between hosts. Stage, the
 * longest-switchover-timer flag and the message are fixed at construction. Remaining agents,
 * timeout and remaining calls are numbers, and timeout and remaining calls can be changed later
 * through setters. The shorter constructors set timeout to 0, the timer flag to false and the
 * message to null.
 */
package com.syratec.inf.maintenance;

import java.io.Serializable;

public class MaintenanceStatus implements Serializable {
  private static final long serialVersionUID = 1L;
  private final int stage;
  private int remainingAgentsCount;     // number of agents that are remaining to switchover
  private int timeout;
  /**
   * Not set by any constructor, so it reads 0 until setRemainingCallsNumber is called.
   */
  private int remainingCallsCount;      // number of calls that are remaining to switchover
  private final boolean maxSwitchoverTimerStarted;
  private final String message;

  public MaintenanceStatus(int stage, int remainingAgentsCount, int timeout,
      boolean maxSwitchoverTimerStarted, String message) {
    this.stage = stage;
    this.remainingAgentsCount = remainingAgentsCount;
    this.timeout = timeout;
    this.maxSwitchoverTimerStarted = maxSwitchoverTimerStarted;
    this.message = message;
  }

  public MaintenanceStatus(int state, int remainingAgentsCount) {
    this(state, remainingAgentsCount, 0, false, null);
  }

  public MaintenanceStatus(int state) {
    this(state, 0, 0, false, null);
  }

  public int getRemainingCallsNumber() {
    return remainingCallsCount;
  }

  public void setRemainingCallsNumber(int remainingCallsCount) {
    this.remainingCallsCount = remainingCallsCount;
  }

  public int getStage() {
    return stage;
  }

  public int getTimeout() {
    return timeout;
  }

  public int getRemainingAgentsCount() {
    return remainingAgentsCount;
  }

  public boolean isMaxSwitchoverTimerStarted() {
    return maxSwitchoverTimerStarted;
  }

  /**
   * True only for stage 0; FAILED and DESTROYED are not idle.
   */
  public boolean isIdle() {
    return stage == MaintenanceStage.IDLE;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    // The stage prints as its raw number, not its name, and a null message prints as "null".
    return String
        .format(
            "Stg:%s; agent=%d; calls=%d; timeout=%d, maxSWOTimer=%b, %s",
            stage, remainingAgentsCount, remainingCallsCount, timeout,
            maxSwitchoverTimerStarted, message);
  }
}
