package com.syratec.cc.ui.supervisor.alert;

import java.util.EventListener;

/**
 * Receives the set of alerts that are currently raised, each time it is recomputed.
 */
public interface AlertNotificationListener extends EventListener {

    /**
     * Receives the whole current set, which is empty once no alert remains raised.
     */
    void onAlertNotification(AlertNotificationEvent e);
}
