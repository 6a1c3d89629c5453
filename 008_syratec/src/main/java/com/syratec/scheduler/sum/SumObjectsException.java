/*
 * A checked exception raised when per-partition scheduler data cannot be loaded; it carries a
 * message, a cause or both.
 */
package com.syratec.scheduler.sum;

class SumObjectsException extends Exception {
    private static final long serialVersionUID = 1L;

    public SumObjectsException(String message) {
        super(message);
    }

    public SumObjectsException(Throwable cause) {
        super(cause);
    }

    public SumObjectsException(String message, Throwable cause) {
        super(message, cause);
    }
}
