/*
 * Implements the messenger interface by turning each call into a newly built notification object
 * and handing it to the injected publishing service. Calls that take a to argument address one
 * recipient. The others build messages without a recipient property, except sendMaintenanceState
 * and requestMaintenanceRelogin, which broadcast when to is null.
 */
package com.syratec.messenger.user;

import com.syratec.inf.interfaces.MaintenanceHostType;
import com.syratec.inf.interfaces.MaintenanceServerState;
import com.syratec.inf.notification.NotificationMessage;
import com.syratec.inf.notification.PublishingService;

public class UserMessageProducer implements UserMessenger {

	/**
	 * This is the only field; it is set once and shared by every call.
	 */
	private final PublishingService publisher;
	
	public UserMessageProducer(PublishingService publisher) {
		this.publisher = publisher;
	}
	
	@Override
	public void forcedLogout(String to, String sessionId, int reasonCode) {
		// The reason code is passed as an int property named reason.
		publish(new ForcedLogoutNotification.Message(to, sessionId, reasonCode));
	}

	@Override
	public void reasonCodesEnabled(boolean enabled) {
		publish(new ReasonCodesEnabledNotification.Message(enabled));
	}

	@Override
	public void domainHostSwitchover() {
		// This call takes no arguments, and the resulting message sets no properties of its own.
		publish(new DomainHostSwitchoverNotification.Message());
	}

	@Override
	public void switchedToBackupDomainHost(String to, String reason) {
		publish(new SwitchedToBackupDomainHostNotification.Message(to, reason));
	}

	@Override
	public void switchedToPrimaryDomainHost(String to, String reason) {
		publish(new SwitchedToPrimaryDomainHostNotification.Message(to, reason));		
	}

	@Override
	public void setLoggerLevel(String to, String className, String level) {
		// The overload decides the message type: with a recipient it builds the addressed type 6
		// message.
		publish(new SetLoggerLevelForUserNotification.Message(to, className, level));
	}

	@Override
	public void setLoggerLevel(String className, String level) {
		// Without a recipient, the overload builds the type 7 message, which carries no to
		// property.
		publish(new SetLoggerLevelForAllUsersNotification.Message(className, level));		
	}

	@Override
	public void sendMaintenanceState(String to, MaintenanceServerState state) {
		// A null to here produces a broadcast, because the maintenance base skips the to property
		// when it is null.
		publish(new MaintenanceStateNotification.Message(to, state));
		
	}

	@Override
	public void announceMaintenanceMigration(int announcementSec, int switchoverMaxDurationMin, MaintenanceHostType hostType) {
		// Both timings are passed through unchecked, as seconds and minutes respectively.
		publish(new MaintenanceAnouncementNotification.Message(announcementSec, switchoverMaxDurationMin, hostType));		
	}

	@Override
	public void cancelMaintenanceMigration(MaintenanceHostType hostType) {
		publish(new MaintenanceCancelNotification.Message(hostType));
	}

	@Override
	public void completeMaintenanceMigration(MaintenanceHostType hostType) {
		publish(new MaintenanceCompleteNotification.Message(hostType));		
	}

	@Override
	public void requestMaintenanceRelogin(String to, boolean force, MaintenanceHostType hostType) {
		// The force flag becomes the isReloginForced property, and a null to broadcasts the
		// message.
		publish(new MaintenanceReloginNotification.Message(to, force, hostType));
	}

	@Override
	public void startMaintenanceMigration(MaintenanceHostType hostType) {
		publish(new MaintenanceStartedNotification.Message(hostType));
	}

	private void publish(NotificationMessage msg) {
		// Every call except resetDispositionTaskCompleted passes through here, and nothing is
		// caught, so anything publishMessage throws reaches the caller.
		publisher.publishMessage(msg);
	}
	
	
	@Override
	public void stationDisconnected(String to) {
		publish(new StationDisconnectedNotification.Message(to));
	}


	@Override
	public void resetDispositionTaskCompleted(String to, boolean success) {
		// This calls the publisher directly instead of going through publish, which leads to the
		// same publishMessage call.
		publisher.publishMessage(new CampaignDispositionResetNotification.Message(to, success));
	}
	
	

}
