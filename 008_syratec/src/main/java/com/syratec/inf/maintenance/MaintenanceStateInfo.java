package com.syratec.inf.maintenance;

import java.util.Collection;

/**
 * Read-only snapshot of the maintenance state for reporting. It holds the primary flag, stage,
 * remaining agents, seconds to the next event, whether the longest switchover timer is running,
 * and messages. The message collection is kept as the same reference the caller passed in, so
 * later changes made through that reference show through getMessages.
 */
public class MaintenanceStateInfo {
  private final boolean isPrimary;
  private final int stage;
  private final int remainingAgents;
  private final int secToNextEvent;
  private final boolean maxSwitchoverTimerStarted;
  private final Collection<String> messages;

  public MaintenanceStateInfo(boolean isPrimary, int stage, int remainingAgents,
          int secToNextEvent, boolean maxSwitchoverTimerStarted,
          Collection<String> messages) {
      this.isPrimary = isPrimary;
      this.stage = stage;
      this.remainingAgents = remainingAgents;
      this.secToNextEvent = secToNextEvent;
      this.maxSwitchoverTimerStarted = maxSwitchoverTimerStarted;
      this.messages = messages;
  }

  public boolean isPrimary() {
      return isPrimary;
  }

  /**
   * Example: STARTED (3) and COMPLETING (4) give true; IDLE (0), FAILED (-1) and DESTROYED (-2)
   * give false.
   */
  public boolean isStarted() {
      // remember that all other stages are greater, than this, so this way it should work after any future stage added
      return stage >= MaintenanceStage.STARTED;
  }

  public int getStage() {
      return stage;
  }

  public int getRemainingAgents() {
      return remainingAgents;
  }

  public int getSecToNextEvent() {
      return secToNextEvent;
  }

  public boolean isMaxSwitchoverTimerStarted() {
      return maxSwitchoverTimerStarted;
  }
 
  public Collection<String> getMessages() {
      return messages;
  }
}
