package com.syratec.cc.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CCCertificateManagerTest {

    @Test
    void theAcceptAllTrustManagerNamesAnEmptyIssuerListNotNull() {
        // X509TrustManager requires a non-null array; JSSE reads it when it asks a peer for a certificate
        assertEquals(0, new CCCertificateManager.AllAcceptingTrustManager().getAcceptedIssuers().length);
    }
}
