/*
 * Implements ApiHttpClient by calling a factory for each request rather than holding a client,
 * with the choice made only from the request method. The response callback is passed through to
 * the chosen client unchanged.
 */
package com.syratec.ivr.modules.executors;

import static lombok.AccessLevel.PRIVATE;

import com.syratec.helper.CheckedFunction;
import com.syratec.ivr.modules.httpclient.api.ApiHttpClient;
import com.syratec.ivr.modules.httpclient.api.ApiRequest;
import com.syratec.ivr.modules.httpclient.api.ApiResponse;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.net.ssl.SSLContext;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Sends PATCH requests through SyncApacheHttpClient and all other requests
 * through JdkHttpClient.
 */
@RequiredArgsConstructor(access = PRIVATE)
public class DefaultIvrHttpClient implements ApiHttpClient {

    /**
     * Handed to whichever client is built, so both kinds use the caller's SSL configuration.
     */
    @NonNull
    private final Supplier<SSLContext> sslContextSupplier;

    @Override
    public <R> CompletableFuture<R> handleResponseFor(ApiRequest apiRequest,
                                                      CheckedFunction<ApiResponse, CompletableFuture<R>, Exception> responseConsumer) {
        final var httpClient = apiRequest.getMethod().equals(ApiRequest.Method.PATCH)
                ? SyncApacheHttpClient.create(sslContextSupplier)
                : JdkHttpClient.create(sslContextSupplier);

        return httpClient.handleResponseFor(apiRequest, responseConsumer);
    }

    /**
     * The constructor is private, so this factory is the only way to build one; Lombok throws
     * NullPointerException for a null supplier.
     */
    public static DefaultIvrHttpClient create(@NonNull Supplier<SSLContext> sslContextSupplier) {
        return new DefaultIvrHttpClient(sslContextSupplier);
    }

}
