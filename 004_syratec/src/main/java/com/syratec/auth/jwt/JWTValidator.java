/*
 * Checks a decoded JWT and throws `JWTVerificationException` on the first rule it breaks. The
 * order is: RS256 only, a non-empty key id, and a whitelisted issuer. Then the signature is
 * checked against a key fetched over the network. Last come the issued-at, expiry and not-before
 * times. The signing key is found in two steps: the issuer's OpenID discovery document gives a
 * `jwks_uri`, and that URI is queried for the key with the token's key id. The optional
 * `URLStreamHandler` is attached to both URLs, so one injected handler serves both fetches.
 */
package com.syratec.auth.jwt;

import com.auth0.jwk.InvalidPublicKeyException;
import com.auth0.jwk.Jwk;
import com.auth0.jwk.JwkException;
import com.auth0.jwk.JwkProvider;
import com.auth0.jwk.UrlJwkProvider;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.syratec.auth.phoenix.MFAFlowConfiguration;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;

public class JWTValidator {
    private static final String WELL_KNOWN_OPENID_CONFIGURATION = "/.well-known/openid-configuration";
    private static final String RS_256 = "RS256";
    private static final String JWK_URI_PROPERTY = "jwks_uri";

    private static final String ALGORITHM_IS_NOT_ALLOWED_MSG = "Algorithm %s for JWT signature validation is not supported, only RS256 is allowed";
    private static final String JWT_NBF_VALIDATION_FAILED_MSG = "JWT Token is used BEFORE it's 'Not before' time";
    private static final String JWT_EXP_VALIDATION_FAILED_MSG = "JWT Token is used AFTER it's expiration time";
    private static final String JWT_ISS_VALIDATION_FAILED_MSG = "JWT Token is used BEFORE it's issued time";
    private static final String JWT_NO_KID_MSG = "Key ID is required for RSA256 token validation algorithm";
    private static final String JWT_NO_ISSUER_MSG = "Issuer(URI) is required for RSA256 token validation algorithm";
    private static final String JWK_NULL_MSG = "JWK URI is not specified";
    private static final String JWK_EMPTY_MSG = "JWK URI is specified incorrectly(empty)";
    private static final String JWT_ISSUER_NOT_ALLOWED_MSG = "Issuer URI(%s) is not white listed";
    private static final String JWT_SIGNATURE_VALIDATION_MSG = "Error during signature validation";

    private final MFAFlowConfiguration configuration;
    /**
     * Null means the JDK's default handler for the URL's protocol is used.
     */
    private URLStreamHandler handler;

    public JWTValidator(MFAFlowConfiguration configuration) {
        this(configuration, null);
    }

    JWTValidator(MFAFlowConfiguration configuration, URLStreamHandler handler) {
        this.configuration = configuration;
        this.handler = handler;
    }

    public void validate(DecodedJWT token) throws URISyntaxException {
        validateAlgorithm(token);
        String keyId = token.getKeyId();
        String issuer = token.getIssuer();
        validateKeyId(keyId);
        // The issuer may appear either in the global whitelist or in the list for the domain whose
        // id is read from the claim named by `configuration.domainId()`.
        validateIssuer(issuer, token.getClaim(configuration.domainId()).asLong());
        // throws JWTVerificationException in case signature validation fails
        validationAlgorithm(keyId, issuer).verify(token);
        // The time checks run only after the signature is verified. A claim that is absent passes,
        // because `validateTime` returns early on null.
        validateTime(token.getIssuedAt(), iss -> iss != null && iss.getTime() <= System.currentTimeMillis(), JWT_ISS_VALIDATION_FAILED_MSG);
        // Expiry is strict: a token whose `exp` equals the current millisecond is already
        // rejected.
        validateTime(token.getExpiresAt(), exp -> exp != null && exp.getTime() > System.currentTimeMillis(), JWT_EXP_VALIDATION_FAILED_MSG);
        // Not-before is also strict, so `nbf` equal to now fails; `iat` equal to now passes.
        validateTime(token.getNotBefore(), nbf -> nbf != null && nbf.getTime() < System.currentTimeMillis(), JWT_NBF_VALIDATION_FAILED_MSG);
    }

    private void validateAlgorithm(DecodedJWT token) {
        final String algorithm = token.getAlgorithm();
        if (!RS_256.equals(algorithm)) {
            throw new JWTVerificationException(String.format(ALGORITHM_IS_NOT_ALLOWED_MSG, algorithm));
        }
    }

    private void validateKeyId(String keyId) {
        if (Strings.isNullOrEmpty(keyId)) {
            throw new JWTVerificationException(JWT_NO_KID_MSG);
        }
    }

    private void validateIssuer(String issuer, Long domainId) throws URISyntaxException {
        if (Strings.isNullOrEmpty(issuer) || !issuer.contains(":")) {
            throw new JWTVerificationException(JWT_NO_ISSUER_MSG);
        }
        URI issuerURI = new URI(issuer);
        if (!configuration.issuer().contains(issuerURI) && !configuration.issuer(domainId).contains(issuerURI)) {
            throw new JWTVerificationException(String.format(JWT_ISSUER_NOT_ALLOWED_MSG, issuer));
        }
    }

    /**
     * Network and key-lookup failures, including an unknown key id, are wrapped in
     * `JWTVerificationException`, so callers see one exception type.
     */
    private Algorithm validationAlgorithm(String keyId, String issuer) {
        try {
            URL jwkUri = getJWKUri(issuer);
            JwkProvider provider = getProvider(jwkUri);
            Jwk jwk = provider.get(keyId);
            return getAlgorithm(jwk);
        } catch (JwkException | IOException e) {
            throw new JWTVerificationException(JWT_SIGNATURE_VALIDATION_MSG, e);
        }
    }

    private URL getJWKUri(String issuer) throws IOException {
        HttpsURLConnection openIdConnection = (HttpsURLConnection) new URL(new URL(issuer + WELL_KNOWN_OPENID_CONFIGURATION), "", handler).openConnection();
        openIdConnection.setConnectTimeout(configuration.connectionTimeout());
        openIdConnection.setReadTimeout(configuration.readTimeout());
        openIdConnection.connect();
        try (InputStream inputStream = openIdConnection.getInputStream();
             Reader inputReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))
        ) {
            JsonObject openIdConfiguration = new Gson().fromJson(inputReader, JsonObject.class);
            String jwkUri = getJWKUri(openIdConfiguration);
            // The JWKS URL is wrapped with the same handler as the discovery URL.
            return new URL(new URL(jwkUri), "", handler);
        }
    }

    private String getJWKUri(JsonObject openIdConfiguration) {
        // A missing key and a JSON null are both reported as unspecified. A non-primitive value
        // makes `getAsJsonPrimitive` throw on the next statement.
        if (!openIdConfiguration.has(JWK_URI_PROPERTY) || openIdConfiguration.get(JWK_URI_PROPERTY).isJsonNull()) {
            throw new JWTVerificationException(JWK_NULL_MSG);
        }

        String jwkUri = openIdConfiguration.get(JWK_URI_PROPERTY).getAsJsonPrimitive().getAsString();
        if (Strings.isNullOrEmpty(jwkUri)) {
            throw new JWTVerificationException(JWK_EMPTY_MSG);
        }
        return jwkUri;
    }

    /**
     * A null date is treated as valid. Otherwise the predicate decides, and on failure the given
     * message becomes the exception text.
     */
    private void validateTime(Date value, Predicate<Date> timeValidator, String failMessage) {
        if (value == null) {
            return;
        }
        if (!timeValidator.test(value)) {
            throw new JWTVerificationException(failMessage);
        }
    }

    @VisibleForTesting
    Algorithm getAlgorithm(Jwk jwk) throws InvalidPublicKeyException {
        // The JWK's public key must be RSA or the cast fails. With a null private key, the
        // algorithm can only verify signatures.
        return Algorithm.RSA256((RSAPublicKey) jwk.getPublicKey(), null);
    }

    @VisibleForTesting
    JwkProvider getProvider(URL jwkUri) {
        // Builds a provider that downloads keys from the JWKS URL, using the configured read and
        // connection timeouts.
        return new UrlJwkProvider(jwkUri, configuration.readTimeout(), configuration.connectionTimeout(), null);
    }
}
