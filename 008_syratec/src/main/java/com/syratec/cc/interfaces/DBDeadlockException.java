package com.syratec.cc.interfaces;

/**
 * The login transaction was rolled back by a database deadlock; the login may be retried.
 */
public class DBDeadlockException extends ServerLoginException {

    /**
     * A subtype of the login exception, so generic login handlers also catch it.
     */
    public DBDeadlockException(String message) {
        super(message);
    }
}
