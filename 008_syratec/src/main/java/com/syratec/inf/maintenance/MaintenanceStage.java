/*
 * Numeric stage codes for maintenance, with readable names. Callers depend on the order:
 * MaintenanceStateInfo.isStarted treats any value of STARTED or above as started, so COMPLETING
 * counts. getName returns UNKNOWN for any other number.
 */
package com.syratec.inf.maintenance;

public final class MaintenanceStage {
  public static final int DESTROYED = -2;
  public static final int FAILED = -1;

  public static final int IDLE = 0;
  public static final int CONNECTED = 1;
  public static final int SCHEDULED = 2;
  public static final int STARTED = 3;
  public static final int COMPLETING = 4;

  public static String getName(int stage) {
    switch (stage) {
      case DESTROYED: return "DESTROYED";
      case FAILED: return "FAILED";
      case IDLE: return "IDLE";
      case CONNECTED: return "CONNECTED";
      case SCHEDULED: return "SCHEDULED";
      case STARTED: return "STARTED";
      case COMPLETING: return "COMPLETING";
      default: return "UNKNOWN";
    }
  }

  private MaintenanceStage() {
  }
}
