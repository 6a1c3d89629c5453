/*
 * Lazily builds a single dispatcher that maps each user notification type to a handler. Each
 * handler calls the matching UserMessenger method with values read from the message's properties.
 * Maintenance notifications also carry the host type as their object body. MessageConsumer reads
 * the type from the "type" property, so each handler's number must equal the sender's, and two
 * handlers with one number leave only the later one registered.
 */
package com.syratec.messenger.user;

import com.syratec.inf.interfaces.MaintenanceHostType;
import com.syratec.inf.interfaces.MaintenanceServerState;
import com.syratec.messenger.MessageConsumer;
import com.syratec.messenger.SingleMessageConsumer;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * Turns the user notifications sent by UserMessageProducer back into calls on a UserMessenger.
 * Each consumer's type must equal the type of its notification.
 */
public class UserMessageConsumer {

	/**
	 * volatile makes the fully built dispatcher visible to threads that read it without taking the
	 * lock.
	 */
	private static volatile MessageConsumer<UserMessenger> instance;

	/**
	 * A private lock object, so no outside code can synchronize on it and hold up creation.
	 */
	private static final Object lock = new Object();

	private UserMessageConsumer() {
	}

	/**
	 * Double-checked locking: the unlocked read avoids contention once the dispatcher exists, and
	 * the second check inside the lock stops two racing threads from each building one.
	 */
	public static MessageConsumer<UserMessenger> getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = create();
				}
			}
		}
		return instance;
	}

	private static MessageConsumer<UserMessenger> create() {
		// All handlers are registered before create returns and the result is published, so no
		// reader sees a partly filled map.
		MessageConsumer<UserMessenger> consumer = new MessageConsumer<UserMessenger>("type");
		// Handlers given a literal type number depend on it matching the notification named beside
		// it; the others take the number from that notification's MSG_TYPE constant.
		consumer.addConsumer(new Consumer(0) { // ForcedLogoutNotification
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				// reason is read as an int here, while the two switchover handlers read their
				// reason as a string.
				messenger.forcedLogout(msg.getStringProperty("to"), msg.getStringProperty("sessionId"),
						msg.getIntProperty("reason"));
			}
		});
		consumer.addConsumer(new Consumer(ReasonCodesEnabledNotification.MSG_TYPE) {
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				messenger.reasonCodesEnabled(msg.getBooleanProperty("REASON_CODES_STATE"));
			}
		});
		consumer.addConsumer(new Consumer(107) { // DomainHostSwitchoverNotification
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				messenger.domainHostSwitchover();
			}
		});
		consumer.addConsumer(new Consumer(4) { // SwitchedToBackupDomainHostNotification
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				messenger.switchedToBackupDomainHost(msg.getStringProperty("to"), msg.getStringProperty("reason"));
			}
		});
		consumer.addConsumer(new Consumer(5) { // SwitchedToPrimaryDomainHostNotification
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				messenger.switchedToPrimaryDomainHost(msg.getStringProperty("to"), msg.getStringProperty("reason"));
			}
		});
		consumer.addConsumer(new Consumer(6) { // SetLoggerLevelForUserNotification
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				// This three-argument overload targets the user in "to"; the all-users type below
				// calls the two-argument overload, which has no recipient.
				messenger.setLoggerLevel(msg.getStringProperty("to"), msg.getStringProperty("LOG_CLASS_NAME"),
						msg.getStringProperty("LOG_LEVEL"));
			}
		});
		consumer.addConsumer(new Consumer(SetLoggerLevelForAllUsersNotification.MSG_TYPE) {
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				messenger.setLoggerLevel(msg.getStringProperty("LOG_CLASS_NAME"), msg.getStringProperty("LOG_LEVEL"));
			}
		});
		consumer.addConsumer(new Consumer(8) { // MaintenanceStateNotification
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				// mswTimeout is read as an int and bundled with the host type into a
				// MaintenanceServerState.
				messenger.sendMaintenanceState(msg.getStringProperty("to"),
						new MaintenanceServerState(hostType(msg), msg.getIntProperty("mswTimeout")));
			}
		});
		consumer.addConsumer(new Consumer(9) { // MaintenanceReloginNotification
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				messenger.requestMaintenanceRelogin(msg.getStringProperty("to"), msg.getBooleanProperty("isReloginForced"),
						hostType(msg));
			}
		});
		consumer.addConsumer(new Consumer(MaintenanceAnouncementNotification.MSG_TYPE) {
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				// delay and switchoverTimeoutMin fill the announcement-seconds and
				// maximum-switchover-minutes parameters, in that order.
				messenger.announceMaintenanceMigration(msg.getIntProperty("delay"), msg.getIntProperty("switchoverTimeoutMin"),
						hostType(msg));
			}
		});
		consumer.addConsumer(new Consumer(MaintenanceCancelNotification.MSG_TYPE) {
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				messenger.cancelMaintenanceMigration(hostType(msg));
			}
		});
		consumer.addConsumer(new Consumer(MaintenanceStartedNotification.MSG_TYPE) {
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				messenger.startMaintenanceMigration(hostType(msg));
			}
		});
		consumer.addConsumer(new Consumer(MaintenanceCompleteNotification.MSG_TYPE) {
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				messenger.completeMaintenanceMigration(hostType(msg));
			}
		});
		consumer.addConsumer(new Consumer(StationDisconnectedNotification.MSG_TYPE) {
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				messenger.stationDisconnected(msg.getStringProperty("to"));
			}
		});
		consumer.addConsumer(new Consumer(CampaignDispositionResetNotification.MSG_TYPE) {
			@Override
			public void consumeMessage(UserMessenger messenger, Message msg) throws JMSException {
				messenger.resetDispositionTaskCompleted(msg.getStringProperty("to"), msg.getBooleanProperty("TASK_SUCCESS"));
			}
		});
		return consumer;
	}

	/**
	 * The host type is the object body of every maintenance notification.
	 */
	private static MaintenanceHostType hostType(Message msg) throws JMSException {
		// The casts throw ClassCastException if the message is not an ObjectMessage or its body is
		// not a MaintenanceHostType.
		return (MaintenanceHostType) ((ObjectMessage) msg).getObject();
	}

	/**
	 * Base for the anonymous handlers: it stores the type number, so each handler only supplies
	 * consumeMessage.
	 */
	private abstract static class Consumer implements SingleMessageConsumer<UserMessenger> {
		private final int messageType;

		Consumer(int messageType) {
			this.messageType = messageType;
		}

		@Override
		public int getMessageType() {
			return messageType;
		}
	}
}
