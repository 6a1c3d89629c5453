/*
 * Checked exception for failed subscription operations, optionally wrapping the underlying cause.
 */
package com.syratec.connectors.subs;

public class ServiceOperationException extends Exception {
    public ServiceOperationException(String msg, Throwable caused) {
        super(msg, caused);
    }

    public ServiceOperationException(String msg) {
        super(msg);
    }
}
