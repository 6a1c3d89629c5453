/*
 * Per-thread audit context: each thread keeps its own instance in a static thread-local, and get
 * returns null on any thread where set has not been called.
 */
package com.syratec.audit;

import com.syratec.audit.event.logger.ApplicationType;

import lombok.Data;

/**
 * Audit context
 */
@Data
public class AuditParameters {
    private static final ThreadLocal<AuditParameters> VALUE = new ThreadLocal<>();

    private String peerAddresses = null; // no client addresses
    private ApplicationType applicationType = null;
    private boolean sendEvent = true; // send event by default
    private String userName = null;

    public static AuditParameters get() {
        return VALUE.get();
    }

    public static void set(AuditParameters value) {
        VALUE.set(value);
    }
}
