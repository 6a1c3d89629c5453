package com.syratec.cc.interfaces;

/**
 * The call session lock could not be taken in time (or the wait was interrupted). Unchecked: the
 * lock is taken on every call path.
 */
public class CannotLockCallSessionException extends RuntimeException {

    /**
     * Only a message is kept; no cause is attached.
     */
    public CannotLockCallSessionException(String message) {
        super(message);
    }
}
