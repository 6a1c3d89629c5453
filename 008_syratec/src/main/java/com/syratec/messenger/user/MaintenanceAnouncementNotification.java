/*
 * Adds two timing properties to the shared maintenance message. The constructor passes no
 * recipient, so the message always goes out as a broadcast under type 108.
 */
package com.syratec.messenger.user;

import com.syratec.inf.interfaces.MaintenanceHostType;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public class MaintenanceAnouncementNotification {
	public static final int MSG_TYPE =108;

	/**
	 * With a private constructor, the nested Message is the only type here that can be created.
	 */
	private MaintenanceAnouncementNotification() {}
	
	static class Message extends com.syratec.messenger.user.MaintenanceNotification.Message {
		private final int announcementSec;
		private final int switchoverMaxDurationMin;
		
		Message(int announcementSec, int switchoverMaxDurationMin, MaintenanceHostType state) {
			super(MSG_TYPE, state);
			this.announcementSec = announcementSec;
			this.switchoverMaxDurationMin = switchoverMaxDurationMin;
		}
		
		@Override
		protected void updateMessage(ObjectMessage message) throws JMSException {
			// Calling super first puts the host type into the object body before the timing
			// properties are added.
			super.updateMessage(message);
			// The units differ: seconds go out as delay and minutes as switchoverTimeoutMin. A 90
			// second notice with a 30 minute limit sends 90 and 30.
			message.setIntProperty("delay", announcementSec);
			message.setIntProperty("switchoverTimeoutMin", switchoverMaxDurationMin);
		}
		
	}
}
