/*
 * Wraps a generic feature-toggle loaner so that HTTP work for IVR can run on either an
 * asynchronous client loaner or a single shared default client, depending on a flag. Callers build
 * it through the Params builder and create(). The constructor hands FeatureToggleLoaner a map from
 * each ToggleState to a supplier of an ObjectManager, plus a state supplier that re-reads the flag
 * each time it is asked. loan and close pass straight through to that toggle loaner, which owns
 * both managers and their shutdown.
 */
package com.syratec.ivr.common;

import com.syratec.cc.auth.EvictingLoaner;
import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.helper.CheckedFunction;
import com.syratec.ivr.modules.executors.DefaultIvrHttpClient;
import com.syratec.ivr.modules.httpclient.ApacheAsyncHttpClientLoaner;
import com.syratec.ivr.modules.httpclient.api.ApiHttpClient;
import com.syratec.ivr.modules.httpclient.api.LoanHelper;
import com.syratec.ivr.modules.httpclient.api.factory.ApiHttpClientLoaner;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.net.ssl.SSLContext;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Http Client Loaner implementation that will switch between sync and non-sync Http Client Loaners
 */
public class HttpClientFeatureToggleLoaner implements ApiHttpClientLoaner, Closeable {
    /**
     * Built once in the constructor and the only state this class keeps, so every loan and the
     * final close go through it.
     */
    private final FeatureToggleLoaner<ToggleState, ApiHttpClient> toggleHttpClientLoaner;

    @Builder
    @Value
    public static class Params {
        @NonNull BooleanSupplier isAsyncQueryEnabled;
        @NonNull Supplier<SSLContext> sslContextSupplier;
        @NonNull
        Supplier<ApacheAsyncHttpClientLoaner> asyncHttpClientLoanerFactory;
        @NonNull TaskScheduler taskScheduler;
        @Builder.Default String loggerPrefix = "com.syratec";
    }

    private HttpClientFeatureToggleLoaner(Params params) {
        // The map holds suppliers rather than managers, so no client or loaner is built here; each
        // one is built only when the toggle loaner calls its supplier.
        this(params, ImmutableMap.of(ToggleState.ASYNC,
                () -> new AsyncQueryObjectManager(params.getAsyncHttpClientLoanerFactory()),
                ToggleState.SYNC,
                () -> new DefaultHttpClientManager(params.getSslContextSupplier()))
        );
    }

    /**
     * Lets tests pass their own state-to-manager map in place of the two real managers.
     */
    @VisibleForTesting
    HttpClientFeatureToggleLoaner(@NonNull Params params,
                                         @NonNull Map<ToggleState, Supplier<EvictingLoaner.ObjectManager<ApiHttpClient>>> stateToClientManagerSupplier) {
        toggleHttpClientLoaner = FeatureToggleLoaner.create(FeatureToggleLoaner.Params.<ToggleState, ApiHttpClient>builder()
                .loggerPrefix(params.getLoggerPrefix())
                .taskScheduler(params.getTaskScheduler())
                .stateToObjectManagerSupplier(stateToClientManagerSupplier)
                .currentStateSupplier(ToggleState.createFrom(params.getIsAsyncQueryEnabled()))
                .build(),
                ToggleState.class);
    }

    public static HttpClientFeatureToggleLoaner create(@NonNull Params params) {
        return new HttpClientFeatureToggleLoaner(params);
    }

    @Override
    public <R> CompletableFuture<R> loan(CheckedFunction<ApiHttpClient, CompletableFuture<R>, Exception> consumerFunc) {
        return toggleHttpClientLoaner.loan(consumerFunc);
    }

    @Override
    public void close() throws IOException {
        toggleHttpClientLoaner.close();
    }

    enum ToggleState {
        ASYNC, SYNC;

        /**
         * The returned supplier reads the flag again on every get, so a change to the flag is seen
         * without rebuilding anything; for example, true gives ASYNC and false gives SYNC.
         */
        public static Supplier<ToggleState> createFrom(BooleanSupplier isAsyncQueryEnabled) {
            return () -> isAsyncQueryEnabled.getAsBoolean() ? ASYNC : SYNC;
        }
    }

    /**
     * Manager for the ASYNC state, which pulls one async loaner from the factory when it is
     * constructed and forwards each loan to it.
     */
    private static class AsyncQueryObjectManager implements EvictingLoaner.ObjectManager<ApiHttpClient> {
        private final ApacheAsyncHttpClientLoaner asyncHttpClientLoaner;

        private AsyncQueryObjectManager(Supplier<ApacheAsyncHttpClientLoaner> asyncHttpClientLoanerFactory) {
            this.asyncHttpClientLoaner = asyncHttpClientLoanerFactory.get();
        }

        @Override
        public <R> CompletableFuture<R> loan(CheckedFunction<ApiHttpClient, CompletableFuture<R>, Exception> consumerFunc) {
            return asyncHttpClientLoaner.loan(consumerFunc);
        }

        @Override
        public void closeExpiredObjects() {
            //NOOP
        }

        @Override
        public void onShutdown() throws IOException {
            asyncHttpClientLoaner.close();
        }
    }

    /**
     * Manager for the SYNC state, which builds one client from the SSL context supplier when
     * constructed and shares that same instance with every loan.
     */
    private static class DefaultHttpClientManager implements EvictingLoaner.ObjectManager<ApiHttpClient> {
        private final ApiHttpClient httpClient;

        private DefaultHttpClientManager(Supplier<SSLContext> sslContextSupplier) {
            this.httpClient = DefaultIvrHttpClient.create(sslContextSupplier);
        }
        @Override
        public <R> CompletableFuture<R> loan(CheckedFunction<ApiHttpClient, CompletableFuture<R>, Exception> consumerFunc) {
            // The client is loaned as a singleton resource, so it is not closed after each use.
            return LoanHelper.loanSingletonResourceAsync(httpClient, consumerFunc);
        }

        @Override
        public void closeExpiredObjects() {
            //NOOP
        }

        @Override
        public void onShutdown() {
            //NOOP
        }
    }
}
