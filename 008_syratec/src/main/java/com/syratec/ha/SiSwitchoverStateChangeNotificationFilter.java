/*
 * Lets through only switchover notifications for the service unit named by the host role's
 * getDbName value and for one chosen switchover state.
 */
package com.syratec.ha;

import com.syratec.inf.HostRole;

import javax.management.Notification;
import javax.management.NotificationFilter;

public class SiSwitchoverStateChangeNotificationFilter implements NotificationFilter {
  private static final long serialVersionUID = -4997749677829461029L;
  private static final String RCSID = "$Id$";

  public SiSwitchoverStateChangeNotificationFilter(HostRole role, SwitchoverState state) {
    m_state = state;
    m_suName = role.getDbName();
  }

  public boolean isNotificationEnabled(Notification notification) {
    boolean res = false;

    // Other notification types are rejected before the cast, so the user data here is the
    // switchover data type.
    if (SiSwitchoverStateChangeNotification.NOTIFICATION_TYPE.equals(notification.getType())) {
      SiSwitchoverStateChangeNotificationData data = (SiSwitchoverStateChangeNotificationData) notification.getUserData();
      if (m_suName.equals(data.getServiceUnitName()) && m_state.equals(data.getSwitchoverState())) {
        res = true;
      }
    }

    return res;
  }
  
  private SwitchoverState m_state;
  private String m_suName;
}
