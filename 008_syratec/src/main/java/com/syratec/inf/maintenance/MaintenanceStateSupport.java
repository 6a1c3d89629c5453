/*
 * Base for maintenance-side states: it holds the context, reports isPrimary as false, and handles
 * events common to all subclasses. Shutdown cancels every scheduled event, disconnects and moves
 * to PrimaryInitState. PEER_DOWN disconnects and returns to MaintenanceInitState. SELF_DOWN_REQ
 * disconnects the primary host and queues PEER_RESET while keeping the current state, so the
 * subclass's own PEER_RESET handling decides the next step.
 */
package com.syratec.inf.maintenance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MaintenanceStateSupport extends SwitchoverManagerStateSupport {
  private final MaintenanceSwitchoverContext ctx;
   protected final static Logger log = LoggerFactory.getLogger(MaintenanceStateSupport.class);

  public MaintenanceStateSupport(MaintenanceSwitchoverContext ctx) {
    this.ctx = ctx;
  }

  @Override
  public boolean isPrimary() {
    return false;
  }

  @Override
  public SwitchoverManagerState onEvent(SwitchoverManagerEvent event,
      Object data) {
    switch (event) {
    case MGR_SHUTDOWN_REQ:
      context().cancelAllEvents();
      context().disconnectFromPeer();
      return new PrimaryInitState(context());
    case SELF_DOWN_REQ:
      context().getPrimaryHost().disconnect();
      context().sendEvent(SwitchoverManagerEvent.PEER_RESET);
      return this;
    case PEER_DOWN:
      context().disconnectFromPeer();
      return new MaintenanceInitState(context());
    default:
      return super.onEvent(event, data);
    }
  }

	@Override
	abstract public int getStage();

	@Override
	public MaintenanceSwitchoverContext context() {
		return ctx;
	}

  /**
   * Each step has its own try block, so disconnectFromPeer still runs when resetting the primary
   * host throws.
   */
  protected void reset() {
      try {
        context().getPrimaryHost().reset();
      } catch (Exception e) {
        log.warn("oops", e);
      }
      try {
        context().disconnectFromPeer();
      } catch (Exception e) {
        log.warn("oops", e);
      }
  }
	
	@Override
	abstract public String toString();
}
