package com.syratec.cc.ui.login;

/** The session was created but the application may not start work with it. */
public class StartWorkException extends Exception {

    public StartWorkException(String message) {
        super(message);
    }

    /**
     * Keeps the failure that stopped the start as the cause.
     */
    public StartWorkException(String message, Throwable cause) {
        super(message, cause);
    }
}
