/*
 * Lets an auth mediator that knows profiles only by one number serve profiles keyed by partition
 * id and profile name. getAuthHeader maps each (partitionId, profileName) pair to a generated long
 * index, loads the profile from the supplied provider, reports a first-seen index to the mediator
 * as a created profile whose id is that index, and then asks the mediator for the header. When the
 * mediator needs profile data it calls SumAuthProfileManager.getAuthProfileById, which turns the
 * index back into the pair and reloads the profile from the same provider. clearIndex drops all
 * mappings and restarts numbering.
 */
package com.syratec.scheduler.sum;

import com.syratec.cc.auth.AuthMediator;
import com.syratec.cc.auth.AuthMediatorApp;
import com.syratec.cc.auth.AuthMediatorFactory;
import com.syratec.cc.conf.auth.AuthProfileManager;
import com.syratec.cc.conf.auth.AuthProfileNotificationListener;
import com.syratec.cc.conf.auth.AuthProfileNotificationSource;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.interfaces.ObjectDoesNotExistException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.ssl.CertificateManagerEventListener;
import com.syratec.helper.CheckedFunction;
import com.syratec.ivr.modules.executors.JdkHttpClient;
import com.syratec.ivr.modules.httpclient.api.ApiHttpClient;
import com.syratec.ivr.modules.httpclient.api.ApiRequest;
import com.syratec.ivr.modules.httpclient.api.ApiResponse;
import com.syratec.ivr.modules.httpclient.api.LoanHelper;
import com.syratec.ivr.modules.httpclient.api.factory.ApiHttpClientLoaner;
import com.syratec.util.Listenable;
import com.syratec.util.Pair;
import com.syratec.util.Reference;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;

import java.io.Closeable;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.auth.AuthenticationException;

public class AuthHelper {

    /**
     * Built in the constructor around a SumAuthProfileManager; the same object also serves as
     * authListener, so both fields refer to one mediator.
     */
    final AuthMediatorApp authMediator;
    final AuthProfileNotificationListener authListener;
    /**
     * Returns every profile of a partition; this class keeps no copy of the profiles, so each
     * header request and each mediator lookup calls it anew.
     */
    final CheckedFunction<Long, List<AuthProfileValue>, Exception> authProfilesByPartitionIdProvider;

    ///////////////////////////////////////////////////////////////////////////
    //              converting from [partitionId, profileName] to index and back
    ///////////////////////////////////////////////////////////////////////////

    private final BiMap<Pair<Long, String>, Long> authProfileKeyIndex = Maps.synchronizedBiMap(HashBiMap.create(4096));
    /**
     * Numbers pairs in authProfileKeyIndex; incrementAndGet makes the first index 1, the next 2,
     * and so on. Indexes only grow until clearIndex, so no two keys share a value, which the BiMap
     * requires for its inverse lookup in authProfileByIndex.
     */
    private final AtomicLong indexFactory = new AtomicLong();

    /**
     * The profile manager is created first, with this::authProfileByIndex as its lookup, because
     * the mediator is built around it; the cast requires the mediator to also implement
     * AuthProfileNotificationListener, otherwise construction fails with ClassCastException.
     */
    public AuthHelper(CheckedFunction<Long, List<AuthProfileValue>, Exception> authProfilesByPartitionIdProvider) {
        this.authProfilesByPartitionIdProvider = authProfilesByPartitionIdProvider;
        AuthProfileManager apm = new SumAuthProfileManager(this::authProfileByIndex);
        authMediator = createAuthMediator(apm);
        authListener = (AuthProfileNotificationListener) authMediator;
    }

    /**
     * Resolves the index, loads the real profile, announces the index to the mediator if it is
     * new, then gets the header from the mediator. The index is reserved before the profile is
     * loaded, so a request for a missing profile still leaves its pair in the map and throws
     * ObjectDoesNotExistException here.
     */
    public Header getAuthHeader(Long partitionId, String profileName, int minLifeTime, int waitTimeout) throws ObjectDoesNotExistException, IOException, GeneralSecurityException, AuthenticationException {
        SumUtils.debug("get auth header for partition %d and profile \"%s\" (lifetime: %d, timeout: %d)", partitionId, profileName, minLifeTime, waitTimeout);
        Index idx = findAuthProfileIndex(partitionId, profileName);
        long profileIndex = idx.index;

        AuthProfileValue authProfile = authProfileByKey(partitionId, profileName);
        if(authProfile == null) throw new ObjectDoesNotExistException("AuthProfile with name=\"" + profileName + "\" for partitionId=" + partitionId);
        // The copy carries the index instead of the provider's id, so the mediator keys its state
        // by index; name, config and notes are passed through unchanged.
        AuthProfileValue idxAuthProfile = new AuthProfileValue(profileIndex, authProfile.getName(), authProfile.getAuthConfig(), authProfile.getNotes());

        // Only the request that created the index announces the profile; later requests for the
        // same pair skip onCreated and rely on the mediator already knowing that index.
        if(idx.isNew) {
            authListener.onCreated(idxAuthProfile);
        }

        SumUtils.debug("index for partition %d and profile \"%s\" is %d", partitionId, profileName, profileIndex);
        try {
            // While serving this call the mediator may look the profile up again through
            // SumAuthProfileManager.getAuthProfileById(profileIndex), which reloads it from the
            // provider via authProfileByIndex.
            Header header = authMediator.getAuthHeader(profileIndex, minLifeTime, waitTimeout);
            if(header == null) {
                SumUtils.warn("Auth header for partition %d and profile is null", partitionId, profileName);
            }
            return header;
        } catch (ObjectDoesNotExistException e) {
            SumUtils.debug("Auth profile not found", e);
            //rethrow with name
            throw new ObjectDoesNotExistException("AuthProfile with name=\"" + profileName + "\" for partitionId=" + partitionId);
        }
    }

    /**
     * Both steps run under the map's monitor so the clear and the counter reset happen together.
     * Afterwards numbering restarts at 1 and each pair is reported as new on its next request.
     */
    void clearIndex() {
        synchronized (authProfileKeyIndex) {
            authProfileKeyIndex.clear();
            indexFactory.set(0);
        }
    }

    /**
     * computeIfAbsent returns only the value, so the Reference records whether the lambda ran.
     * Example: the first call for (7, "crm") yields index 1 with isNew true, a second call yields
     * 1 with isNew false, and (8, "crm") then yields 2 with isNew true.
     */
    @VisibleForTesting
    private Index findAuthProfileIndex(Long partitionId, String profileName) {
        Reference<Boolean> isNew = new Reference<>(Boolean.FALSE);
        long index = authProfileKeyIndex.computeIfAbsent(new Pair<>(partitionId, profileName), key -> {
            isNew.set(Boolean.TRUE);
            return indexFactory.incrementAndGet();
        });
        return new Index(index, isNew.get());
    }

    /**
     * Scans the partition's profiles for an exact, case-sensitive name match; with duplicate names
     * findAny may return any of them. Any exception from the provider or the scan is logged at
     * debug level and turned into null, so callers see a failing provider the same as a missing
     * profile.
     */
    private AuthProfileValue authProfileByKey(Long partitionId, String profileName) {
        try {
            List<AuthProfileValue> authProfiles = authProfilesByPartitionIdProvider.apply(partitionId);
            SumUtils.debug("authProfiles for partition %d: %s", partitionId, authProfiles);
            AuthProfileValue authProfile = authProfiles.stream().filter(p -> profileName.equals(p.getName())).findAny().orElse(null);
            SumUtils.debug("authProfile for partition %d and name %s: %s", partitionId, profileName, authProfile);
            return authProfile;
        } catch (Exception e) {
            SumUtils.debug("Exception getting auth profile from DB", e);
            return null;
        }
    }

    /**
     * Reverse direction of the index map; an index not in the map, for example one issued before
     * clearIndex, yields null instead of a profile.
     */
    private AuthProfileValue authProfileByIndex(Long index) {
        Pair<Long, String> key = authProfileKeyIndex.inverse().get(index);
        SumUtils.debug("key for index %d is %s", index, key);
        if(key == null) return null;

        return authProfileByKey(key.first, key.second);
    }

    @VisibleForTesting
    static class Index {
        final long index;
        final boolean isNew;

        public Index(long index, boolean isNew) {
            this.index = index;
            this.isNew = isNew;
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    //                      auth profile manager
    //       returns fake AuthProfileValue with index as database id
    /////////////////////////////////////////////////////////////////////////////

    private static class SumAuthProfileManager implements AuthProfileManager {

        /**
         * Read-only adapter handed to the mediator: lookups by id go through this function to
         * AuthHelper.authProfileByIndex, listing and all writes throw
         * UnsupportedOperationException.
         */
        Function<Long, AuthProfileValue> authProfileByIndexProvider;

        public SumAuthProfileManager(Function<Long, AuthProfileValue> authProfileByIndexProvider) {
            this.authProfileByIndexProvider = authProfileByIndexProvider;
        }

        /**
         * The listener is ignored and a shared no-op subscription is returned; the mediator learns
         * of profiles only through the onCreated calls made in getAuthHeader.
         */
        @Override
        public AuthProfileNotificationSource.Subscription subscribeToNotifications(AuthProfileNotificationListener listener) {
            SumUtils.debug("SumAuthProfileManager.subscribeToNotifications");
            return NOOP_SUBSCRIPTION;
        }

        /**
         * The id received here is the synthetic index that getAuthHeader passed to the mediator,
         * not a database id.
         */
        @Override
        public AuthProfileValue getAuthProfileById(Long profileIndex) {
            SumUtils.debug("SumAuthProfileManager.getAuthProfileById(%d)", profileIndex);
            return authProfileByIndexProvider.apply(profileIndex);
        }

        @Override
        public Collection<AuthProfileValue> getAuthProfiles() {
            throw new UnsupportedOperationException("SumAuthProfileManager doesn't support 'list get' operation");
        }

        @Override
        public long createAuthProfile(AuthProfileValue profile) {
            throw new UnsupportedOperationException("SumAuthProfileManager doesn't support 'create' operation");
        }

        @Override
        public void updateAuthProfile(AuthProfileValue profile) {
            throw new UnsupportedOperationException("SumAuthProfileManager doesn't support 'update' operation");
        }

        @Override
        public void removeAuthProfile(Long profileId, RoledId roledId) {
            throw new UnsupportedOperationException("SumAuthProfileManager doesn't support 'remove' operation");
        }

        @Override
        public void updateAuthProfiles(Collection<AuthProfileValue> authProfiles, RoledId roledId) {
            throw new UnsupportedOperationException("SumAuthProfileManager doesn't support 'list update' operation");
        }

        /**
         * Holds no resources of its own, so shutdown only logs.
         */
        @Override
        public void shutdown() {
            SumUtils.debug("SumAuthProfileManager.shutdown");
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    //                      noop subscription
    /////////////////////////////////////////////////////////////////////////////

    static final AuthProfileNotificationSource.Subscription NOOP_SUBSCRIPTION = new AuthProfileNotificationSource.Subscription() {
        // One instance is returned for every subscription; unsubscribing only logs because nothing
        // was registered.
        @Override
        public void unsubscribe() {
            SumUtils.debug("NoopSubscription.unsubscribe");
        }
    };

    //////////////////////////////////////////////////////////////////////////////
    //                                  cert listener
    /////////////////////////////////////////////////////////////////////////////

    static final Listenable<CertificateManagerEventListener> NOOP_CERT_LISTENER = new Listenable<CertificateManagerEventListener>() {

        // Listeners are discarded, so the mediator never receives certificate manager events.
        @Override
        public void addListener(CertificateManagerEventListener listener) {
            //nothing
        }

        @Override
        public void removeListener(CertificateManagerEventListener listener) {
            //nothing
        }
    };

    //////////////////////////////////////////////////////////////////////////////
    //                      auth mediator factory
    //////////////////////////////////////////////////////////////////////////////

    private static AuthMediatorApp createAuthMediator(AuthProfileManager apm) {
        // The mediator gets wall-clock time, a supplier that always returns the same manager, a
        // logger name ending in ".SUM" to separate its log output, and a new SumHttpLoaner, so
        // each AuthHelper gets its own HTTP client.
        return AuthMediatorFactory.createAuthMediator(AuthMediatorFactory.Params.builder()
                .certificateManagerEventSource(NOOP_CERT_LISTENER)
                .timeProvider(System::currentTimeMillis)
                .authProfileManagerSupplier(() -> apm)
                .loggerName(AuthMediator.class.getCanonicalName() + ".SUM")
                .httpClientLoaner(new SumHttpLoaner())
                .build());
    }

    /////////////////////////////////////////////////////////////////////////////
    //                              http client loaner
    /////////////////////////////////////////////////////////////////////////////

    private static class SumHttpLoaner implements ApiHttpClientLoaner {

        /**
         * Adapts one JdkHttpClient to ApiHttpClient; close only logs, so the client survives the
         * end of each loan and is reused by the next one.
         */
        private static class CloseableApiHttpClient implements Closeable, ApiHttpClient {

            private final JdkHttpClient jdkHttpClient;

            public CloseableApiHttpClient(Supplier<SSLContext> sslContextSupplier) {
                // AuthHelper::getSslContext is passed unevaluated, as a supplier.
                jdkHttpClient = JdkHttpClient.create(sslContextSupplier);
            }

            @Override
            public <R> CompletableFuture<R> handleResponseFor(ApiRequest apiRequest, CheckedFunction<ApiResponse, CompletableFuture<R>, Exception> responseConsumer) {
                SumUtils.debug("CloseableApiHttpClient.handleResponseFor(%s)", apiRequest.toString());
                return jdkHttpClient.handleResponseFor(apiRequest, responseConsumer);
            }

            @Override
            public void close() throws IOException {
                SumUtils.debug("CloseableApiHttpClient.close");
            }
        }

        /**
         * One client per loaner instance, created when the loaner is constructed.
         */
        private final CloseableApiHttpClient closeableApiHttpClient = new CloseableApiHttpClient(AuthHelper::getSslContext);

        /**
         * Passes the same client instance to LoanHelper on every call and returns its future.
         */
        @Override
        public <R> CompletableFuture<R> loan(CheckedFunction<ApiHttpClient, CompletableFuture<R>, Exception> consumerFunc) {
            SumUtils.debug("SumHttpLoaner.loan");
            return LoanHelper.loanSingletonResourceAsync(closeableApiHttpClient, consumerFunc);
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    //                          noop trust manager
    /////////////////////////////////////////////////////////////////////////////

    public enum NoopX509TrustManager implements X509TrustManager {
        INSTANCE;

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] certs, final String authType) {
            // no checks
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] certs, final String authType) {
            // no checks
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    //                                ssl context
    /////////////////////////////////////////////////////////////////////////////

    private static volatile SSLContext sslContext = null;

    /**
     * Lazily builds one SSL context for the whole process with double-checked locking: the
     * volatile field is read once into a local, then read again under the lock because another
     * thread may have set it meanwhile. The field is assigned only after init succeeds, so a
     * failure leaves it null, throws IllegalStateException, and the next call tries again.
     */
    public static SSLContext getSslContext() {
        SSLContext localSslContext = sslContext;
        if(localSslContext == null) {
            synchronized (SSLContext.class) {
                localSslContext = sslContext;
                if(localSslContext == null) {
                    try {
                        localSslContext = SSLContext.getInstance("SSL");
                        // default trust managers: server certificates are validated
                        localSslContext.init(null, null, new SecureRandom());
                        sslContext = localSslContext;
                    } catch (Exception e) {
                        throw new IllegalStateException("Unable to initialize SSL context", e);
                    }
                }
            }
        }
        return localSslContext;
    }

}
