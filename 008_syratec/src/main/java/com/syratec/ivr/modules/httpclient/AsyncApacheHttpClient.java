/*
 * Wraps a non-blocking Apache HTTP client so that requests complete through CompletableFutures.
 * The constructor builds an I/O reactor and a pooled connection manager with http and https
 * session strategies, then starts the client once. doExecute converts each ApiRequest, applies a
 * per-request timeout, and sends it with a callback that completes a response future. That future
 * is bounded by the task scheduler and completed on the callback executor. A
 * ConnectionClosedException can still yield a response rebuilt from the request's HTTP context.
 * All requests share the connection manager, which closeExpiredObjects prunes and onShutdown or
 * close shut down.
 */
package com.syratec.ivr.modules.httpclient;

import com.syratec.cc.auth.EvictingLoaner;
import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.helper.CheckedFunction;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.modules.httpclient.api.ApiHttpClient;
import com.syratec.ivr.modules.httpclient.api.ApiRequest;
import com.syratec.ivr.modules.httpclient.api.ApiResponse;
import com.syratec.ivr.modules.httpclient.api.LoanHelper;
import com.syratec.ivr.modules.httpclient.api.factory.AsyncHttpClientOptions;
import com.syratec.ivr.modules.httpclient.interceptor.ContentLengthInterceptor;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.CodingErrorAction;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.net.ssl.SSLContext;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.io.IOUtils;
import org.apache.http.ConnectionClosedException;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.MessageConstraints;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.conn.DefaultSchemePortResolver;
import org.apache.http.impl.conn.SystemDefaultDnsResolver;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.ManagedNHttpClientConnectionFactory;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.nio.conn.NoopIOSessionStrategy;
import org.apache.http.nio.conn.SchemeIOSessionStrategy;
import org.apache.http.nio.conn.ssl.SSLIOSessionStrategy;
import org.apache.http.nio.reactor.IOReactorException;
import org.apache.http.nio.reactor.IOReactorExceptionHandler;
import org.jboss.logging.Logger;

/**
 * Apache HTTP client-based implementation of ApiHttpClient. Note: It is not "blocking" HTTP client.
 * Instead we use both non-block IO thread (reactor) and completable futures.
 *
 * It implements {@link EvictingLoaner.ObjectManager} to be managed by {@link EvictingLoaner} for caching, sharing
 * between multiple clients, and shutting down on idle.
 */
public final class AsyncApacheHttpClient implements ApiHttpClient, EvictingLoaner.ObjectManager<ApiHttpClient>, Closeable {

    private final Logger logger;
    private final Executor callbackExecutor;
    /**
     * The single started client that sends every request; onShutdown closes it after the pool is
     * shut down.
     */
    private final CloseableHttpAsyncClient nonCachingHttpClient;
    private final AsyncHttpClientOptions options;
    /**
     * Base settings that doExecute copies for each request, so per-request timeouts never alter
     * this shared instance.
     */
    private final RequestConfig defaultRequestConfig;
    private final TaskScheduler taskScheduler;

    /**
     * Pool shared by all requests; it is pruned by closeExpiredObjects and shut down in
     * onShutdown.
     */
    private final PoolingNHttpClientConnectionManager connectionManager;

    @Builder
    @Getter
    public static class HttpClientParams {
        @NonNull
        private final Executor callbackExecutor;
        @NonNull
        private final TaskScheduler scheduler;
        @NonNull
        private final ThreadFactory ioThreadFactory;
        /**
         * Called once, in the constructor, to build the https session strategy.
         */
        @NonNull
        private final Supplier<SSLContext> sslContextSupplier;
        @NonNull
        private final AsyncHttpClientOptions clientOptions;

        @NonNull
        private final Logger logger;
    }

    /**
     * Setup runs in order: reactor, pool, connection settings, request defaults, then the client,
     * which is started last so an instance can send requests as soon as create returns. The only
     * checked failure, IOReactorException from creating the reactor, is rethrown unchecked.
     */
    private AsyncApacheHttpClient(HttpClientParams httpClientParams) {
        this.options = httpClientParams.getClientOptions();
        this.logger = httpClientParams.getLogger();


        try {
            if (logger.isInfoEnabled()) {
                logger.info("options=" + options);
            }
            // Timeouts and the I/O thread count come from the options; the same config is passed
            // to the client builder below.
            final IOReactorConfig reactorConfig = IOReactorConfig.custom()
                    .setConnectTimeout(options.getConnectionTimeout())
                    .setIoThreadCount(options.getIoThreadCount())
                    .setSelectInterval(options.getIoSelectInterval())
                    .setSoTimeout(options.getSocketTimeout())
                    .setInterestOpQueued(true)
                    .setSoKeepAlive(true)
                    .setTcpNoDelay(true)
                    .build();
            if (logger.isInfoEnabled()) {
                logger.info("ioReactorConfig=" + reactorConfig.toString());
            }

            // The reactor drives all socket I/O for the pool, using the injected thread factory
            // for its threads.
            final DefaultConnectingIOReactor ioReactor =
                    new DefaultConnectingIOReactor(reactorConfig, httpClientParams.getIoThreadFactory());
            ioReactor.setExceptionHandler(new DefaultIOReactorExceptionHandler());

            // Time to live is given in milliseconds; pooled connections older than it count as
            // expired when closeExpiredConnections runs.
            this.connectionManager = new PoolingNHttpClientConnectionManager(
                    ioReactor,
                    ManagedNHttpClientConnectionFactory.INSTANCE,
                    getRegistry(httpClientParams.getSslContextSupplier().get()),
                    DefaultSchemePortResolver.INSTANCE,
                    SystemDefaultDnsResolver.INSTANCE,
                    options.getConnectionPoolTimeToLive(),
                    TimeUnit.MILLISECONDS
            );
            // Malformed or unmappable bytes are ignored instead of failing the decode, and header
            // parsing allows up to 5000 headers and 500000-character lines.
            final ConnectionConfig connectionConfig = ConnectionConfig.custom()
                    .setMalformedInputAction(CodingErrorAction.IGNORE)
                    .setUnmappableInputAction(CodingErrorAction.IGNORE)
                    .setCharset(Consts.UTF_8)
                    .setMessageConstraints(
                            MessageConstraints.custom()
                                    .setMaxHeaderCount(5000)
                                    .setMaxLineLength(500000)
                                    .build())
                    .build();

            // Caps apply to the whole pool and to each route, a route being a target host.
            connectionManager.setMaxTotal(options.getMaxTotalConnections());
            connectionManager.setDefaultMaxPerRoute(options.getMaxConnectionsPerHost());
            connectionManager.setDefaultConnectionConfig(connectionConfig);
            // The lease timeout bounds how long a request waits for a free pooled connection.
            this.defaultRequestConfig = RequestConfig.custom().
                    setConnectTimeout(options.getConnectionTimeout()).
                    setConnectionRequestTimeout(options.getLeaseTimeout()).
                    setSocketTimeout(options.getSocketTimeout()).
                    build();
            // The content-length interceptor, built with the maximum entity size from the options,
            // is placed at the head of the interceptor chain.
            final HttpAsyncClientBuilder clientBuilder = HttpAsyncClients.custom()
                    .setThreadFactory(httpClientParams.getIoThreadFactory())
                    .addInterceptorFirst(ContentLengthInterceptor.create(options.getMaxEntitySize()))
                    .setDefaultIOReactorConfig(reactorConfig)
                    .setConnectionManager(connectionManager)
                    .setDefaultRequestConfig(defaultRequestConfig);
            this.callbackExecutor  = httpClientParams.getCallbackExecutor();
            this.taskScheduler = httpClientParams.getScheduler();

            // The client must be running before execute is called, so it is started here, inside
            // the constructor.
            nonCachingHttpClient = clientBuilder.build();
            nonCachingHttpClient.start();
        } catch (IOReactorException e) {
            throw new RuntimeException("Reactor " + options.getThreadPrefix() + "not set up correctly", e);
        }
    }

    /**
     * The constructor is private, so this factory is the only way to build an instance.
     */
    public static AsyncApacheHttpClient create(@NonNull final HttpClientParams httpClientParams) {
        return new AsyncApacheHttpClient(httpClientParams);
    }

    /**
     * Maps scheme names to session strategies: "http" has no TLS, "https" uses the supplied
     * context with the default hostname verifier, and no other scheme is registered.
     */
    private static Registry<SchemeIOSessionStrategy> getRegistry(final SSLContext sslContext) {
        SSLIOSessionStrategy strategy = new SSLIOSessionStrategy(sslContext, SSLIOSessionStrategy.getDefaultHostnameVerifier());

        return RegistryBuilder.<SchemeIOSessionStrategy>create()
                .register("http", NoopIOSessionStrategy.INSTANCE)
                .register("https", strategy)
                .build();
    }

    /**
     * See {@link LoanHelper#loanFutureResourceAsync}
     */
    @Override
    public <R> CompletableFuture<R> handleResponseFor(
            ApiRequest apiRequest, CheckedFunction<ApiResponse, CompletableFuture<R>, Exception> callback) {
        // doExecute is passed as a supplier, so LoanHelper decides when the request is sent.
        return LoanHelper.loanFutureResourceAsync(() -> doExecute(apiRequest), callback);
    }

    /**
     * See {@link LoanHelper#loanSingletonResourceAsync}
     */
    @Override
    public <R> CompletableFuture<R> loan(CheckedFunction<ApiHttpClient, CompletableFuture<R>, Exception> function) {
        return LoanHelper.loanSingletonResourceAsync(this, function);
    }

    /**
     * Executes the request asynchronously, bounded by the request timeout.
     */
    private CompletableFuture<DefaultApiResponse> doExecute(ApiRequest apiRequest) {
        // Timeouts below apply only to this request object.
        final HttpRequestBase apacheRequest = ApacheHttpClientHelper.toApacheRequest(apiRequest);
        // Falls back to 5000 ms when the request gives no timeout.
        long requestTimeoutMillis = apiRequest.getRequestTimeoutMillis().orElse(5000L);


        // Copying keeps the shared defaults; e.g. a 3000 ms request timeout sets socket and
        // connect timeouts to 3000 while the lease timeout stays as in the defaults.
        final RequestConfig requestConfig = RequestConfig.copy(defaultRequestConfig).
                setSocketTimeout((int) requestTimeoutMillis).
                setConnectTimeout((int) requestTimeoutMillis).build();


        apacheRequest.setConfig(requestConfig);

        // Only the callback completes this future, with a response or an error.
        final CompletableFuture<DefaultApiResponse> responseFuture = new CompletableFuture<>();

        // A fresh context per request lets the callback read this exchange's partial response in
        // failed().
        final HttpClientContext httpClientContext = HttpClientContext.create();

        final HttpResponseFutureCallback responseCallback = HttpResponseFutureCallback.create(apacheRequest,
                responseFuture, httpClientContext, logger);
        nonCachingHttpClient.execute(apacheRequest, httpClientContext, responseCallback);

        // The same millisecond value that bounds the socket also bounds the overall wait, with the
        // task scheduler driving the timeout.
        final CompletableFuture<DefaultApiResponse> future = CompletableFutureUtil.withinTimeout(
                responseFuture,
                requestTimeoutMillis,
                TimeUnit.MILLISECONDS,
                taskScheduler);
        // async handler as we don't want to block on response completion
        return CompletableFutureUtil.completeAsync(future, callbackExecutor)
                .whenComplete((apiResponse, throwable) -> {
                    // release apache http connection to free resources
                    if (throwable != null) {
                        // connection doesn't need to be released if API response is obtained
                        IOUtils.closeQuietly(apacheRequest::releaseConnection);
                    }
                });
    }

    @Override
    public void close() throws IOException {
        // Closing is the same as an evicting shutdown.
        onShutdown();
    }

    @Override
    public void onShutdown() throws IOException {
        logger.debug("Shutting down async apache client");
        try {
            // The pool is shut down first, and its IOException is only logged so that closing the
            // client still runs.
            connectionManager.shutdown();
        } catch (final IOException iox) {
            logger.debug("I/O exception shutting down connection manager", iox);
        }
        if (nonCachingHttpClient != null) {
            nonCachingHttpClient.close();
        }
    }

    /**
     * Expiry uses the time to live given to the pool; idle pruning uses the idle timeout from the
     * options.
     */
    @Override
    public void closeExpiredObjects() {
        // Close expired connections
        connectionManager.closeExpiredConnections();
        // Close connections that have been idle longer than the configured idle timeout
        connectionManager.closeIdleConnections(options.getConnectionIdleTimeoutMs(), TimeUnit.MILLISECONDS);

        // Stats are fetched only when debug is on.
        if (logger.isDebugEnabled()) {
            logger.debug("Connection manager stats=" + connectionManager.getTotalStats());
        }
    }

    /**
     * Completes the response future from the Apache client callbacks.
     */
    @RequiredArgsConstructor(staticName = "create")
    private static class HttpResponseFutureCallback implements FutureCallback<HttpResponse> {
        @NonNull
        private final HttpRequestBase apacheRequest;
        @NonNull
        private final CompletableFuture<DefaultApiResponse> responseFuture;
        @NonNull
        private final HttpClientContext httpClientContext;
        @NonNull
        private final Logger logger;

        /**
         * A conversion failure completes the future exceptionally, so the caller's future never
         * stays pending.
         */
        @Override
        public void completed(HttpResponse httpResponse) {
            try {
                final DefaultApiResponse response = ApacheHttpClientHelper.fromApacheResponse(httpResponse, apacheRequest);
                this.responseFuture.complete(response);
            } catch (Throwable e) {
                this.responseFuture.completeExceptionally(e);
            }
        }

        /**
         * A recovered response completes the future normally, so the caller sees a status and
         * headers despite the transport error.
         */
        @Override
        public void failed(Exception e) {
            final DefaultApiResponse recoveredApiResponse = tryRecoverApiResponseOnError(e);

            if (recoveredApiResponse != null) {
                logger.debug("Recovered response from HTTP context=" + recoveredApiResponse + "; after error=", e);
                this.responseFuture.complete(recoveredApiResponse);
            } else {
                this.responseFuture.completeExceptionally(e);
            }
        }

        /**
         * Returns null unless the error is recoverable and the context holds a usable response;
         * any throwable during recovery is logged and swallowed, so the original error is
         * reported.
         */
        private DefaultApiResponse tryRecoverApiResponseOnError(Exception error) {
            DefaultApiResponse recoveredResponse = null;

            try {
                if (isRecoverableError(error)) {
                    // Try to recover response from HTTP context
                    recoveredResponse = recoverApiResponseFrom(httpClientContext.getResponse());
                }
            } catch (Throwable e) {
                logger.error("Failed to process recover api response from contextResponse=" + httpClientContext.getResponse(), e);
            }

            return recoveredResponse;
        }

        /**
         * Only a closed connection qualifies, e.g. a server closing the socket before sending the
         * full body.
         */
        private static boolean isRecoverableError(final Exception error) {
            return error instanceof ConnectionClosedException;
        }


        /**
         * Builds a new response from the stored status line and headers, and adds whatever body
         * bytes can still be read.
         */
        private DefaultApiResponse recoverApiResponseFrom(HttpResponse apacheResponse) throws IOException {
            if (apacheResponse == null) {
                return null;
            }

            final StatusLine statusLine = apacheResponse.getStatusLine();
            if (statusLine == null) { // even don't have status line => cannot restore HTTP response
                logger.warn("Failed response available in context with NO status line=" + apacheResponse);
                return null;
            }

            // A new message is built rather than reusing the failed one, so its broken entity is
            // not carried over.
            final HttpResponse rescuedApacheResponse = new BasicHttpResponse(statusLine);
            rescuedApacheResponse.setHeaders(apacheResponse.getAllHeaders());

            // handle response entity
            final HttpEntity entity = apacheResponse.getEntity();
            if (entity != null) {
                // try to read what is possible to read and set this partial data to response
                // but most often content is not available
                final InputStream content = entity.getContent();
                if (content != null) {
                    final int availableBytes = content.available();
                    final long contentLength = entity.getContentLength();

                    logger.warn("Failed response available in context with availableBytes=" + availableBytes + "; contentLength=" + contentLength);

                    // A partial body is kept only when strictly fewer bytes are available than
                    // declared; e.g. contentLength 1000 and 400 available gives a 400-byte entity
                    // with Content-Length 400, while 0 available or an unknown length of -1 sets
                    // no entity.
                    if (availableBytes > 0 && availableBytes < contentLength) {
                        byte[] partialResponseData = new byte[availableBytes];
                        // A single read may return fewer bytes than requested; nothing is set if
                        // it returns 0 or -1.
                        final int realBytesRead = content.read(partialResponseData);
                        if (realBytesRead > 0) {
                            // set partial data to response entity
                            rescuedApacheResponse.setEntity(new ByteArrayEntity(partialResponseData));
                            rescuedApacheResponse.setHeader("Content-Length", String.valueOf(availableBytes));
                        }
                    }
                } else {
                    logger.warn("Failed response available in context with NO content=" + apacheResponse);
                }
            } else {
                logger.warn("Failed response available in context with NO entity=" + apacheResponse);
            }

            // fill internal "API Response" class from Apache HTTP Response
            return ApacheHttpClientHelper.fromApacheResponse(rescuedApacheResponse, apacheRequest);
        }


        @Override
        public void cancelled() {
            // Cancellation surfaces to the caller as an IOException.
            this.responseFuture.completeExceptionally(new IOException("HTTP request cancelled"));
        }
    }

    /**
     * Both handlers log and return false, so the reactor treats every exception as unhandled and
     * stops rather than continuing.
     */
    private class DefaultIOReactorExceptionHandler implements IOReactorExceptionHandler {
        @Override
        public boolean handle(IOException e) {
            logger.error("IO exception in reactor ", e);
            return false;
        }

        @Override
        public boolean handle(RuntimeException e) {
            logger.error("Fatal runtime error", e);
            return false;
        }
    }
}
