/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais;

/**
 * The handle is not (or no longer) valid. A library error: callers that register a component catch
 * AisLibraryException around getComponentRegistry().registerComponent().
 */
public class AisBadHandleException extends AisLibraryException {

    private static final long serialVersionUID = 1L;

    public AisBadHandleException(String message) {
        super(AisStatus.ERR_BAD_HANDLE, message);
    }

    public AisBadHandleException(String message, Throwable cause) {
        super(AisStatus.ERR_BAD_HANDLE, message, cause);
    }
}
