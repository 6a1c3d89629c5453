/*
 * Declares calls a primary host peer accepts on top of GroupPeer's: two connect request forms,
 * readiness, completion request and response, and resource transfer responses.
 */
package com.syratec.inf.maintenance;

public interface PrimaryHostPeer extends GroupPeer {

    void connectToMaintenanceReq(String locator, String version);
    void connectToMaintenanceReq(ConnectRequestInfo info);
    void maintenanceReadyToSwitchover();
    void completeSwitchoverReq();
    void completeSwitchoverRsp();
    void transferResourceRsp(ResourceDesc resDesc);
}
