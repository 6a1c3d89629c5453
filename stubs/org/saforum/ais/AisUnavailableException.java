/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais;

public class AisUnavailableException extends AisException {

    private static final long serialVersionUID = 1L;

    public AisUnavailableException(String message) {
        super(AisStatus.ERR_UNAVAILABLE, message);
    }

    public AisUnavailableException(String message, Throwable cause) {
        super(AisStatus.ERR_UNAVAILABLE, message, cause);
    }
}
