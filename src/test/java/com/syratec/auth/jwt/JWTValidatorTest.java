/*
 * Tests that the JWT validator accepts an RS256 token only after checking its header, its issuer
 * against the domain's allowed list, the signature against the key published by that issuer, and
 * its time claims. The validator is built with a stream handler that records every URL it opens
 * and answers with the current `discovery` text. Its key-provider hook is overridden to record the
 * key set address and serve one key. The recorded lists show how far validation got before a
 * refusal: `opened` stays empty when the header or issuer fails, and `keySets` stays empty when
 * discovery yields no key set address.
 */
package com.syratec.auth.jwt;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.auth0.jwk.Jwk;
import com.auth0.jwk.JwkProvider;
import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.syratec.auth.phoenix.MFAFlowConfiguration;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * RS256 token validation: the issuer's discovery document is served by a stream handler and its
 * key set by the provider, both in memory.
 */
class JWTValidatorTest {

    /**
     * Issuer URI placed in every token and listed as allowed for domain 42; the discovery URL is
     * derived from it by appending the well-known path.
     */
    private static final String ISSUER = "https://login.example.test/oauth2/default";
    /**
     * Key set address named by the default discovery document; the first test expects the
     * validator to pass exactly this to the provider hook.
     */
    private static final String JWKS = "https://login.example.test/oauth2/default/v1/keys";
    /**
     * One hour in milliseconds (3,600,000), used to push time claims one hour into the past or
     * future.
     */
    private static final long HOUR = 3600_000L;

    /**
     * Generated once for the whole class in `keys()` and shared by every test; tokens signed with
     * this pair match the one published key.
     */
    private static KeyPair keys;
    /**
     * Second pair whose public half is never published, so a token signed with it fails signature
     * verification.
     */
    private static KeyPair otherKeys;

    private MFAFlowConfiguration configuration;
    /**
     * Reassigned per test, and read each time a connection's stream is requested, so a test can
     * change the discovery answer after setUp.
     */
    private String discovery;
    /**
     * URLs opened through the handler, in order; a fresh list per test instance.
     */
    private final List<String> opened = new ArrayList<String>();
    /**
     * Key set URLs the validator handed to the provider hook.
     */
    private final List<URL> keySets = new ArrayList<URL>();
    private JWTValidator validator;

    @BeforeAll
    static void keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        otherKeys = generator.generateKeyPair();
    }

    @BeforeEach
    void setUp() throws Exception {
        // Domain 42 allows ISSUER, domain 99 allows none, and the global list starts empty, so
        // only the per-domain entry admits the default token.
        configuration = mock(MFAFlowConfiguration.class);
        when(configuration.domainId()).thenReturn("domainId");
        when(configuration.issuer()).thenReturn(Collections.<URI>emptyList());
        when(configuration.issuer(42L)).thenReturn(Collections.singletonList(new URI(ISSUER)));
        when(configuration.issuer(99L)).thenReturn(Collections.<URI>emptyList());
        when(configuration.connectionTimeout()).thenReturn(1000);
        when(configuration.readTimeout()).thenReturn(1000);
        discovery = "{\"issuer\":\"" + ISSUER + "\",\"jwks_uri\":\"" + JWKS + "\"}";

        // The validator opens its discovery URL through this handler, as the first test's check of
        // `opened` shows; no network is used.
        URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) {
                opened.add(u.toString());
                HttpsURLConnection connection = mock(HttpsURLConnection.class);
                try {
                    // thenAnswer builds a new stream on every call from the current `discovery`,
                    // so an earlier read never exhausts it and later reassignments take effect.
                    when(connection.getInputStream()).thenAnswer(
                            i -> new ByteArrayInputStream(discovery.getBytes(StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    // getInputStream declares a checked exception, which the stubbing call must
                    // handle even though the mock never throws it.
                    throw new IllegalStateException(e);
                }
                return connection;
            }
        };
        final Jwk jwk = jwk("key-1", (RSAPublicKey) keys.getPublic());
        // Anonymous subclass replacing getProvider, which the test can override because it is
        // visible in this package, so key lookup records its URL and never fetches anything.
        validator = new JWTValidator(configuration, handler) {
            @Override
            JwkProvider getProvider(URL jwkUri) {
                keySets.add(jwkUri);
                return keyId -> {
                    if (!"key-1".equals(keyId)) {
                        // Any key id other than key-1 is reported as not found; the test expects
                        // the validator to turn this into "Error during signature validation".
                        throw new com.auth0.jwk.SigningKeyNotFoundException("no key " + keyId, null);
                    }
                    return jwk;
                };
            }
        };
    }

    /** A token signed with the issuer's published key, for a domain that allows the issuer, passes. */
    @Test
    void tokenSignedByAnAllowedIssuerIsValid() throws Exception {
        DecodedJWT token = JWT.decode(token().sign(rs256(keys)));

        assertDoesNotThrow(() -> validator.validate(token));

        // Discovery is expected to be fetched exactly once, at ISSUER plus
        // "/.well-known/openid-configuration".
        assertEquals(Collections.singletonList(ISSUER + "/.well-known/openid-configuration"), opened);
        assertEquals(JWKS, keySets.get(0).toString());
    }

    /** Algorithm, key id and issuer are refused before the issuer is asked for anything. */
    @Test
    void headerAndIssuerAreCheckedBeforeAnyCall() throws Exception {
        // Each of these four tokens breaks exactly one rule: HMAC algorithm, no key id, an issuer
        // without a scheme, and a domain (99) whose allowed list is empty.
        DecodedJWT hmac = JWT.decode(token().sign(Algorithm.HMAC256("secret")));
        DecodedJWT noKeyId = JWT.decode(JWT.create().withIssuer(ISSUER).withClaim("domainId", 42L)
                .sign(rs256(keys)));
        DecodedJWT notAnUri = JWT.decode(token().withIssuer("login.example.test").sign(rs256(keys)));
        DecodedJWT otherDomain = JWT.decode(token().withClaim("domainId", 99L).sign(rs256(keys)));

        assertTrue(refusal(hmac).contains("HS256"));
        assertTrue(refusal(noKeyId).startsWith("Key ID is required"));
        assertTrue(refusal(notAnUri).startsWith("Issuer(URI) is required"));
        assertEquals("Issuer URI(" + ISSUER + ") is not white listed", refusal(otherDomain));
        // None of the refusals may have opened a connection, so these checks run before discovery.
        assertTrue(opened.isEmpty());
    }

    /** The globally allowed issuers pass for every domain. */
    @Test
    void globallyAllowedIssuerPassesForAnyDomain() throws Exception {
        // Re-stubbing the global list overrides setUp's empty list for this test only; domain 99
        // then passes through the global entry.
        when(configuration.issuer()).thenReturn(Collections.singletonList(new URI(ISSUER)));
        DecodedJWT token = JWT.decode(token().withClaim("domainId", 99L).sign(rs256(keys)));

        assertDoesNotThrow(() -> validator.validate(token));
    }

    /** A token signed with another key, or with a key id the issuer does not publish, is refused. */
    @Test
    void signatureMustMatchThePublishedKey() throws Exception {
        DecodedJWT forged = JWT.decode(token().sign(rs256(otherKeys)));
        DecodedJWT unknownKey = JWT.decode(token().withKeyId("key-2").sign(rs256(keys)));

        // The forged token carries key-1 and reaches the published key, but its signature comes
        // from `otherKeys`.
        assertThrows(JWTVerificationException.class, () -> validator.validate(forged));
        assertEquals("Error during signature validation", refusal(unknownKey));
    }

    /** The time claims are checked once the signature holds. */
    @Test
    void expiredOrNotYetValidTokensAreRefused() throws Exception {
        // Each token below has a valid signature and one time claim an hour off, so its refusal
        // comes only from the time checks.
        long now = System.currentTimeMillis();
        DecodedJWT expired = JWT.decode(token().withExpiresAt(new Date(now - HOUR)).sign(rs256(keys)));
        DecodedJWT early = JWT.decode(token().withNotBefore(new Date(now + HOUR)).sign(rs256(keys)));
        DecodedJWT future = JWT.decode(token().withIssuedAt(new Date(now + HOUR)).sign(rs256(keys)));

        assertEquals("JWT Token is used AFTER it's expiration time", refusal(expired));
        assertEquals("JWT Token is used BEFORE it's 'Not before' time", refusal(early));
        assertEquals("JWT Token is used BEFORE it's issued time", refusal(future));
    }

    /** A discovery document without a key set address is refused. */
    @Test
    void discoveryWithoutKeySetIsRefused() throws Exception {
        DecodedJWT token = JWT.decode(token().sign(rs256(keys)));

        // A null jwks_uri and an empty one get different messages.
        discovery = "{\"issuer\":\"" + ISSUER + "\",\"jwks_uri\":null}";
        assertEquals("JWK URI is not specified", refusal(token));
        discovery = "{\"issuer\":\"" + ISSUER + "\",\"jwks_uri\":\"\"}";
        assertEquals("JWK URI is specified incorrectly(empty)", refusal(token));
        // Neither refusal may reach the provider hook.
        assertTrue(keySets.isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private String refusal(DecodedJWT token) {
        // Returns the message of the exception validate must throw; the test fails if none is
        // thrown.
        return assertThrows(JWTVerificationException.class, () -> validator.validate(token)).getMessage();
    }

    /**
     * Baseline claims that pass every check: key id key-1, the allowed issuer, and domain 42;
     * tests override one claim to break one rule.
     */
    private static JWTCreator.Builder token() {
        return JWT.create().withKeyId("key-1").withIssuer(ISSUER).withSubject("agent@example.test")
                .withClaim("domainId", 42L);
    }

    private static Algorithm rs256(KeyPair pair) {
        return Algorithm.RSA256((RSAPublicKey) pair.getPublic(), (RSAPrivateKey) pair.getPrivate());
    }

    /**
     * Builds the single published JWK from the public key, with modulus and exponent in unpadded
     * base64url as the JWK format requires.
     */
    private static Jwk jwk(String keyId, RSAPublicKey key) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("kid", keyId);
        values.put("kty", "RSA");
        values.put("alg", "RS256");
        values.put("use", "sig");
        values.put("n", encoder.encodeToString(unsigned(key.getModulus().toByteArray())));
        values.put("e", encoder.encodeToString(unsigned(key.getPublicExponent().toByteArray())));
        return Jwk.fromValues(values);
    }

    /**
     * BigInteger.toByteArray is two's complement, so a 2048-bit modulus with its top bit set comes
     * out as 257 bytes led by a zero. That sign byte is stripped to give 256 bytes. A one-byte
     * array is kept as is, so a value of zero stays one zero byte.
     */
    private static byte[] unsigned(byte[] bytes) {
        if (bytes.length > 1 && bytes[0] == 0) {
            byte[] copy = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, copy, 0, copy.length);
            return copy;
        }
        return bytes;
    }
}
