/*
 * Wraps a SecurePaymentException as a CallProcessingException with it as the cause; throwing()
 * rethrows the original for callers handling the payment exception.
 */
package com.syratec.cc.app.legs;

import com.syratec.cc.CallProcessingException;
import com.syratec.cc.interfaces.SecurePaymentException;

public class SecurePaymentCallException extends CallProcessingException {

    private final SecurePaymentException cause;

    public SecurePaymentCallException(SecurePaymentException cause) {
        super(cause.getMessage(), cause);
        this.cause = cause;
    }

    public void throwing() throws SecurePaymentException {
        throw cause;
    }
}
