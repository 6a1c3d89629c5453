package com.syratec.auth.phoenix;

import java.net.URI;
import java.util.Collection;

/**
 * Settings of the multi-factor sign-in flow that the JWT validation reads.
 */
public interface MFAFlowConfiguration {

    /**
     * Name of the token claim that carries the domain id.
     */
    String domainId();

    /**
     * Issuers allowed for every domain.
     */
    Collection<URI> issuer();

    /**
     * Issuers allowed for the given domain (empty when none).
     */
    Collection<URI> issuer(Long domainId);

    /**
     * Connect timeout, ms, of the calls to an issuer.
     */
    int connectionTimeout();

    /**
     * Read timeout, ms, of the calls to an issuer.
     */
    int readTimeout();
}
