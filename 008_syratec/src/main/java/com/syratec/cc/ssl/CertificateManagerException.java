package com.syratec.cc.ssl;

/**
 * The store of the custom trusted certificates could not be read or written.
 */
public class CertificateManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public CertificateManagerException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause; the message is then that cause's toString.
     */
    public CertificateManagerException(Throwable cause) {
        super(cause);
    }
}
