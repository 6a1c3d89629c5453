package com.syratec.cc.conf.auth.oauth2;

/**
 * Signature algorithms of a generated JWT.
 */
public enum SignatureType {
    /**
     * RSA signatures with SHA-256, SHA-384 and SHA-512, as named in JWS.
     */
    RS256,
    RS384,
    RS512
}
