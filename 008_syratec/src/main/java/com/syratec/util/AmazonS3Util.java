package com.syratec.util;

import com.amazonaws.ApacheHttpClientConfig;
import com.amazonaws.ClientConfiguration;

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

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

public class AmazonS3Util {
    
    public static final String SCHEMA = "s3://";
    private static volatile ClientConfiguration clientConfiguration;

    static {
        clientConfiguration = null;
    }

    private AmazonS3Util() {
        super();
    }

    public static String normalizeBucket(String bucketName) {
        if (bucketName != null && bucketName.startsWith(SCHEMA)) {
            bucketName = bucketName.substring(SCHEMA.length());
        }
        return bucketName;
    }

    public static ClientConfiguration getClientConfiguration() throws IOException {
    	// Reads the volatile field once into a local, so the null check and the return see the
    	// same value.
    	ClientConfiguration configuration = clientConfiguration;
        if (configuration == null) {
            // When this system property is "true", nothing is built and null is returned uncached
            // on every call.
            if (Boolean.getBoolean("com.amazonaws.sdk.disableCertChecking")) {
                configuration = null;
            } 
            else {
                File cacerts = new File(System.getProperty("java.home") +
                        File.separatorChar +
                        "lib" +
                        File.separatorChar +
                        "security" +
                        File.separatorChar +
                        "cacerts");
                // If the keystore file is absent, null is returned and nothing is cached, so later
                // calls look for it again.
                if (cacerts.exists()) {
                    try (InputStream inputStream = new FileInputStream(cacerts)) {
                        KeyStore keyStore = KeyStore.getInstance("JKS");
                        keyStore.load(inputStream, "changeit".toCharArray());
                        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
                        tmf.init(keyStore);
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, tmf.getTrustManagers(), null);
                        configuration = new ClientConfiguration();
                        ApacheHttpClientConfig apacheClient = configuration.getApacheHttpClientConfig();
                        apacheClient.setSslSocketFactory(new SSLConnectionSocketFactory(sslContext));
                        // Cached only after the socket factory is set, so other threads never read
                        // a half-built configuration.
                        clientConfiguration = configuration;
                    } catch (KeyStoreException|CertificateException|NoSuchAlgorithmException|KeyManagementException e) {
                        // Security API failures are wrapped as IOException, the single checked
                        // exception callers handle; file read errors are already IOException.
                        throw new IOException(e.getMessage(), e);
                    }
                }
            }
        }
        return configuration;
    }

    public static void setClientConfiguration(ClientConfiguration clientConfiguration) {
        AmazonS3Util.clientConfiguration = clientConfiguration;
    }
}
