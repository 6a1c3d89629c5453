/*
 * Checked exception for a failed agent-monitoring attempt. It pairs the message, and optionally a
 * cause, with a FailReason value that callers can test instead of parsing the text.
 */
package com.syratec.cc.interfaces;

/**
 * Exception thrown when monitoring agent.
 * It carries the reason why monitoring failed.
 */
public class MonitorAgentException extends Exception {

    public enum FailReason {
        CUSTOM,
        MIGRATION_IS_ACTIVE,
        CANT_MONITOR_NO_STATION_FOR_USER,
        CANT_MONITOR_STATION_NOT_CONNECTED,
        CANT_MONITOR_CALL_NOT_FOUND,
        CANT_MONITOR_NON_ORIGIN_AGENT_ON_INTERNAL_CALL,
        CANT_MONITOR_ANOTHER_SUPERVSR_ALREADY_MONITORS,
        CANT_MONITOR_SILENCE_MONITORING_IN_PROGRESS,
        CANT_MONITOR_ALREADY_ACTIVE_FOR_ANOTHER_USER,
        CANT_STOP_MONITORING_NOT_IN_PROGRESS
    }

    /**
     * Final and set by both constructors. It is null only if a caller passes null.
     */
    private final FailReason reason;

    public MonitorAgentException(String msg, FailReason reason) {
        super(msg);
        this.reason = reason;
    }

    public MonitorAgentException(String msg, Throwable cause, FailReason reason) {
        super(msg, cause);
        this.reason = reason;
    }

    public FailReason getReason() {
        return reason;
    }

}
