package com.syratec.inf.interfaces;

/**
 * Automatic login is switched off for the user.
 */
public class AutologinDisabledException extends UserLaunchException {

    private static final long serialVersionUID = 1L;

    /**
     * A UserLaunchException, so handlers of launch failures catch it too.
     */
    public AutologinDisabledException(String msg) {
        super(msg);
    }
}
