/*
 * Mutable holder for the timing of one processing stage. It records the first and latest start,
 * the end, the total and latest duration, the attempt count and whether the stage is running. The
 * fields are package-visible and also exposed through plain getters and setters.
 */
package com.syratec.scheduler.sum;

import java.time.LocalDateTime;

class StageTime {
  LocalDateTime start;
  LocalDateTime lastStart;
  LocalDateTime end;
  long duration;
  long lastDuration;
  int attempts;
  boolean running;

  /**
   * Prints only what adds information. lastStart is shown only if it differs from start,
   * lastDuration only if it differs from duration, attempts only above 1, and running only when
   * true. For example, a stage with duration 5, lastDuration 5, attempts 1 and running false
   * prints just "(start=..., duration=5)".
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("(");
    if (start != null) {
      builder.append("start=").append(start).append(", ");
    }
    builder.append("duration=").append(duration);
    // A null lastStart never prints, and a lastStart equal to start is redundant.
    if (lastStart != null && !lastStart.equals(start)) {
      builder.append(", lastStart=").append(lastStart);
    }
    if (lastDuration != duration) {
      builder.append(", lastDuration=").append(lastDuration);
    }
    if (attempts > 1) {
      builder.append(", attempts=").append(attempts);
    }
    if (running) {
      builder.append(", running=").append(running);
    }
    return builder.append(")").toString();
  }

  public LocalDateTime getStart() {
    return start;
  }

  public LocalDateTime getLastStart() {
    return lastStart;
  }

  public LocalDateTime getEnd() {
    return end;
  }

  public long getDuration() {
    return duration;
  }

  public long getLastDuration() {
    return lastDuration;
  }

  public int getAttempts() {
    return attempts;
  }

  public boolean isRunning() {
    return running;
  }

  public void setStart(LocalDateTime start) {
    this.start = start;
  }

  public void setLastStart(LocalDateTime lastStart) {
    this.lastStart = lastStart;
  }

  public void setEnd(LocalDateTime end) {
    this.end = end;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setLastDuration(long lastDuration) {
    this.lastDuration = lastDuration;
  }

  public void setAttempts(int attempts) {
    this.attempts = attempts;
  }

  public void setRunning(boolean running) {
    this.running = running;
  }

  public StageTime() {
  }

  public StageTime(LocalDateTime start, LocalDateTime lastStart, LocalDateTime end,
      long duration, long lastDuration, int attempts, boolean running) {
    this.start = start;
    this.lastStart = lastStart;
    this.end = end;
    this.duration = duration;
    this.lastDuration = lastDuration;
    this.attempts = attempts;
    this.running = running;
  }

}
