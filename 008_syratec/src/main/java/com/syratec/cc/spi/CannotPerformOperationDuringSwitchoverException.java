/*
 * Unchecked exception that carries a message and an optional cause, so callers need not declare or
 * catch it.
 */
package com.syratec.cc.spi;

public class CannotPerformOperationDuringSwitchoverException extends RuntimeException {

    private static final long serialVersionUID = -8265004688182570641L;

    public CannotPerformOperationDuringSwitchoverException(String msg) {
        super(msg);
    }

    public CannotPerformOperationDuringSwitchoverException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
