/*
 * Wraps an SI switchover state change as a JMX notification of one fixed type, carrying unit,
 * instance, state and timestamp as its user data.
 */
package com.syratec.ha;

import javax.management.Notification;

public class SiSwitchoverStateChangeNotification extends Notification {
  private static final long serialVersionUID = -8872369827365712641L;
  public static final String NOTIFICATION_TYPE = "SiSwitchoverStateChangeNotification";
  
  public SiSwitchoverStateChangeNotification(Object source, String suName, String siName, 
        SwitchoverState state, long timestamp) {
    // The sequence number is fixed at 0, so it cannot order these notifications.
    super(NOTIFICATION_TYPE, source, 0);
    setUserData(new SiSwitchoverStateChangeNotificationData(suName, siName, state, timestamp));
  }

  public SiSwitchoverStateChangeNotificationData getNotificationData() {
    return (SiSwitchoverStateChangeNotificationData) getUserData();
  }
}
