/*
 * Caches one HTTP Authorization header per auth profile id and replaces it on demand, either by
 * building a Basic header locally or by calling an OAuth2 token endpoint. Profile notifications
 * (onInit, onCreated, onUpdated, onRemoved) keep a map of AtomicReference holders in step with the
 * profile manager, seeding each id with an already expired placeholder item, and init blocks until
 * onInit has run. Readers look up the holder, and when its item expires before now plus the
 * requested minimum lifetime, they lock that item so that one thread fetches a replacement. OAuth2
 * fetches post a URL-encoded form through a loaned HTTP client under a single deadline and turn
 * the JSON reply into a bearer header with an expiry. SSL context updates and explicit
 * invalidation reset items to expired, so the next read fetches again.
 */
package com.syratec.cc.auth.impl;

import com.syratec.cc.auth.AuthMediatorApp;
import com.syratec.cc.conf.auth.AuthCfg;
import com.syratec.cc.conf.auth.AuthProfileManager;
import com.syratec.cc.conf.auth.AuthProfileNotificationListener;
import com.syratec.cc.conf.auth.AuthProfileNotificationSource;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.conf.auth.basic.BasicAuthCfg;
import com.syratec.cc.conf.auth.oauth2.ClientCredentialsFlow;
import com.syratec.cc.conf.auth.oauth2.CredentialsSupplyOption;
import com.syratec.cc.conf.auth.oauth2.JwtFlow;
import com.syratec.cc.conf.auth.oauth2.JwtKeyStoreFlow;
import com.syratec.cc.conf.auth.oauth2.KeyStoreParameters;
import com.syratec.cc.conf.auth.oauth2.OAuth2Cfg;
import com.syratec.cc.conf.auth.oauth2.OAuth2Flow;
import com.syratec.cc.conf.auth.oauth2.ResourceOwnerPasswordCredentialsFlow;
import com.syratec.cc.conf.auth.oauth2.SignatureType;
import com.syratec.cc.interfaces.ObjectDoesNotExistException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.ssl.CertificateManagerEventListener;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.util.RemainingTimeSupplier;
import com.syratec.ivr.modules.httpclient.DefaultApiRequest;
import com.syratec.ivr.modules.httpclient.api.ApiHttpClient;
import com.syratec.ivr.modules.httpclient.api.ApiMessage;
import com.syratec.ivr.modules.httpclient.api.ApiRequest;
import com.syratec.ivr.modules.httpclient.api.ApiResponse;
import com.syratec.ivr.modules.httpclient.api.factory.ApiHttpClientLoaner;
import com.syratec.util.Base64;
import com.syratec.util.CastUtils;
import com.syratec.util.Listenable;
import com.syratec.util.StrUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.channels.InterruptedByTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicNameValuePair;
import org.jboss.logging.Logger;

/**
 * Implements the mediator API and both listener interfaces, so the same instance receives the
 * profile and certificate events that reset its own cache.
 */
public class AuthMediatorImpl implements AuthMediatorApp, AuthProfileNotificationListener, CertificateManagerEventListener {

    /**
     * Upper bound in bytes on a token response body read in extractResponseBody: 3 * 1024 * 1024 =
     * 3,145,728; a larger body becomes an IOException.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int MAX_ENTITY_SIZE = 3 * 1024 * 1024;  // 3 MB

    /**
     * Multiplier from seconds to milliseconds in all expiry arithmetic.
     */
    private static final int ONE_SECOND_MS = 1000;
    /**
     * One hour in seconds (3600); the lifetime of Basic headers and the cap on token lifetime for
     * the client-credentials and password flows.
     */
    private static final int DEFAULT_EXPIRATION_TIME_IN_SEC = (int) TimeUnit.SECONDS.convert(1, TimeUnit.HOURS);

    private final Logger log;
    private final Listenable<CertificateManagerEventListener> certManagerEventSource;
    private final ApiHttpClientLoaner httpClientLoaner;
    /**
     * One holder per known profile id; the AtomicReference lets a reader keep the holder after
     * lookup and still see later replacements, and a null inside it means the profile was removed.
     */
    private final Map<Long, AtomicReference<CacheItem>> authHeadersCache;
    /**
     * Millisecond clock for every cached expiry time, separate from getCurrentTimeSupplier, which
     * drives the request deadline.
     */
    private final Supplier<Long> timeProvider;
    private final Supplier<AuthProfileManager> authProfileManagerSupplier;
    /**
     * Resolves an id to its current profile value; bound to the manager the supplier returned at
     * construction time.
     */
    private final Function<Long, AuthProfileValue> authProfileProvider;
    /**
     * Serializes notification handlers and invalidation against each other; the read path never
     * takes this lock.
     */
    private final Object notificationGuard;
    /**
     * Monitor for inited: init waits on it and onInit notifies it.
     */
    private final Object stateGuard;

    /**
     * Set only by onInit, under stateGuard, and never reset.
     */
    private boolean inited;

    /**
     * Maps configured signature types to jjwt algorithms; only the three RSA variants are present,
     * so any other type gives null from get.
     */
    private static final Map<SignatureType, SignatureAlgorithm> signAlgorithmMap = new EnumMap<>(SignatureType.class);

    /**
     * Assigned by init and released by shutdown.
     */
    private AuthProfileNotificationSource.Subscription authProfileSubscription;

    static {
        signAlgorithmMap.put(SignatureType.RS256, SignatureAlgorithm.RS256);
        signAlgorithmMap.put(SignatureType.RS384, SignatureAlgorithm.RS384);
        signAlgorithmMap.put(SignatureType.RS512, SignatureAlgorithm.RS512);
    }

    /**
     * The method reference below evaluates its receiver immediately, so
     * authProfileManagerSupplier.get() must already return a manager when the constructor runs.
     */
    public AuthMediatorImpl(@NonNull Params params) {
        this.log = params.getLog();
        this.certManagerEventSource = params.getCertManagerEventSource();
        this.httpClientLoaner = params.getHttpClientLoaner();
        this.stateGuard = new Object();
        this.notificationGuard = new Object();
        this.authHeadersCache = new ConcurrentHashMap<>();
        this.timeProvider = params.getTimeProvider();
        this.authProfileManagerSupplier = params.getAuthProfileManagerSupplier();
        this.authProfileProvider = authProfileManagerSupplier.get()::getAuthProfileById;
    }

    /**
     * Registers for certificate events, then subscribes to profile notifications, then blocks
     * until onInit has set inited, which can happen on another thread or during the subscribe call
     * itself.
     */
    @Override
    public void init() {
        log.info("Initing...");

        log.debug("Subscribe to ssl context update notifications");
        certManagerEventSource.addListener(this);

        log.debug("Subscribe to auth profiles update notifications");
        authProfileSubscription = authProfileManagerSupplier.get().subscribeToNotifications(this);

        // An interrupt does not end the wait; it is only recorded here so init still returns an
        // initialized mediator.
        boolean interrupted = false;
        synchronized (stateGuard) {
            // The loop handles spurious wakeups, and when onInit has already run it skips waiting
            // altogether.
            while (!inited) {
                try {
                    stateGuard.wait();
                } catch (InterruptedException err) {
                    log.warn("Initialization is interrupted");
                    interrupted = true;
                }
            }
        }
        // Restores the interrupt status swallowed during the wait so callers can still see it.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        log.info("Inited");
    }

    /**
     * IOUtils.closeQuietly runs each step as a Closeable and swallows its IOException, so a failed
     * unsubscribe does not stop the listener removal.
     */
    @Override
    public void shutdown() {
        IOUtils.closeQuietly(authProfileSubscription::unsubscribe);
        IOUtils.closeQuietly(() -> certManagerEventSource.removeListener(this));

        log.info("Shutdown completed");
    }

    /**
     * Seeds every profile with a fresh expired item under notificationGuard; an id already in the
     * map gets a new holder, and a repeated id simply repeats the put.
     */
    private void loadAuthProfileIds(Collection<AuthProfileValue> profiles) {
        log.debug("Start processing new auth profile lists");

        synchronized (notificationGuard) {
            for (Iterator<Long> i = profiles.stream().map(AuthProfileValue::getId).iterator(); i.hasNext(); ) {
                createCacheItem(i.next());
            }
        }

        log.debug("Finish processing");
    }

    /**
     * Replaces any previous holder for the id with a new one; threads that fetched the old holder
     * keep working on it, unseen by later lookups.
     */
    private void createCacheItem(Long id) {
        authHeadersCache.put(id, new AtomicReference<>(CacheItem.buildInvalidItem(id)));
    }

    /**
     * Reuses the existing holder, so readers that already hold it observe the reset; an update for
     * an id never created fails verifyNotNull with a VerifyException.
     */
    private void updateCacheItem(Long id) {
        AtomicReference<CacheItem> ref = authHeadersCache.get(id);
        Verify.verifyNotNull(ref);
        ref.set(CacheItem.buildInvalidItem(id));
    }

    /**
     * Removing from the map stops new lookups, and the cleared reference also makes an in-flight
     * fetch end with null from processAuthRequest, because its compareAndSet no longer matches and
     * the final get returns null.
     */
    private void removeCacheItem(Long id) {
        AtomicReference<CacheItem> ref = authHeadersCache.remove(id);
        // Clear the reference so that readers still holding it treat the profile as removed
        ref.set(null);
    }

    /**
     * Gives the remaining fields of the last OAuth2 token JSON reply, refreshing the item first
     * under the same lifetime and timeout rules as getAuthHeader; Basic profiles hold a plain
     * CacheItem and get an empty map, as does a null props map.
     */
    @Override
    public Map<String, String> getAuthTokenResponseProps(Long authProfileId, int minLifeTimeMillis, int waitTimeoutMillis)
            throws ObjectDoesNotExistException, IOException, GeneralSecurityException, AuthenticationException {

        Map<String, String> props = null;
        CacheItem cacheItem = readAuthProfile(authProfileId, minLifeTimeMillis, waitTimeoutMillis);
        if (cacheItem instanceof TokenResponseCacheItem) {
            props = ((TokenResponseCacheItem) cacheItem).getTokenResponseProps();
        } else {
            log.info("getAuthTokenResponseProps invoked for non-OAuth2 profile authProfileId=" + authProfileId + ". Return empty result.");
        }

        return MoreObjects.firstNonNull(props, Collections.emptyMap());
    }

    /**
     * Returns the header held by a cache item that lives at least minLifeTimeMillis more, fetching
     * a new one within waitTimeoutMillis when needed.
     */
    @Override
    public Header getAuthHeader(Long authProfileId, int minLifeTimeMillis, int waitTimeoutMillis)
            throws ObjectDoesNotExistException, IOException, GeneralSecurityException, AuthenticationException {

        CacheItem cacheItem = readAuthProfile(authProfileId, minLifeTimeMillis, waitTimeoutMillis);

        return cacheItem.getValue();
    }

    /**
     * The deadline starts here, so time spent blocked on the per-item lock, the HTTP exchange and
     * reading the body all count against waitTimeoutMillis.
     */
    private CacheItem readAuthProfile(Long authProfileId, int minLifeTimeMillis, int waitTimeoutMillis)
            throws ObjectDoesNotExistException, IOException, GeneralSecurityException, AuthenticationException {

        // Once the budget is used up, checks raise InterruptedByTimeoutException, a subclass of
        // IOException, with elapsed time measured by getCurrentTimeSupplier.
        final RemainingTimeSupplier<InterruptedByTimeoutException> remainingTimeSupplier =
                RemainingTimeSupplier.createForTimeout(
                        waitTimeoutMillis,
                        passedTime -> {
                            log.debug("Processing time [" + passedTime + " ms] has exceeded timeout [" + waitTimeoutMillis + " ms].");
                            return new InterruptedByTimeoutException();
                        },
                        getCurrentTimeSupplier()
                );

        AtomicReference<CacheItem> headerCacheItemRef = authHeadersCache.get(authProfileId);

        CacheItem existentHeaderCacheItem;
        // A missing holder means the id was never loaded or was removed; a null inside the holder
        // means it was removed after this thread looked it up.
        if ((headerCacheItemRef == null) || ((existentHeaderCacheItem = headerCacheItemRef.get()) == null)) {
            throw new ObjectDoesNotExistException("AuthProfile with id=" + authProfileId);
        }

        // Example: now = 10,000 and minLifeTimeMillis = 5,000 give 15,000, so an item expiring at
        // 12,000 is refreshed; placeholders expire at -1 and always fail this check.
        final long minExpirationTime = timeProvider.get() + minLifeTimeMillis;
        if (!existentHeaderCacheItem.isValid(minExpirationTime)) {
            CacheItem newHeaderCacheItem;
            try {
                // Catching Throwable only adds a debug log; the rethrow keeps the original
                // exception and its checked type.
                newHeaderCacheItem = processAuthRequest(authProfileId, headerCacheItemRef, remainingTimeSupplier);
            } catch (Throwable err) {
                log.debug("Request failed ", err);
                throw err;
            }

            // Null means the profile disappeared, either before the lock or while the request was
            // running.
            if (newHeaderCacheItem != null) {
                return newHeaderCacheItem;
            } else {
                throw new ObjectDoesNotExistException("AuthProfile with id=" + authProfileId);
            }
        }

        return existentHeaderCacheItem;
    }

    /**
     * Wall clock for the request deadline; package-visible so tests can replace it.
     */
    @VisibleForTesting
    LongSupplier getCurrentTimeSupplier() {
        return System::currentTimeMillis;
    }

    /**
     * Unknown ids are ignored; the existing holder is refilled rather than replaced, so readers
     * that already hold it see the reset.
     */
    @Override
    public void invalidateAuthHeader(Long authProfileId) {
        log.debug("invalidateAuthHeader, authProfileId=" + authProfileId);

        // A null id throws NullPointerException carrying the message "authProfileId", after the
        // debug line has been logged.
        Preconditions.checkNotNull(authProfileId, "authProfileId");

        synchronized (notificationGuard) {
            AtomicReference<CacheItem> ref = authHeadersCache.get(authProfileId);
            if (ref != null) {
                // The next read finds an expired item and requests a new header
                ref.set(CacheItem.buildInvalidItem(authProfileId));
            }
        }
    }

    /**
     * Reads the profile value afresh on each fetch so that the request uses the current
     * configuration.
     */
    private CacheItem processAuthRequest(Long authProfileId,
                                         AtomicReference<CacheItem> headerCacheItemRef,
                                         RemainingTimeSupplier<InterruptedByTimeoutException> remainingTimeSupplier)
            throws IOException, GeneralSecurityException, AuthenticationException {

        log.debug("Start processing auth request, id=" + authProfileId);

        try {
            // Looking up the profile first lets a profile deleted in the manager end as null even
            // if its holder is still present.
            AuthProfileValue authProfileValue = authProfileProvider.apply(authProfileId);
            CacheItem currentCacheItem = headerCacheItemRef.get();
            if ((authProfileValue == null) || (currentCacheItem == null)) {
                log.debug("AuthProfile is not found id=" + authProfileId);
                return null;
            }

            // Only one thread per cache item requests a new header; the others reuse its result
            synchronized (currentCacheItem) {
                // The lock is the item seen before locking; once a winner has swapped in a new
                // item, late threads still lock the old one, so the holder has to be read again
                // here.
                CacheItem latestCacheItem = headerCacheItemRef.get();
                // This recheck uses the bare current time, without the caller's minimum lifetime,
                // so any unexpired item another thread just fetched is reused.
                if (latestCacheItem != null && latestCacheItem.isValid(timeProvider.get())) {
                    log.debug("Return already cached header");
                    return latestCacheItem;
                }

                // The request runs while holding the item lock, so other readers of this profile
                // block until it finishes; on failure the old item stays and the exception
                // propagates.
                CacheItem newCacheItem = requestAuthHeader(authProfileValue, remainingTimeSupplier);
                log.debug("New auth cache item created " + newCacheItem);

                // Keep whatever replaced the item meanwhile (e.g. an invalidation)
                headerCacheItemRef.compareAndSet(currentCacheItem, newCacheItem);

                // Returns whatever the holder now contains: the new item, unless a notification
                // replaced or cleared it meanwhile, in which case it is that item or null.
                return headerCacheItemRef.get();
            }
        } finally {
            log.debug("Processing auth request finished, id=" + authProfileId);
        }
    }

    /**
     * Picks the request builder by flow type and casts the flow to the matching subtype; every
     * branch but default returns.
     */
    private CacheItem requestOAuth2Header(final Long profileId, OAuth2Cfg authCfg,
                                          RemainingTimeSupplier<InterruptedByTimeoutException> remainingTimeSupplier)
            throws AuthenticationException, IOException, GeneralSecurityException {

        OAuth2Flow flow = authCfg.getOAuth2Flow();
        switch (flow.getFlowType()) {
            case JWT:
                return processJwtRequest(profileId, (JwtFlow) flow, remainingTimeSupplier);

            case JWT_KEYSTORE:
                return processJwtKeyStoreRequest(profileId, (JwtKeyStoreFlow) flow, remainingTimeSupplier);

            case CLIENT_CREDENTIALS:
                return processClientCredentialsRequest(profileId, (ClientCredentialsFlow) flow, remainingTimeSupplier);

            case RESOURCE_OWNER_PASSWORD_CREDENTIALS:
                return processResourceOwnerPasswordRequest(profileId, (ResourceOwnerPasswordCredentialsFlow) flow, remainingTimeSupplier);

            default:
                // verify(false) always throws VerifyException, so the null return below is reached
                // only if that changes.
                Verify.verify(false, "Unsupported oauth2 flow type " + flow.getFlowType());
        }
        return null;
    }

    /**
     * Posts grant_type=client_credentials, an optional scope and, depending on the supply option,
     * the client credentials to the flow's auth URL; the token lifetime is capped at one hour from
     * now.
     */
    private CacheItem processClientCredentialsRequest(final Long profileId, ClientCredentialsFlow flow,
                                                      RemainingTimeSupplier<InterruptedByTimeoutException> remainingTimeSupplier)
            throws AuthenticationException, IOException {

        log.debug("Process client credentials auth");

        NameValuePair grantType = new BasicNameValuePair("grant_type", "client_credentials");
        ClientCredentialsAuthData authData = getClientCredentialsAuthData(flow, grantType, timeProvider);

        return processOAuth2(profileId, authData.getParamsBody(), flow.getAuthUrl(),
                authData.getFlowExpTimeInMillis(), authData.getAuthClientCredentialsHeader(), remainingTimeSupplier);
    }

    /**
     * Builds the client part from the nested client-credentials flow, then posts to that flow's
     * auth URL with the resource owner's username and password added to the form.
     */
    private CacheItem processResourceOwnerPasswordRequest(final Long profileId, ResourceOwnerPasswordCredentialsFlow flow,
                                                          RemainingTimeSupplier<InterruptedByTimeoutException> remainingTimeSupplier)
            throws AuthenticationException, IOException {

        log.debug("Process resource owner password credentials auth");

        NameValuePair grantType = new BasicNameValuePair("grant_type", "password");

        ClientCredentialsFlow clientCredentialsFlow = flow.getClientCredentials();
        ClientCredentialsAuthData clientCredentialsAuthData = getClientCredentialsAuthData(clientCredentialsFlow, grantType, timeProvider);

        // Form order: grant_type, optional scope, optional client_id and client_secret, then
        // username and password.
        List<NameValuePair> content = ImmutableList.<NameValuePair>builder()
                .addAll(clientCredentialsAuthData.getParamsBody())
                .add(new BasicNameValuePair("username", flow.getUsername()))
                .add(new BasicNameValuePair("password", flow.getPassword()))
                .build();

        return processOAuth2(profileId, content, clientCredentialsFlow.getAuthUrl(), clientCredentialsAuthData.getFlowExpTimeInMillis(),
                clientCredentialsAuthData.getAuthClientCredentialsHeader(), remainingTimeSupplier);
    }

    /**
     * Parses the configured PEM text into a private key, then continues on the shared JWT path.
     */
    private CacheItem processJwtRequest(final Long profileId, JwtFlow flow,
                                        RemainingTimeSupplier<InterruptedByTimeoutException> remainingTimeSupplier) throws IOException,
            GeneralSecurityException {
        log.debug("Process JWT auth");

        PrivateKey privateKey = parsePrivateKey(flow.getKey());

        return processJwtRequest(profileId, flow, privateKey, remainingTimeSupplier);
    }

    /**
     * No client header is sent on this path, and the JWT audience also serves as the token
     * endpoint URI.
     */
    private CacheItem processJwtRequest(final Long profileId,
                                        JwtFlow flow,
                                        Key privateKey,
                                        RemainingTimeSupplier<InterruptedByTimeoutException> remainingTimeSupplier)
            throws IOException {

        log.debug("Process JWT private key auth");

        Long now = timeProvider.get();
        // Example: now = 1,000,000 and an expiration of 300 s give 1,000,000 + 300,000 = 1,300,000
        // ms, used both as the JWT exp claim and as the cap on the cached header's lifetime.
        long flowExpTimeInMillis = now + flow.getExpiration() * ONE_SECOND_MS;
        String jwt = buildJwt(flow, privateKey, now, flowExpTimeInMillis);

        NameValuePair grantType = new BasicNameValuePair("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
        // The signed JWT travels in the form field "assertion" alongside the jwt-bearer grant
        // type.
        NameValuePair assertion = new BasicNameValuePair("assertion", jwt);

        List<NameValuePair> content = ImmutableList.<NameValuePair>builder().add(grantType).add(assertion).build();

        return processOAuth2(profileId, content, flow.getAudience(), flowExpTimeInMillis, null, remainingTimeSupplier);
    }

    /**
     * Sets sub, aud, iss, iat and exp, adds the flow's custom claims, and signs with the algorithm
     * mapped from the flow's signature type; package-visible for tests.
     */
    @VisibleForTesting
    String buildJwt(JwtFlow flow, Key privateKey, Long now, long flowExpTimeInMillis) {

        JwtBuilder builder = Jwts.builder()
                .setSubject(flow.getSubject())
                .setAudience(flow.getAudience())
                .setIssuer(flow.getIssuer())
                .setIssuedAt(new Date(now))
                .setExpiration(new Date(flowExpTimeInMillis))
                .addClaims(Collections.unmodifiableMap(flow.getCustomClaims()))
                .signWith(signAlgorithmMap.get(flow.getSignatureType()), privateKey);

        // compact() serializes and signs the token into its dot-separated string form.
        return builder.compact();

    }

    /**
     * Loads the private key from the flow's key store and delegates to {@link #processJwtRequest(Long, JwtFlow, Key, RemainingTimeSupplier)}.
     *
     * @throws IOException              for connection problems, invalid JWT flow request parameters
     * @throws GeneralSecurityException if the key store or the private key cannot be read
     */
    private CacheItem processJwtKeyStoreRequest(final Long profileId, JwtKeyStoreFlow flow,
                                                RemainingTimeSupplier<InterruptedByTimeoutException> remainingTimeSupplier)
            throws IOException, GeneralSecurityException {

        log.debug("Process JWT KeyStore auth");

        KeyStoreParameters params = flow.getKeyStoreParameters();
        // The key store is kept in the configuration as Base64 text; it is decoded into memory and
        // loaded with the configured type, password and provider.
        KeyStore keyStore = KeyStoreBuilder.builder()
                .withInputStream(new ByteArrayInputStream(Base64.decode(params.getKeyStoreContents())))
                .withKeyStoreType(params.getKeyStoreType())
                .withPassword(params.getKeyStorePassword())
                .withProvider(params.getProvider())
                .build();

        String privateKeyAlias = params.getKeyAlias();

        // With no alias configured, the first alias in enumeration order that holds a key entry is
        // used; certificate-only entries are skipped.
        if (StrUtils.isBlank(privateKeyAlias)) {
            Enumeration<String> aliases = keyStore.aliases();
            for (; aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                if (keyStore.isKeyEntry(alias)) {
                    privateKeyAlias = alias;
                    break;
                }
            }
        }

        // Still blank at this point means no alias was configured and the store holds no key
        // entry.
        if (StrUtils.isBlank(privateKeyAlias)) {
            throw new IOException("Private key alias is blank");
        }

        // The key password falls back to the key store password; when both are blank the request
        // fails before touching the store.
        String privateKeyPassword = params.getKeyPassword();
        if (StrUtils.isBlank(privateKeyPassword)) {
            privateKeyPassword = params.getKeyStorePassword();
        }

        if (StrUtils.isBlank(privateKeyPassword)) {
            throw new IOException("Private key password is blank");
        }

        // getKey returns null for an unknown alias and throws a GeneralSecurityException subclass
        // when the password does not unlock the key.
        Key privateKey = keyStore.getKey(privateKeyAlias, privateKeyPassword.toCharArray());
        if (privateKey == null) {
            throw new IOException("Private key with alias '" + privateKeyAlias + "' does not exist");
        }

        // The claims, audience and signature type come from the nested JWT flow; only the key
        // comes from the store.
        JwtFlow jwtFlow = flow.getJwtFlow();

        return processJwtRequest(profileId, jwtFlow, privateKey, remainingTimeSupplier);
    }

    /**
     * Runtime failures from PEM parsing are logged and turned into IOException; checked exceptions
     * from the parser pass through unchanged.
     */
    private PrivateKey parsePrivateKey(String pemContent) throws GeneralSecurityException, IOException {
        try {
            return PemFileParser.loadPrivateKeyFromPemFile(pemContent);
        } catch (RuntimeException err) {
            log.error("Failed to load private key from pem", err);
            throw new IOException("Failed to load private key", err);
        }

    }

    /**
     * Borrows a client from the loaner for one request and blocks on get() until the reply has
     * become a cache item or failed.
     */
    private CacheItem processOAuth2(final Long profileId,
                                    List<? extends NameValuePair> content,
                                    String uri,
                                    long flowExpTimeInMillis,
                                    Header extraHeader,
                                    RemainingTimeSupplier<InterruptedByTimeoutException> remainingTimeSupplier
    )
            throws IOException {

        CompletableFuture<QueryResult> loanResult = httpClientLoaner.loan(
                httpClient -> executeQuery(httpClient, uri, content, extraHeader, remainingTimeSupplier)
        );

        try {
            // Building the cache item runs as a stage of the future, so a parse error fails the
            // future and reaches translateError through get().
            return loanResult
                    .<CacheItem>thenApply(queryResult -> getTokenResponseCacheItem(queryResult, profileId, flowExpTimeInMillis))
                    .get();
        } catch (Exception err) {
            // translateError either returns the IOException thrown here or throws a
            // RuntimeException itself.
            throw translateError(err);
        }
    }

    /**
     * Builds a UTF-8 form POST whose request timeout is whatever remains of the caller's budget.
     */
    private CompletableFuture<QueryResult> executeQuery(ApiHttpClient httpClient, String uri, List<? extends NameValuePair> content, Header extraHeader, RemainingTimeSupplier<InterruptedByTimeoutException> remainingTimeSupplier) throws IOException {
        ApiRequest.Builder requestBuilder = DefaultApiRequest.builder()
                .setMethod(ApiRequest.Method.POST)
                .setUri(URI.create(uri));

        // Only the header-based client-credentials option supplies this header.
        if (extraHeader != null) {
            requestBuilder.setHeader(extraHeader.getName(), extraHeader.getValue());
        }

        UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(content, StandardCharsets.UTF_8.name());

        // Checking here makes an exhausted budget fail before anything is sent.
        final long remainingTimeMillis = remainingTimeSupplier.checkAndGetRemainingTimeMillis();

        ApiRequest apiRequest = requestBuilder
                .setRequestTimeout(remainingTimeMillis, TimeUnit.MILLISECONDS)
                .setEntityStream(urlEncodedFormEntity.getContent())
                .setContentType(urlEncodedFormEntity.getContentType().getValue())
                .build();
        log.debug("Executing request " + apiRequest);
        // Status and body handling happen in extractResponseBody; the request text is kept with
        // the body for error messages.
        return httpClient
                .handleResponseFor(apiRequest, apiResponse -> extractResponseBody(apiResponse, remainingTimeSupplier, getCurrentTimeSupplier()))
                .thenApply(responseBody -> convertToQueryResult(responseBody, apiRequest));
    }

    /**
     * Reads the body within the remaining time and the size cap before looking at the status, so a
     * failed call carries its body in the HttpResponseException message.
     */
    private static CompletableFuture<String> extractResponseBody(ApiResponse domainResponse,
                                                                 RemainingTimeSupplier<InterruptedByTimeoutException> remainingTimeSupplier,
                                                                 LongSupplier currentTimeSupplier) throws IOException {
        String content;

        final long remainingTimeMillis = remainingTimeSupplier.checkAndGetRemainingTimeMillis();
        try {
            content = domainResponse.getEntity(remainingTimeMillis, MAX_ENTITY_SIZE, currentTimeSupplier);

        } catch (ApiMessage.TooBigEntityException err) {
            throw new IOException("Entity is too big. Max allowed size is: " + err.getMaxAllowedSize());
        }
        int statusCode = domainResponse.getStatusCode();
        // Example: 200 or 201 complete normally; 302 or 401 raise HttpResponseException with the
        // status code and a message built from the status text and body.
        if (statusCode >= 200 && statusCode < 300) {
            return CompletableFuture.completedFuture(content);
        } else {
            String message = getStatusMessage(domainResponse.getStatusText(), content);
            throw new HttpResponseException(statusCode, message);
        }
    }

    /**
     * Pairs the body with the request's string form so that a malformed-JSON error can name the
     * request.
     */
    private static QueryResult convertToQueryResult(String responseBody, ApiRequest apiRequest) {
        return QueryResult.builder()
                .requestLine(apiRequest.toString())
                .responseBody(responseBody)
                .build();
    }

    /**
     * Example: "Unauthorized" and body "{}" give "Unauthorized", a line separator, then "{}"; a
     * null part is left out and two nulls give an empty string.
     */
    private static String getStatusMessage(String statusText, String content) {
        StringBuilder messageBuilder = new StringBuilder();
        if (statusText != null) {
            messageBuilder.append(statusText).append(System.lineSeparator());
        }
        if (content != null) {
            messageBuilder.append(content);
        }

        return messageBuilder.toString();
    }

    /**
     * Runs inside the future, so the checked IOException is wrapped to cross the function boundary
     * and is unwrapped again in translateError.
     */
    private TokenResponseCacheItem getTokenResponseCacheItem(QueryResult queryResult, Long profileId, long flowExpTimeInMillis) {
        OAuth2SuccessfulResponse oAuth2SuccessfulResponse;
        try {
            oAuth2SuccessfulResponse = parseSuccessResponse(queryResult.getRequestLine(), queryResult.getResponseBody());
        } catch (IOException e) {
            throw CompletableFutureUtil.wrap(e);
        }

        Header authHeader = buildAuthBearerHeader(oAuth2SuccessfulResponse.getAccessToken());

        // The expiry is the earlier of the server's expires_in and the flow cap; example: now = 0
        // and expires_in = 7200 give 7,200,000 against a cap of 3,600,000, so 3,600,000;
        // expires_in = 60 gives 60,000.
        long expTime = oAuth2SuccessfulResponse.getExpiresIn() != null
                ? Math.min(timeProvider.get() + oAuth2SuccessfulResponse.getExpiresIn() * ONE_SECOND_MS, flowExpTimeInMillis)
                : flowExpTimeInMillis;

        return new TokenResponseCacheItem(profileId, authHeader, expTime, oAuth2SuccessfulResponse.getProps());
    }

    /**
     * CompletableFutureUtil.unwrap reaches the underlying cause; IOExceptions, including HTTP
     * status and deadline errors, are returned as they are.
     */
    private static IOException translateError(Exception e) {
        final Throwable unwrap = CompletableFutureUtil.unwrap(e);
        if (unwrap instanceof IOException) {
            return CastUtils.cast(unwrap);
        } else if (unwrap instanceof TimeoutException) {
            // A TimeoutException becomes an IOException so callers need handle only the declared
            // checked types.
            return new IOException("Request timed out", unwrap);
        } else if (unwrap instanceof RuntimeException) {
            throw (RuntimeException) CastUtils.cast(unwrap);
        } else {
            // Any other cause, checked or an Error, is thrown wrapped in a RuntimeException.
            throw new RuntimeException("Unknown error", unwrap);
        }
    }

    /**
     * The loop calls invalidateAuthHeader, which takes notificationGuard again; Java monitors are
     * reentrant, and holding it here keeps notifications from changing the holders while the loop
     * runs.
     */
    @Override
    public void onSslContextUpdate() {
        if (log.isInfoEnabled()) {
            log.info("onSslContextUpdate");
        }

        // Invalidate every cached header so it is requested again with the new SSL context
        synchronized (notificationGuard) {
            authHeadersCache.keySet().forEach(this::invalidateAuthHeader);
        }
    }

    /**
     * Only JSON syntax errors become IOException naming the request; a well-formed body that is
     * not an object fails in getAsJsonObject with a runtime exception instead.
     */
    private static OAuth2SuccessfulResponse parseSuccessResponse(String requestLine, String responseBody) throws IOException {
        try {
            JsonElement jelement = new JsonParser().parse(responseBody);
            JsonObject jobject = jelement.getAsJsonObject();
            return OAuth2SuccessfulResponse.parse(jobject);
        } catch (JsonSyntaxException e) {
            throw new IOException("Malformed auth token JSON response while executing " + requestLine, e);
        }
    }

    /**
     * No network call; the header lives one hour, and an unknown or illegal charset name makes
     * Charset.forName throw.
     */
    private CacheItem requestBasicAuthHeader(Long profileId, BasicAuthCfg authCfg) throws AuthenticationException {
        log.debug("Process basic auth");

        Header header = buildBasicAuthHeader(authCfg.getUserName(), authCfg.getPassword(), Charset.forName(authCfg.getCharset()));
        return new CacheItem(profileId, header, timeProvider.get() + DEFAULT_EXPIRATION_TIME_IN_SEC * ONE_SECOND_MS);
    }

    /**
     * BasicScheme.authenticate needs a request object, so an empty placeholder request is passed;
     * the header it returns holds the Basic credentials encoded in the given charset.
     */
    private static Header buildBasicAuthHeader(String userName, String pwd, Charset charset) throws AuthenticationException {
        BasicScheme basicScheme = new BasicScheme(charset);

        HttpRequest dummyRequest = new BasicHttpRequest("", "");
        Credentials credentials = new UsernamePasswordCredentials(userName, pwd);
        return basicScheme.authenticate(credentials, dummyRequest, null);
    }

    /**
     * Example: token "abc" gives the header value "Bearer abc".
     */
    private static Header buildAuthBearerHeader(String accessToken) {
        return new BasicHeader("Authorization", "Bearer " + accessToken);
    }

    /**
     * Chooses Basic or OAuth2 by the profile's auth type and casts the config to match; the id
     * passed on is the profile value's own id.
     */
    private CacheItem requestAuthHeader(AuthProfileValue authProfileValue,
                                        RemainingTimeSupplier<InterruptedByTimeoutException> remainingTimeSupplier)
            throws AuthenticationException, IOException, GeneralSecurityException {

        AuthCfg authCfg = authProfileValue.getAuthConfig();
        final Long profileId = authProfileValue.getId();
        switch (authCfg.getAuthType()) {
            case BASIC:
                return requestBasicAuthHeader(profileId, (BasicAuthCfg) authCfg);

            case OAUTH2:
                return requestOAuth2Header(profileId, (OAuth2Cfg) authCfg, remainingTimeSupplier);

            default:
                Verify.verify(false, "Unsupported auth type " + authCfg.getAuthType());
        }
        return null;
    }

    /**
     * inited is set in a finally block, so init is released even when loading the ids throws.
     */
    @Override
    public void onInit(Collection<AuthProfileValue> profiles) {
        log.debug("Process onInit msg with AuthProfiles: ids=" + Iterators.toString(profiles.stream().mapToLong(AuthProfileValue::getId).iterator()));
        try {
            loadAuthProfileIds(profiles);
        } finally {
            synchronized (stateGuard) {
                inited = true;
                // notify wakes one waiter, which is enough because only init waits on stateGuard.
                stateGuard.notify();
            }
        }
    }

    @Override
    public void onCreated(AuthProfileValue authProfileValue) {
        // A create for an id already in the map replaces its holder with a new expired one.
        log.debug("Process onCreated msg " + authProfileValue);

        // Synchronization block is used for mutual exclusion next update vs this update.
        synchronized (notificationGuard) {
            createCacheItem(authProfileValue.getId());
        }
    }

    @Override
    public void onUpdated(AuthProfileValue authProfileValue) {
        // Only the cached header is reset; the next read fetches the new configuration through
        // authProfileProvider.
        log.debug("Process onUpdated msg " + authProfileValue);

        // Synchronization block is used for mutual exclusion next update vs this update.
        synchronized (notificationGuard) {
            updateCacheItem(authProfileValue.getId());
        }
    }

    @Override
    public void onRemoved(AuthProfileValue authProfileValue, RoledId roledId) {
        log.debug("Process onRemoved msg " + authProfileValue);

        // Synchronization block is used for mutual exclusion next update/removing vs this removing.
        synchronized (notificationGuard) {
            removeCacheItem(authProfileValue.getId());
        }
    }

    /**
     * Shared by the client-credentials and password flows: builds the form fields common to both,
     * the optional Basic client header, and a token cap one hour from now.
     */
    private static ClientCredentialsAuthData getClientCredentialsAuthData(ClientCredentialsFlow flow,
                                                                          NameValuePair grantType,
                                                                          Supplier<Long> timeProvider)
            throws AuthenticationException {

        ClientCredentialsAuthData.ClientCredentialsAuthDataBuilder resultBuilder = ClientCredentialsAuthData.builder();
        resultBuilder.flowExpTimeInMillis(timeProvider.get() + DEFAULT_EXPIRATION_TIME_IN_SEC * ONE_SECOND_MS);

        CredentialsSupplyOption credentialsSupplyOption = flow.getCredentialsSupplyOption();

        ImmutableList.Builder<NameValuePair> paramsBodyBuilder = ImmutableList.builder();
        paramsBodyBuilder.add(grantType);
        // A blank scope is left out of the form.
        if (isValid(flow.getScope())) {
            paramsBodyBuilder.add(new BasicNameValuePair("scope", flow.getScope()));
        }

        switch (credentialsSupplyOption) {
            // Client id and secret go only into a UTF-8 Basic header, never into the body.
            case INTO_HTTP_AUTH_HEADER:
                resultBuilder.authClientCredentialsHeader(
                        buildBasicAuthHeader(flow.getClientId(), flow.getClientSecret(), StandardCharsets.UTF_8));
                break;

            // Each of client_id and client_secret is added only when it is not blank.
            case INTO_REQUEST_BODY:
                if (isValid(flow.getClientId())) {
                    paramsBodyBuilder.add(new BasicNameValuePair("client_id", flow.getClientId()));
                }
                if (isValid(flow.getClientSecret())) {
                    paramsBodyBuilder.add(new BasicNameValuePair("client_secret", flow.getClientSecret()));
                }
                break;

            default:
                Verify.verify(false, "Unsupported client credentials credentials supplying type " + credentialsSupplyOption);
                break;
        }

        resultBuilder.paramsBody(paramsBodyBuilder.build());
        return resultBuilder.build();
    }

    /**
     * True for non-blank text; used to skip empty form fields.
     */
    private static boolean isValid(String s) {
        return !StrUtils.isBlank(s);
    }

    /**
     * Immutable header plus its expiry in epoch milliseconds; the header is left out of toString
     * so logged items do not show credentials.
     */
    @Getter
    @ToString(exclude = "value")
    @AllArgsConstructor
    private static class CacheItem {

        private final Long profileId;

        private final Header value;

        private final long expirationTime;

        /**
         * Inclusive check: an item expiring at 15,000 is still valid for a required time of
         * 15,000.
         */
        public boolean isValid(long currentTime) {
            return expirationTime >= currentTime;
        }

        /**
         * An expiry of -1 lies below any clock reading, so the item is always invalid and forces a
         * fetch; its header is null.
         */
        public static CacheItem buildInvalidItem(Long profileId) {
            return new CacheItem(profileId, null, -1L);
        }
    }

    /**
     * Adds the token reply's fields as a string map, which getAuthTokenResponseProps exposes.
     */
    private static class TokenResponseCacheItem extends CacheItem {
        private final Map<String, String> tokenResponseProps;

        private TokenResponseCacheItem(Long profileId, Header value, long expirationTime, Map<String, String> tokenResponseProps) {
            super(profileId, value, expirationTime);
            this.tokenResponseProps = tokenResponseProps;
        }

        public Map<String, String> getTokenResponseProps() {
            return tokenResponseProps;
        }
    }

    /**
     * Output of getClientCredentialsAuthData; the header is null when credentials go into the
     * request body.
     */
    @Value
    @Builder
    private static final class ClientCredentialsAuthData {
        private final long flowExpTimeInMillis;
        private final Header authClientCredentialsHeader;
        private final List<NameValuePair> paramsBody;
    }

    @Value
    @Builder
    public static class Params {

        @NonNull
        private final Logger log;

        @NonNull
        private final Supplier<Long> timeProvider;

        @NonNull
        private final Listenable<CertificateManagerEventListener> certManagerEventSource;

        @NonNull
        private final Supplier<AuthProfileManager> authProfileManagerSupplier;

        @NonNull
        private final ApiHttpClientLoaner httpClientLoaner;
    }

    /**
     * Carries the request's string form next to the response body for later parsing and error
     * messages.
     */
    @Value
    @Builder
    private static final class QueryResult {
        private final String requestLine;
        private final String responseBody;
    }

    /**
     * Parsed 2xx token reply; the flow uses only accessToken, expiresIn and props.
     */
    @Getter
    @AllArgsConstructor
    @Builder
    private static final class OAuth2SuccessfulResponse {
        private final String accessToken;
        private final String tokenType;
        private final Long expiresIn;
        private final String refreshToken;
        private final String scope;
        private final Map<String, String> props;

        /**
         * A missing or JSON-null field becomes null; the whole object is also read by Gson into a
         * string map, which becomes the token response props.
         */
        public static OAuth2SuccessfulResponse parse(JsonObject json) {
            final String accessToken = asString(json, "access_token");
            final String tokenType = asString(json, "token_type");
            final Long expiresIn = asLong(json, "expires_in");
            final String refreshToken = asString(json, "refresh_token");
            final String scope = asString(json, "scope");

            final Type type = new TypeToken<Map<String, String>>() {
            }.getType();

            Map<String, String> props = new Gson().fromJson(json, type);
            return OAuth2SuccessfulResponse.builder()
                    .accessToken(accessToken)
                    .tokenType(tokenType)
                    .expiresIn(expiresIn)
                    .refreshToken(refreshToken)
                    .scope(scope)
                    .props(props)
                    .build();
        }

        private static String asString(JsonObject jsonObject, String propertyName) {
            return as(jsonObject.get(propertyName), JsonElement::getAsString);
        }

        private static Long asLong(JsonObject jsonObject, String propertyName) {
            return as(jsonObject.get(propertyName), JsonElement::getAsLong);
        }

        /**
         * Applies the converter only to present, non-null elements, so absent fields give null
         * rather than an exception.
         */
        private static <T> T as(JsonElement jsonElement, Function<JsonElement, T> converterFunc) {
            return (jsonElement == null || jsonElement.isJsonNull()) ? null : converterFunc.apply(jsonElement);
        }
    }
}
