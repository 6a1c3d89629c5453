package com.syratec.messenger.user;

import com.syratec.inf.interfaces.MaintenanceHostType;
import com.syratec.inf.interfaces.MaintenanceServerState;

/**
 * Notifications for logged-in users of any application. The server sends them through
 * UserMessageProducer, one message per call; on the receiving side UserMessageConsumer turns each
 * message back into the call.
 */
public interface UserMessenger {

	/**
	 * Methods with a "to" argument address one recipient; the others take no recipient argument.
	 */
	void forcedLogout(String to, String sessionId, int reasonCode);

	void reasonCodesEnabled(boolean enabled);

	void domainHostSwitchover();

	void switchedToBackupDomainHost(String to, String reason);

	void switchedToPrimaryDomainHost(String to, String reason);

	void setLoggerLevel(String to, String className, String level);

	/**
	 * Same as the overload above, but without a recipient argument.
	 */
	void setLoggerLevel(String className, String level);

	void sendMaintenanceState(String to, MaintenanceServerState state);

	/**
	 * The units are in the names: the announcement is in seconds, the longest switchover in
	 * minutes.
	 */
	void announceMaintenanceMigration(int announcementSec, int switchoverMaxDurationMin, MaintenanceHostType hostType);

	void cancelMaintenanceMigration(MaintenanceHostType hostType);

	void completeMaintenanceMigration(MaintenanceHostType hostType);

	void requestMaintenanceRelogin(String to, boolean force, MaintenanceHostType hostType);

	void startMaintenanceMigration(MaintenanceHostType hostType);

	void stationDisconnected(String to);

	void resetDispositionTaskCompleted(String to, boolean success);
}
