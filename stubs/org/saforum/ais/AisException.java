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

    public AisException(String message) {
        super(message);
    }

    public AisException(String message, Throwable cause) {
        super(message, cause);
    }
}
