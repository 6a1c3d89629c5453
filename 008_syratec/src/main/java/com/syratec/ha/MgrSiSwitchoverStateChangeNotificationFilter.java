/*
 * Lets through only SiSwitchoverStateChangeNotification notifications whose user data names the
 * given service unit and service instance, and only for five switchover states.
 */
package com.syratec.ha;

import javax.management.Notification;
import javax.management.NotificationFilter;

public class MgrSiSwitchoverStateChangeNotificationFilter implements NotificationFilter {
	  public MgrSiSwitchoverStateChangeNotificationFilter(String siName, String suName) {
	    m_siName = siName;
	    m_suName = suName;
	  }

	  public boolean isNotificationEnabled(Notification notification) {
	    if ("SiSwitchoverStateChangeNotification".equals(notification.getType())) {
	      // The user data is cast without a check, so a notification of this type carrying other
	      // user data throws ClassCastException.
	      SiSwitchoverStateChangeNotificationData d = (SiSwitchoverStateChangeNotificationData) notification.getUserData();
	      if (m_suName.equals(d.getServiceUnitName()) && m_siName.equals(d.getServiceInstanceName())) {
	        // Any other state, such as BDC_DISABLED or WAITING_DB_REPLICATION, skips the switch
	        // and reaches the final false.
	        switch (d.getSwitchoverState()) {
	          case OUT_OF_SERVICE:// pre-startup
	          case ACTIVATING:
	          case ACTIVE:
	          case QUIESCING:// pre-stop
	          case QUIESCED: // stop
	            return true;
	        }
	      }
	    }
	    return false;
	  }
	  private String m_siName;
	  private String m_suName;
	  private static final long serialVersionUID = 7397837361810566001L;
}
