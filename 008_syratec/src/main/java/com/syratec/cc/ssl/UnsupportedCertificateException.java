package com.syratec.cc.ssl;

import java.security.cert.Certificate;

/**
 * A certificate of a type other than X.509 was given to be trusted.
 */
public class UnsupportedCertificateException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String certificateType;

    public UnsupportedCertificateException(Certificate certificate) {
        // A null certificate is accepted: the message then ends in "null" and getCertificateType
        // returns null.
        super("Unsupported certificate type: " + (certificate == null ? null : certificate.getType()));
        this.certificateType = certificate == null ? null : certificate.getType();
    }

    /** The type of the rejected certificate, e.g. "PGP". */
    public String getCertificateType() {
        return certificateType;
    }
}
