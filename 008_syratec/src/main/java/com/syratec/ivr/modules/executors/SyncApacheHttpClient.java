/*
 * Performs one HTTP call synchronously with Apache HttpClient and passes a supplier of the
 * response, together with the caller's response function, to LoanHelper.loanResourceAsync, which
 * returns the CompletableFuture. Each request gets a newly built client, using the request's
 * timeout for both connecting and reading and an SSL context taken from the supplier. The client
 * and the response are registered with one Closer. When the response is built, the Closer passes
 * to that response and is closed by its close action. If anything fails first, the Closer is
 * closed at once.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.helper.CheckedFunction;
import com.syratec.ivr.modules.httpclient.ApacheHttpClientHelper;
import com.syratec.ivr.modules.httpclient.DefaultApiResponse;
import com.syratec.ivr.modules.httpclient.api.ApiHttpClient;
import com.syratec.ivr.modules.httpclient.api.ApiRequest;
import com.syratec.ivr.modules.httpclient.api.ApiResponse;
import com.syratec.ivr.modules.httpclient.api.LoanHelper;
import com.google.common.io.Closer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

@RequiredArgsConstructor(staticName = "create")
class SyncApacheHttpClient implements ApiHttpClient {

    /**
     * Shared empty body used when the server sends no entity, so a content stream can still be
     * read.
     */
    private static final byte[] NO_CONTENT = new byte[0];

    @NonNull
    private final Supplier<SSLContext> sslContextSupplier;

    @Override
    public <R> CompletableFuture<R> handleResponseFor(ApiRequest apiRequest,
                                                      CheckedFunction<ApiResponse, CompletableFuture<R>, Exception> responseConsumer) {
        // The supplier lambda cannot declare IOException, so whatever is thrown is rethrown
        // through sneakyThrow with its original type. The throw keyword only satisfies the
        // compiler, since sneakyThrow never returns.
        return LoanHelper.loanResourceAsync(() -> {
            try {
                return receiveResponseFor(apiRequest);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }, responseConsumer);
    }

    /**
     * completedOk is set only after the response holding the Closer exists. Any exception or error
     * before that point closes the client and response here, so they are not left open.
     */
    private DefaultApiResponse receiveResponseFor(ApiRequest apiRequest) throws IOException {
        Closer closer = Closer.create();
        boolean completedOk = false;
        try {
            DefaultApiResponse response = receiveResponseFor(apiRequest, closer);
            completedOk = true;
            return response;
        } finally {
            if (!completedOk) {
                IOUtils.closeQuietly(closer);
            }
        }
    }

    private DefaultApiResponse receiveResponseFor(ApiRequest apiRequest, Closer closer) throws IOException {

        HttpRequestBase httpRequestBase = ApacheHttpClientHelper.toApacheRequest(apiRequest);

        // The same value serves as both connect and socket timeout. For example, a request with no
        // timeout gets 5000 ms for each.
        int requestTimeoutMillis = (int) apiRequest.getRequestTimeoutMillis().orElse(5000L);

        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(requestTimeoutMillis)
                .setSocketTimeout(requestTimeoutMillis).build();

        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create()
                .setDefaultRequestConfig(config)
                .setSSLContext(sslContextSupplier.get());

        CloseableHttpClient httpClient = httpClientBuilder.build(); //Maybe should do builder singleton
        // Registered before execute, so a failing execute still closes the client through the
        // outer method's finally block.
        closer.register(httpClient);

        CloseableHttpResponse httpResponse = httpClient.execute(httpRequestBase);
        closer.register(httpResponse);
        HttpEntity entity = httpResponse.getEntity();
        if (entity == null) {
            entity = new ByteArrayEntity(NO_CONTENT);
        }
        Map<String, String> headers;
        if (httpResponse.getAllHeaders() != null) {
            // toMap would throw on a repeated header name, so the merge function keeps the later
            // value. For example, two Set-Cookie headers leave only the second.
            headers = Arrays.stream(httpResponse.getAllHeaders())
                    .collect(Collectors.toMap(Header::getName, Header::getValue,
                            (oldValue, newValue) -> newValue));
        } else {
            headers = Collections.emptyMap();
        }

        InputStream content = entity.getContent();

        // The entity stream is not read here. The caller consumes it, and closing the response
        // runs the Closer, which closes the response and the client.
        return DefaultApiResponse.builder()
                .setStatusCode(httpResponse.getStatusLine().getStatusCode())
                .setStatusText(httpResponse.getStatusLine().getReasonPhrase())
                .setHeaders(headers)
                .setEntityStream(
                        content,
                        entity.getContentEncoding() != null
                                ? entity.getContentEncoding().getValue() : null)
                .setActionOnClose(() -> IOUtils.closeQuietly(closer))
                .build();
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is unchecked and never fails, so checked exceptions escape
        // without wrapping. The RuntimeException return type exists only so callers can write
        // throw.
        throw (T) thrown;
    }
}
