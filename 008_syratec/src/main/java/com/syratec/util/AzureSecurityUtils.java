/*
 * Lazily builds and caches a Netty client-side SslContext that trusts the certificates in the
 * running JDK's cacerts keystore. The result is kept in one volatile static field after the first
 * successful build.
 */
package com.syratec.util;

import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.JdkSslContext;
import io.netty.handler.ssl.SslContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AzureSecurityUtils {
    
    private static volatile SslContext sslContext;

    static {
        sslContext = null;
    }

    private AzureSecurityUtils() {
        super();
    }

    public static SslContext getSslContext() throws IOException {
        // Reads the volatile field once, so the check and the returned value agree.
        SslContext sslContextCopy = sslContext;
        if (sslContextCopy == null) {
            File cacerts = new File(System.getProperty("java.home") +
                    File.separatorChar +
                    "lib" +
                    File.separatorChar +
                    "security" +
                    File.separatorChar +
                    "cacerts");
            // A missing keystore file yields null without caching, so the next call tries again.
            if (cacerts.exists()) {
                try (InputStream inputStream = new FileInputStream(cacerts)) {
                    KeyStore keyStore = KeyStore.getInstance("JKS");
                    keyStore.load(inputStream, "changeit".toCharArray());
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
                    tmf.init(keyStore);
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, tmf.getTrustManagers(), null);
                    // The true flag makes this a client-mode context, and ClientAuth.NONE requests
                    // no client certificate.
                    sslContextCopy = new JdkSslContext(context, true, ClientAuth.NONE);
                    // Published only after it is fully built.
                    sslContext = sslContextCopy;
                } catch (KeyStoreException|CertificateException|NoSuchAlgorithmException|KeyManagementException e) {
                    // Wraps security API failures so callers handle only IOException.
                    throw new IOException(e.getMessage(), e);
                }
            }
        }

        return sslContextCopy;
    }
}
