package com.syratec.cc.conf.auth.oauth2;

/**
 * Key store formats of a JWT key store flow; the name is the one java.security.KeyStore takes.
 */
public enum KeyStoreType {
    /**
     * Renaming a constant changes the key store type that is requested.
     */
    JKS,
    JCEKS,
    PKCS12
}
