/*
 * Base for a JMX NotificationListener that registers itself with the switchover state notifier of
 * an HaContext, filtered to one service instance and service unit. subscribe and unsubscribe are
 * synchronized and share m_siFilter as the subscribed flag, so a second subscribe before an
 * unsubscribe does nothing.
 */
package com.syratec.ha;

import javax.management.ListenerNotFoundException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import org.jboss.logging.Logger;

abstract class MgrSiSwStateListenerHelper implements NotificationListener {
  MgrSiSwStateListenerHelper(HaContext context) {
    m_context = context;
  }

  synchronized void subscribe(String siName,String suName) {
    if (m_siFilter != null) {
      return;
    }
    // Filtering uses both siName and suName, while unsubscribe uses its siName only in the log
    // message.
    m_siFilter = new MgrSiSwitchoverStateChangeNotificationFilter(siName, suName);
    m_context.getSwitchoverStateNotifier().addNotificationListener(this, m_siFilter, null);
  }

  synchronized void unsubscribe(String siName) {
    if (m_siFilter == null) {
      return;
    }
    try {
      // removeNotificationListener(this) drops every registration of this listener. m_siFilter is
      // cleared only when that succeeds, so after ListenerNotFoundException the helper still
      // counts as subscribed and later subscribe calls return early.
      m_context.getSwitchoverStateNotifier().removeNotificationListener(this);
      m_siFilter = null;
    } catch (ListenerNotFoundException e) {
      log.error("Listener not found for SI " + siName, e);
    }
  }

  private final HaContext m_context;
  private NotificationFilter m_siFilter = null;
  private static final Logger log = Logger.getLogger(MgrSiSwStateListenerHelper.class);
}
