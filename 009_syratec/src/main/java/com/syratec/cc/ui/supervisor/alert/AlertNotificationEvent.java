package com.syratec.cc.ui.supervisor.alert;

import java.util.Collection;

/**
 * Carries every alert raised at the moment (one per alert class and gauge owner whose value
 * breaks the threshold), in alert class priority order.
 */
public class AlertNotificationEvent {

    private final Collection<IAlert> alerts;

    public AlertNotificationEvent(Collection<IAlert> alerts) {
        // The collection is kept as given. AlertManager passes an unmodifiable view of a fresh
        // list.
        this.alerts = alerts;
    }

    public Collection<IAlert> getAlerts() {
        return alerts;
    }
}
