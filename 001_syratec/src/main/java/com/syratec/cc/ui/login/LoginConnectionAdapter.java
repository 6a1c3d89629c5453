/*
 * Gives each callback the listener interface requires an empty body that returns at once, so a
 * listener subclass overrides only the events it handles and the rest are dropped.
 */
package com.syratec.cc.ui.login;

import com.syratec.inf.interfaces.MaintenanceServerState;

/** A login connection listener that does nothing; subclasses handle the events they need. */
public class LoginConnectionAdapter implements LoginConnectionListener {

    public void onSessionCreated(LoginType loginType) {
    }

    public void onConnectionCreated(LoginType loginType) {
    }

    public void onConnectionReopening() {
    }

    public void onConnectionReopeningManually() {
    }

    public void onConnectionClosed() {
    }

    public void onConnectionBroken() {
    }

    public void onTimeAdjustmentChanged(long newTimeAdjustmentMs) {
    }

    public void onForcedLogout() {
    }

    public void onSwitchToBDC(String reason) {
    }

    public void onSwitchToPDC(String reason) {
    }

    public void onMaintenanceState(MaintenanceServerState state) {
    }

    public void onMaintenanceAnounce(int minutesBeforeDowntime) {
    }

    public void onMaintenanceCanceled() {
    }

    public void onMaintenanceCompleted() {
    }

    public void onMaintenanceRelogin(boolean newUpdateDetected) {
    }

    public void onMaintenanceStarted() {
    }

    public void onReasonCodesEnabled(boolean enabled) {
    }

    public void onStationDisconnected() {
    }

    public void onResetCampaignDispositionsCompleted(boolean success) {
    }
}
