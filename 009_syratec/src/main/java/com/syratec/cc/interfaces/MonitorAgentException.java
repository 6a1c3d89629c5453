package com.syratec.cc.interfaces;

/**
 * Exception thrown when monitoring agent.
 * It carries the reason why monitoring failed.
 */
public class MonitorAgentException extends Exception {
    /**
     * Why monitoring failed, so callers can react beyond the message text.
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
