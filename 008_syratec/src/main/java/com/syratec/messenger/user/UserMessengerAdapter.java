/*
 * Gives an empty body to every UserMessenger method. A receiver extends it and overrides only the
 * notifications it reacts to, and the dispatcher's calls to the other methods do nothing.
 */
package com.syratec.messenger.user;

import com.syratec.inf.interfaces.MaintenanceHostType;
import com.syratec.inf.interfaces.MaintenanceServerState;

/**
 * A UserMessenger that ignores every notification; subclasses override the ones they handle.
 */
public class UserMessengerAdapter implements UserMessenger {

	@Override
	public void forcedLogout(String to, String sessionId, int reasonCode) {
	}

	@Override
	public void reasonCodesEnabled(boolean enabled) {
	}

	@Override
	public void domainHostSwitchover() {
	}

	@Override
	public void switchedToBackupDomainHost(String to, String reason) {
	}

	@Override
	public void switchedToPrimaryDomainHost(String to, String reason) {
	}

	/**
	 * Both setLoggerLevel overloads are empty, so a subclass that handles logger changes for one
	 * user and for all users must override each of them.
	 */
	@Override
	public void setLoggerLevel(String to, String className, String level) {
	}

	@Override
	public void setLoggerLevel(String className, String level) {
	}

	@Override
	public void sendMaintenanceState(String to, MaintenanceServerState state) {
	}

	@Override
	public void announceMaintenanceMigration(int announcementSec, int switchoverMaxDurationMin, MaintenanceHostType hostType) {
	}

	@Override
	public void cancelMaintenanceMigration(MaintenanceHostType hostType) {
	}

	@Override
	public void completeMaintenanceMigration(MaintenanceHostType hostType) {
	}

	@Override
	public void requestMaintenanceRelogin(String to, boolean force, MaintenanceHostType hostType) {
	}

	@Override
	public void startMaintenanceMigration(MaintenanceHostType hostType) {
	}

	@Override
	public void stationDisconnected(String to) {
	}

	/**
	 * A method added to UserMessenger needs an empty body here as well, or this class no longer
	 * compiles.
	 */
	@Override
	public void resetDispositionTaskCompleted(String to, boolean success) {
	}
}
