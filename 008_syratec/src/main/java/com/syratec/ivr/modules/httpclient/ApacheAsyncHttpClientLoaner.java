/*
 * Lends asynchronous Apache-based HTTP clients to callers through an EvictingLoaner, which caches
 * them and evicts them on a period read from the client options. create() wires a supplier that
 * builds a new client from the shared Params, and createStarted() builds the eviction settings,
 * starts the delegate and passes the collected cleanup actions to the new instance. SSL context
 * changes and HTTP client option changes are merged into one configuration-changed proxy, and a
 * sampled source after a delay feeds that proxy to the evictor. Closing shuts down the evictor
 * first, then runs the collected cleanup, which detaches both listeners and closes the sampler.
 */
package com.syratec.ivr.modules.httpclient;

import com.syratec.cc.auth.EvictingLoaner;
import com.syratec.cc.auth.OnConfigurationChanged;
import com.syratec.cc.auth.SampledEventSource;
import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.cc.ssl.CertificateManagerEventListener;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.helper.CheckedFunction;
import com.syratec.ivr.modules.httpclient.api.ApiHttpClient;
import com.syratec.ivr.modules.httpclient.api.factory.ApiHttpClientLoaner;
import com.syratec.ivr.modules.httpclient.api.factory.ProvidedAsyncHttpClientOptions;
import com.syratec.util.Listenable;
import com.syratec.util.ListenersProxy;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.io.Closer;

import java.io.Closeable;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.net.ssl.SSLContext;

import org.jboss.logging.Logger;

/**
 * HttpClient loaner. Loaning, caching and eviction of HttpClients are delegated by {@link
 * ApacheAsyncHttpClientLoaner} to an {@link EvictingLoaner}.
 *
 * @see EvictingLoaner#loan(CheckedFunction) for loaning a new HttpClient to execute GET/POST etc.
 * HTTP request logic
 */
public class ApacheAsyncHttpClientLoaner implements ApiHttpClientLoaner, Closeable {

    /**
     * Does the actual loaning, caching and eviction. The constructor builds it from the client
     * supplier.
     */
    private final EvictingLoaner<ApiHttpClient> evictingHttpClientLoaner;
    /**
     * Holds the listener removals and the sampler close registered during setup. shutdown() closes
     * it last, even when the evictor shutdown throws.
     */
    private final Closeable resourceCollector;
    private final Logger logger;

    /**
     * Lombok makes each field final with a getter. The builder rejects a null for every NonNull
     * field and fills in the defaults when none is given.
     */
    @lombok.Value
    @lombok.Builder
    public static class Params {
        /** Prefix will have '.ApacheAsyncHttpClientLoaner' added automatically */
        @lombok.Builder.Default private String loggerPrefix = "com.syratec";

        @lombok.NonNull private F9ThreadFactory f9ThreadFactory;
        @lombok.NonNull private TaskScheduler taskScheduler;
        /**
         * Passed to each new client as its callback executor.
         */
        @lombok.NonNull private Executor httpCallBackExecutor;
        /**
         * Each event from this source is forwarded as a configuration change to the evictor.
         */
        @lombok.NonNull private Listenable<CertificateManagerEventListener> onSslContextChanged;

        @lombok.NonNull
        private Listenable<Consumer<ProvidedAsyncHttpClientOptions.Option>>
                onHttpClientOptionsChanged;

        /**
         * Handed unchanged to every client the supplier builds.
         */
        @lombok.NonNull private Supplier<SSLContext> sslContextSupplier;

        /**
         * Read through ProvidedAsyncHttpClientOptions.createFrom, once for each client built and
         * once when the eviction period is computed.
         */
        @lombok.NonNull
        private Function<ProvidedAsyncHttpClientOptions.Option, String> httpClientOptionProvider;

        /**
         * Sent to the sampler in milliseconds, so the default of 10 seconds becomes 10000.
         */
        @lombok.Builder.Default
        @lombok.NonNull
        private Duration eventDispatchDelay = Duration.ofSeconds(10);
    }

    /**
     * Reached only through createStarted. The logger comes from the evictor params, so the
     * instance and the evictor log to the same category.
     */
    private ApacheAsyncHttpClientLoaner(
            EvictingLoaner.EvictorParams evictorParams,
            @lombok.NonNull Supplier<EvictingLoaner.ObjectManager<ApiHttpClient>>
                    clientManagerSupplier,
            Closeable resourceCollector) {

        this.evictingHttpClientLoaner = EvictingLoaner.create(evictorParams, clientManagerSupplier);
        this.resourceCollector = resourceCollector;
        this.logger = evictorParams.getLogger();
    }

    public static ApacheAsyncHttpClientLoaner create(@lombok.NonNull Params loanerParams) {
        final Logger logger =
                Logger.getLogger(
                        loanerParams.getLoggerPrefix(),
                        ApacheAsyncHttpClientLoaner.class.getSimpleName());

        // Builds new client params each time it is invoked, so every client gets its own options
        // object and IO thread factory at the moment it is created.
        final Supplier<EvictingLoaner.ObjectManager<ApiHttpClient>> clientManagerSupplier =
                () -> {
                    final AsyncApacheHttpClient.HttpClientParams httpClientParamsFrom =
                            createHttpClientParamsFrom(loanerParams, logger);
                    return AsyncApacheHttpClient.create(httpClientParamsFrom);
                };

        return createStarted(loanerParams, clientManagerSupplier, logger);
    }

    @VisibleForTesting
    static ApacheAsyncHttpClientLoaner createStarted(
            @lombok.NonNull Params loanerParams,
            @lombok.NonNull
                    Supplier<EvictingLoaner.ObjectManager<ApiHttpClient>> clientManagerSupplier,
            Logger logger) {
        // Collects cleanup actions as the helper methods register them, in the order they run.
        final Closer resourceCollector = Closer.create();

        // Only close the resources here if init did not complete. On success the returned
        // instance owns them and releases them when it is closed.
        boolean initializedOk = false;

        try {
            final EvictingLoaner.EvictorParams evictorParams =
                    createEvictorParamsFrom(loanerParams, logger, resourceCollector);

            final ApacheAsyncHttpClientLoaner httpClientLoaner =
                    new ApacheAsyncHttpClientLoaner(
                            evictorParams, clientManagerSupplier, resourceCollector);

            // Runs before the flag is set, so if start throws, the finally block closes the
            // listener registrations and the sampler.
            httpClientLoaner.start();
            initializedOk = true;
            return httpClientLoaner;

        } finally {
            if (!initializedOk) {
                try {
                    resourceCollector.close();
                } catch (IOException e) {
                    // Only logged, so the exception that broke init still propagates out of the
                    // try.
                    logger.error("Failed to close resources after failed init", e);
                }
            }
        }
    }

    private static AsyncApacheHttpClient.HttpClientParams createHttpClientParamsFrom(
            Params loanerParams, Logger logger) {
        final ProvidedAsyncHttpClientOptions httpClientOptions =
                ProvidedAsyncHttpClientOptions.createFrom(loanerParams.getHttpClientOptionProvider());

        return AsyncApacheHttpClient.HttpClientParams.builder()
                .callbackExecutor(loanerParams.getHttpCallBackExecutor())
                .ioThreadFactory(loanerParams.getF9ThreadFactory().newThreadFactory("http-io-reactor"))
                .scheduler(loanerParams.getTaskScheduler())
                .sslContextSupplier(loanerParams.getSslContextSupplier())
                .clientOptions(httpClientOptions)
                .logger(logger)
                .build();
    }

    private static EvictingLoaner.EvictorParams createEvictorParamsFrom(
            Params loanerParams, Logger logger, Closer resourceCollector) {
        final ListenersProxy<OnConfigurationChanged> onConfigChanged =
                getConfigChangedEventSourceFrom(
                        loanerParams.getOnSslContextChanged(),
                        loanerParams.getOnHttpClientOptionsChanged(),
                        resourceCollector);

        final TaskScheduler taskScheduler = loanerParams.getTaskScheduler();

        final SampledEventSource<OnConfigurationChanged> sampledEventSource =
                createSampledEventSource(
                        onConfigChanged,
                        loanerParams.getEventDispatchDelay(),
                        taskScheduler,
                        resourceCollector);

        // A separate options object, built here only to read the eviction period. For example,
        // 60000 ms becomes a 60-second Duration.
        final ProvidedAsyncHttpClientOptions httpClientOptions =
                ProvidedAsyncHttpClientOptions.createFrom(loanerParams.getHttpClientOptionProvider());

        return EvictingLoaner.EvictorParams.builder()
                .evictionPeriod(Duration.ofMillis(httpClientOptions.getConnectionEvictionPeriodMs()))
                .onClientConfigChanged(sampledEventSource)
                .logger(logger)
                .taskScheduler(taskScheduler)
                .build();
    }

    /**
     * Called once, from createStarted, before the instance is returned.
     */
    private void start() {
        this.evictingHttpClientLoaner.start();
    }

    @Override
    public <R> CompletableFuture<R> loan(
            CheckedFunction<ApiHttpClient, CompletableFuture<R>, Exception> function) {
        // Passes the function straight to the evictor, so the returned future is whatever the
        // evictor produces for it.
        return this.evictingHttpClientLoaner.loan(function);
    }

    @Override
    public void close() throws IOException {
        // Closing and shutdown are the same operation.
        shutdown();
    }

    @VisibleForTesting
    static ListenersProxy<OnConfigurationChanged> getConfigChangedEventSourceFrom(
            @lombok.NonNull Listenable<CertificateManagerEventListener> onSslContextChanged,
            @lombok.NonNull
                    Listenable<Consumer<ProvidedAsyncHttpClientOptions.Option>>
                            onHttpClientOptionsChanged,
            @lombok.NonNull Closer resourceCollector) {

        final ListenersProxy<OnConfigurationChanged> configChangedEventSource =
                ListenersProxy.create(OnConfigurationChanged.class);

        // proxy() is evaluated once, when this method reference is created. Every SSL event goes
        // through that one proxy instance.
        final CertificateManagerEventListener sslContextChangeListener =
                configChangedEventSource.proxy()::onConfigurationChanged;

        onSslContextChanged.addListener(sslContextChangeListener);

        // The collector undoes the registration on close, so a closed loaner stops receiving SSL
        // events.
        resourceCollector.register(() -> onSslContextChanged.removeListener(sslContextChangeListener));

        // The changed option is ignored. Any option change triggers the same argument-less
        // configuration event, and proxy() is evaluated again on each event.
        final Consumer<ProvidedAsyncHttpClientOptions.Option> httpClientOptionChangeListener =
                option -> configChangedEventSource.proxy().onConfigurationChanged();

        onHttpClientOptionsChanged.addListener(httpClientOptionChangeListener);

        // Registered after the SSL removal. Guava's Closer runs actions in reverse order, so this
        // one runs first.
        resourceCollector.register(() -> onHttpClientOptionsChanged.removeListener(httpClientOptionChangeListener));
        return configChangedEventSource;
    }

    private void shutdown() throws IOException {
        this.logger.debug("Shutting down async apache client loaner");

        try {
            // A RuntimeException here is logged and swallowed. An IOException from closing the
            // collector still reaches the caller.
            this.evictingHttpClientLoaner.shutdown();

        } catch (RuntimeException e) {
            this.logger.error("Error when shutting down AsyncHttpClientFactory", e);

        } finally {
            this.resourceCollector.close();
        }
    }

    private static SampledEventSource<OnConfigurationChanged> createSampledEventSource(
            Listenable<OnConfigurationChanged> certificateManager,
            Duration sampleTimeout,
            TaskScheduler taskScheduler,
            Closer resourceCollector) {
        // Wraps the merged proxy, so the evictor listens to the sampled source rather than the two
        // raw listener sources.
        final SampledEventSource<OnConfigurationChanged> sampledEventSource =
                SampledEventSource.sampleLatestEventAfter(
                        sampleTimeout.toMillis(),
                        TimeUnit.MILLISECONDS,
                        certificateManager,
                        OnConfigurationChanged.class,
                        taskScheduler);
        // Closing the collector also closes the sampler and any task it has pending on the
        // scheduler.
        resourceCollector.register(sampledEventSource::close);
        return sampledEventSource;
    }
}
