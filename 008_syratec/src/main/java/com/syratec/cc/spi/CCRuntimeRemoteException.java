/*
 * Unchecked exception carrying a message and, optionally, an underlying cause; callers need not
 * declare or catch it.
 */
package com.syratec.cc.spi;

public class CCRuntimeRemoteException extends RuntimeException {

    private static final long serialVersionUID = -4621926498100009441L;
    
    public CCRuntimeRemoteException(String msg) {
        super(msg);
    }
    
    public CCRuntimeRemoteException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
