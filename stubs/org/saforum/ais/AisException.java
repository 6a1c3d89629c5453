/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais;

/**
 * Base of the errors the availability framework reports.
 */
public class AisException extends Exception {

    private static final long serialVersionUID = 1L;

    /** The status the framework answers the failed invocation with. */
    public final AisStatus cause;

    public AisException(String message) {
        this(AisStatus.ERR_FAILED_OPERATION, message);
    }

    public AisException(String message, Throwable cause) {
        this(AisStatus.ERR_FAILED_OPERATION, message, cause);
    }

    protected AisException(AisStatus status, String message) {
        super(message);
        this.cause = status;
    }

    protected AisException(AisStatus status, String message, Throwable cause) {
        super(message, cause);
        this.cause = status;
    }
}
