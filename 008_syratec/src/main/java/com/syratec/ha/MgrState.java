/*
 * States reported by the switchover manager, each with a display label. The first group tracks
 * switchover and failover progress internally. The SI_ group mirrors a service instance's
 * SwitchoverState, and from() converts the listed SwitchoverState values into it.
 */
package com.syratec.ha;

public enum MgrState {
  // internal
  SW_CONNECTING ("CONNECTING"),
  SW_CONNECTED ("CONNECTED"),
  SW_SCHEDULING ("SCHEDULING "),
  SW_SCHEDULED ("SWITCHOVER SCHEDULED"),
  SW_CANCELLED ("CANCELLED"),
  DATA_SYNC_STARTED ("DATA SYNC STARTED"),
  DATA_SYNC_COMPLETED ("DATA SYNC COMPLETED"),
  SW_CONNECTION_LOST ("CONNECTION LOST"),
  DEST_STARTING ("DEST. STARTING"),
  SW_WORK_MIGRATION ("SWITCHOVER WORK MIGRATION"),
  ORIGIN_STOPPING ("ORIGIN STOPPING"),
  SW_COMPLETED ("SWITCHOVER COMPLETED"),
  FL_COMPLETED ("FAILOVER COMPLETED"),
  CLEARED ("STATUS CLEARED"),
  // propagated
  SI_BDC_DISABLED("BDC DISABLED"),
  SI_OUT_OF_SERVICE ("OUT OF SERVICE"),
  SI_WAITING_REMOTE_QUIESCED ("WAITING REMOTE QUIESCED"),
  SI_WAITING_DB_REPLICATION ("WAITING DB REPLICATION"),
  SI_ACTIVATING ("ACTIVATING"),
  SI_ACTIVE ("ACTIVE"),
  SI_QUIESCING ("QUIESCING"),
  SI_QUIESCED ("QUIESCED"),
  SI_NOT_PROCESSED("NOT PROCESSED")
  ;

  /**
   * Maps each of the nine listed SwitchoverState values to the SI_ constant of the same suffix,
   * for example ACTIVE to SI_ACTIVE. Any other value yields null, and a null argument throws
   * NullPointerException at the switch.
   */
  public static MgrState from(SwitchoverState swState) {
    switch (swState) {
      case BDC_DISABLED:
        return MgrState.SI_BDC_DISABLED;
      case OUT_OF_SERVICE:
        return MgrState.SI_OUT_OF_SERVICE;
      case WAITING_REMOTE_QUIESCED:
        return MgrState.SI_WAITING_REMOTE_QUIESCED;
      case WAITING_DB_REPLICATION:
        return MgrState.SI_WAITING_DB_REPLICATION;
      case ACTIVATING:
        return MgrState.SI_ACTIVATING;
      case ACTIVE:
        return MgrState.SI_ACTIVE;
      case QUIESCING:
        return MgrState.SI_QUIESCING;
      case QUIESCED:
        return MgrState.SI_QUIESCED;
      case NOT_PROCESSED:
        return MgrState.SI_NOT_PROCESSED;
      default:
        return null;
    }
  }

  MgrState(String label) {
    this.label = label;
  }

  /**
   * The label is display text that differs from name(); for example, SW_SCHEDULED gives
   * "SWITCHOVER SCHEDULED" and DEST_STARTING gives "DEST. STARTING".
   */
  public String getLabel() {
    return label;
  }

  private final String label;
}
