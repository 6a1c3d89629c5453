/*
 * Maps the reason carried by a MonitorAgentException to a localized supervisor message, falling
 * back to the exception's own message when no specific text applies.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.interfaces.MonitorAgentException;
import com.syratec.cc.ui.i18n.supervisor.Messages;

/** Texts the supervisor desktop shows for the failures the server reports. */
public final class SupervisorTranslator {

    /**
     * Only static helpers; no instances are made.
     */
    private SupervisorTranslator() {
    }

    /**
     * Why monitoring an agent failed, by the reason the server gives; the exception's own message
     * for a custom (or no) reason.
     */
    public static String translate(MonitorAgentException e) {
        // Null is checked first because a switch on a null enum throws NullPointerException.
        if (e.getReason() == null) {
            return e.getMessage();
        }
        switch (e.getReason()) {
            case MIGRATION_IS_ACTIVE:
                return Messages.ERR_MIGRATION_IS_ACTIVE;
            case CANT_MONITOR_NO_STATION_FOR_USER:
                return Messages.ERR_CANT_MONITOR_NO_STATION_FOR_USER;
            case CANT_MONITOR_STATION_NOT_CONNECTED:
                return Messages.ERR_CANT_MONITOR_STATION_NOT_CONNECTED;
            case CANT_MONITOR_CALL_NOT_FOUND:
                return Messages.ERR_CANT_MONITOR_CALL_NOT_FOUND;
            case CANT_MONITOR_NON_ORIGIN_AGENT_ON_INTERNAL_CALL:
                return Messages.ERR_CANT_MONITOR_NON_ORIGIN_AGENT_ON_INTERNAL_CALL;
            case CANT_MONITOR_ANOTHER_SUPERVSR_ALREADY_MONITORS:
                return Messages.ERR_CANT_MONITOR_ANOTHER_SUPERVSR_ALREADY_MONITORS;
            case CANT_MONITOR_SILENCE_MONITORING_IN_PROGRESS:
                return Messages.ERR_CANT_MONITOR_SILENCE_MONITORING_IN_PROGRESS;
            case CANT_MONITOR_ALREADY_ACTIVE_FOR_ANOTHER_USER:
                return Messages.ERR_CANT_MONITOR_ALREADY_ACTIVE_FOR_ANOTHER_USER;
            case CANT_STOP_MONITORING_NOT_IN_PROGRESS:
                return Messages.ERR_CANT_STOP_MONITORING_NOT_IN_PROGRESS;
            // CUSTOM and any reason not listed above return the exception's message, which may
            // itself be null.
            case CUSTOM:
            default:
                return e.getMessage();
        }
    }
}
