/*
 * Declares the callbacks a login listener receives: session and connection creation (each given a
 * LoginType), connection reopening (automatic or manual), closing and breakage, time adjustment,
 * forced logout, switches to BDC or PDC, maintenance notices, reason-code enablement, station
 * disconnection and the outcome of resetting campaign dispositions. Every method is abstract, so a
 * concrete implementer must define each one, even as an empty body.
 */
package com.syratec.cc.ui.login;

import com.syratec.inf.interfaces.MaintenanceServerState;

public interface LoginConnectionListener
{
    void onSessionCreated(LoginType loginType);
    void onConnectionCreated(LoginType loginType);
    void onConnectionReopening();
    void onConnectionReopeningManually();
    void onConnectionClosed();
    void onConnectionBroken();
    void onTimeAdjustmentChanged(long newTimeAdjustmentMs);
    void onForcedLogout();
    void onSwitchToBDC(String pdcAddressWeSwitchFrom);
    void onSwitchToPDC(String bdcAddressWeSwitchFrom);
    void onMaintenanceState(MaintenanceServerState state);
    void onMaintenanceAnounce(int minutesBeforeDowntime);
    void onMaintenanceCanceled();
    void onMaintenanceCompleted();
    void onMaintenanceRelogin(boolean newUpdateDetected);
    void onMaintenanceStarted();
    void onReasonCodesEnabled(boolean callbackEnabled);
    void onStationDisconnected();
    void onResetCampaignDispositionsCompleted(boolean success);
}
