/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais;

public class AisInvalidParamException extends AisException {

    private static final long serialVersionUID = 1L;

    public AisInvalidParamException(String message) {
        super(AisStatus.ERR_INVALID_PARAM, message);
    }

    public AisInvalidParamException(String message, Throwable cause) {
        super(AisStatus.ERR_INVALID_PARAM, message, cause);
    }
}
