package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.ServerLoginException;

/**
 * The user's password has expired: a new one must be set before login.
 */
public class PwdExpairedException extends ServerLoginException {

    private static final long serialVersionUID = 1L;

    /**
     * Default message; the other constructor lets the caller give its own.
     */
    public PwdExpairedException() {
        super("Password expired");
    }

    public PwdExpairedException(String msg) {
        super(msg);
    }
}
