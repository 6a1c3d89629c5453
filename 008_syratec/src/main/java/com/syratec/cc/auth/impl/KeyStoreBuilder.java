package com.syratec.cc.auth.impl;

import com.syratec.cc.conf.auth.oauth2.KeyStoreType;
import com.syratec.util.StrUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Loads a key store of the given type from a stream, with an optional password and provider.
 */
final class KeyStoreBuilder {

    private InputStream inputStream;
    private KeyStoreType keyStoreType;
    private String password;
    private String provider;

    private KeyStoreBuilder() {
    }

    static KeyStoreBuilder builder() {
        return new KeyStoreBuilder();
    }

    KeyStoreBuilder withInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }

    KeyStoreBuilder withKeyStoreType(KeyStoreType keyStoreType) {
        this.keyStoreType = keyStoreType;
        return this;
    }

    KeyStoreBuilder withPassword(String password) {
        this.password = password;
        return this;
    }

    KeyStoreBuilder withProvider(String provider) {
        this.provider = provider;
        return this;
    }

    /**
     * Without a type the platform default type is used; without a provider the first one that
     * supports the type.
     */
    KeyStore build() throws GeneralSecurityException, IOException {
        // The enum constant's name is used as the key store type string.
        String type = keyStoreType != null ? keyStoreType.name() : KeyStore.getDefaultType();
        // A blank provider counts as none.
        KeyStore keyStore = StrUtils.isBlank(provider)
                ? KeyStore.getInstance(type)
                : KeyStore.getInstance(type, provider);
        // A blank password becomes null rather than an empty char array.
        char[] pwd = StrUtils.isBlank(password) ? null : password.toCharArray();
        // The builder owns the stream and closes it even when loading fails; with no stream, load
        // creates an empty key store.
        try (InputStream in = inputStream) {
            keyStore.load(in, pwd);
        }
        return keyStore;
    }
}
