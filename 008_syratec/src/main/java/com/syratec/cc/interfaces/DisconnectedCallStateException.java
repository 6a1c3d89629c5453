package com.syratec.cc.interfaces;

/**
 * The call is in a wrong state because it is already disconnected.
 */
public class DisconnectedCallStateException extends IncorrectCallStateException {

    /**
     * A subclass, so handlers of IncorrectCallStateException also catch it.
     */
    public DisconnectedCallStateException(String message) {
        super(message);
    }
}
