package com.syratec.audit;

/**
 * Audit service provider.
 *
 */
public interface AuditProvider {
    /** The service name for the audit service. */
    public static final String SERVICE_NAME = "Audit";
}
