/*
 * Declares one method that runs a handler on the ApiResponse to an ApiRequest and returns the
 * handler's future.
 */
package com.syratec.ivr.modules.httpclient.api;

import com.syratec.helper.CheckedFunction;

import java.util.concurrent.CompletableFuture;

public interface ApiHttpClient {
    <R> CompletableFuture<R> handleResponseFor(ApiRequest request, CheckedFunction<ApiResponse, CompletableFuture<R>, Exception> responseHandler);
}
