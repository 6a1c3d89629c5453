package com.syratec.cc.ssl;

/**
 * Event listener interface
 */
public interface CertificateManagerEventListener {

    /**
     * Called each time the ssl context has been updated
     */
    void onSslContextUpdate();

}
