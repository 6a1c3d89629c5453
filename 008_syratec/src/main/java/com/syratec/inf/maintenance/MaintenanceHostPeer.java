package com.syratec.inf.maintenance;

/**
 * Calls made to the maintenance host peer.
 */
public interface MaintenanceHostPeer extends GroupPeer {
  void connectToMaintenanceRsp(String version);

  void connectToMaintenanceRejected(String reason);

  void switchoverOnMaintenanceReq();

  void switchoverOnPrimaryStarted();

  void switchoverOnPrimaryCompleted();

  /**
   * Notify peer that all changes for this resources are completed (copied and no filter required).
   */
  void transferResourceReq(ResourceDesc resDesc);
}
