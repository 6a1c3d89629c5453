/*
 * Starting state of the maintenance side. It sets the notification context to a placeholder peer
 * version, then on SELF_UP connects to the primary host and asks it to connect back, moving to
 * MaintenanceConnectingState. If any step throws, it moves to MaintenanceFailedToConnect. A
 * primary context can be turned into this state through toMaintenance.
 */
package com.syratec.inf.maintenance;

import com.syratec.ha.migration.DomainMigrationMsg;

public class MaintenanceInitState extends MaintenanceStateSupport {

  public MaintenanceInitState(MaintenanceSwitchoverContext ctx) {
    super(ctx);
    ctx.updateNotificationContext("-NA-");
  }

  public MaintenanceInitState(PrimarySwitchoverContext ctx) {
    this(ctx.toMaintenance());
  }

  @Override
  public SwitchoverManagerState onEvent(SwitchoverManagerEvent event,
      Object data) {
    switch (event) {
      case SELF_DOWN_REQ:
        // Overrides the superclass handling, which would call disconnect on a primary host that
        // may not be connected yet.
        return this;
    	case SELF_UP:
    	  try {
          // The migration type is set only when the event carries one; otherwise the context keeps
          // its earlier value, which the connect request then sends.
          if (data instanceof DomainMigrationMsg.MigrationType)
            context().setMigrationType((DomainMigrationMsg.MigrationType) data);
          context().connectToPrimaryHost();
          context().requestPrimaryPeerToConnect(context().getVersion());
        } catch (Exception e) {
          log.warn("can't connect to primary host", e);
          return new MaintenanceFailedToConnect(context());
        }

        return new MaintenanceConnectingState(context());
    	default:
    		return super.onEvent(event, data);
    }
  }

  @Override
  public String toString() {
    return "MAINT_INIT_STATE";
  }
  
  @Override
  public int getStage() {
    return MaintenanceStage.IDLE;
  }
}
