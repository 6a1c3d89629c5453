/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais;

public class AisLibraryException extends AisException {

    private static final long serialVersionUID = 1L;

    public AisLibraryException(String message) {
        super(AisStatus.ERR_LIBRARY, message);
    }

    public AisLibraryException(String message, Throwable cause) {
        super(AisStatus.ERR_LIBRARY, message, cause);
    }

    protected AisLibraryException(AisStatus status, String message) {
        super(status, message);
    }

    protected AisLibraryException(AisStatus status, String message, Throwable cause) {
        super(status, message, cause);
    }
}
