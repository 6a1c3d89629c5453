package com.syratec.inf.maintenance;

import com.syratec.inf.maintenance.resources.ResourceType;

/**
 * Maintenance-side operations added to the shared switchover context.
 */
public interface MaintenanceSwitchoverContext extends SwitchoverManagerContext {
  void updateNotificationContext(String peerVersion);

  void connectToPrimaryHost();

  void requestPrimaryPeerToConnect(String version);

  PrimarySwitchoverContext toPrimary();

  PrimaryHostPeer getPrimaryHost();
  
  /**
   * Release reference for specific resource. Returns true, if the released reference was the last one.
   */
  boolean releaseResourceRef(ResourceType type, Object id);

}
