/*
 * Sends ApiRequests with HttpURLConnection and lends the response to a caller-supplied consumer
 * through LoanHelper. handleResponseFor performs the whole exchange synchronously inside the
 * supplier it hands to LoanHelper: open, set timeouts and headers, write the body, then wrap
 * status, headers and stream in a DefaultApiResponse. The connection and response stream are
 * registered in a Guava Closer, whose closing moves to the response's close action once building
 * succeeds. Failing to open the output stream over TLS is retried once with DHE cipher suites
 * removed.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.helper.CheckedFunction;
import com.syratec.ivr.common.util.NonDefaultSSLSocketFactory;
import com.syratec.ivr.modules.httpclient.DefaultApiResponse;
import com.syratec.ivr.modules.httpclient.api.ApiHttpClient;
import com.syratec.ivr.modules.httpclient.api.ApiRequest;
import com.syratec.ivr.modules.httpclient.api.ApiResponse;
import com.syratec.ivr.modules.httpclient.api.LoanHelper;
import com.google.common.base.Strings;
import com.google.common.io.Closer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import lombok.NonNull;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;
import org.jboss.logging.Logger;

public class JdkHttpClient implements ApiHttpClient {

    private static final Logger LOGGER = Logger.getLogger(JdkHttpClient.class);

    @NonNull
    private final Supplier<SSLContext> sslContextSupplier;

    private final String userAgent;

    private JdkHttpClient(@NonNull Supplier<SSLContext> sslContextSupplier, String userAgent) {
        this.sslContextSupplier = sslContextSupplier;
        // Stored never null; a null user agent becomes an empty string.
        this.userAgent = Strings.nullToEmpty(userAgent);
    }

    public static JdkHttpClient create(Supplier<SSLContext> sslContextSupplier) {
        // Uses the JVM's http.agent system property, falling back to a fixed default.
        String userAgent = System.getProperty("http.agent", "Example HTTP Client");
        return new JdkHttpClient(sslContextSupplier, userAgent);
    }

    public static JdkHttpClient create(Supplier<SSLContext> sslContextSupplier, String userAgent) {
        return new JdkHttpClient(sslContextSupplier, userAgent);
    }

    @SuppressWarnings("squid:S1181")
    @Override
    public <R> CompletableFuture<R> handleResponseFor(ApiRequest apiRequest,
                                                      CheckedFunction<ApiResponse, CompletableFuture<R>, Exception> responseConsumer) {
        // Catching Throwable and rethrowing it through sneakyRethrow lets a checked IOException
        // leave the lambda with its original type instead of a wrapper.
        return LoanHelper.loanResourceAsync(() -> {
            try {
                return receiveResponseFor(apiRequest);
            } catch (Throwable t) {
                throw sneakyRethrow(t);
            }
        }, responseConsumer);
    }

    /**
     * On success the Closer is owned by the response and closed by its close action; on any
     * exception it is closed here, so the connection and stream are released.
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
        HttpURLConnection connection = (HttpURLConnection) apiRequest.getUri().toURL().openConnection();
        // Registered first so the connection is disconnected even if a later step fails.
        closer.register(connection::disconnect);

        // A request without a timeout gets 5000 ms for both connecting and reading.
        int requestTimeoutMillis = (int) apiRequest.getRequestTimeoutMillis().orElse(5000L);
        connection.setConnectTimeout(requestTimeoutMillis);
        connection.setReadTimeout(requestTimeoutMillis);
        connection.setRequestMethod(apiRequest.getMethod().name());

        // Caller headers are set before the User-Agent check, so a caller-supplied User-Agent is
        // kept.
        if (apiRequest.getHeaders() != null) {
            for (Map.Entry<String, String> header : apiRequest.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        addUserAgentHeader(connection);

        // Only HTTPS connections with a non-null context get its socket factory; otherwise the JDK
        // default stays.
        if (connection instanceof HttpsURLConnection) {
            SSLContext sslContext = sslContextSupplier.get();
            if ( sslContext != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
        }

        InputStream entityStream = apiRequest.getEntityStream();
        if (entityStream != null) {
            connection.setDoOutput(true);

            // The whole entity is read into memory before writing, and the output stream is closed
            // by the try block.
            try (OutputStream os = getOutputStreamFrom(connection, sslContextSupplier.get())) {
                os.write(IOUtils.toByteArray(entityStream));
                os.flush();
            }
        }

        // For error statuses getInputStream fails and the error stream is used instead; if that is
        // null too, no entity is set below.
        InputStream inputStream = getInputStreamFrom(connection);
        closer.register(inputStream);
        DefaultApiResponse.DefaultResponseBuilder responseBuilder = DefaultApiResponse.builder()
                .setStatusCode(connection.getResponseCode())
                .setStatusText(connection.getResponseMessage());

        for (String headerName : connection.getHeaderFields().keySet()) {
            // getHeaderField returns only the last value when a header repeats.
            responseBuilder.setHeader(headerName, connection.getHeaderField(headerName));
        }

        if (inputStream != null) {
            responseBuilder.setEntityStream(inputStream, connection.getContentEncoding());
            responseBuilder.setContentType(connection.getContentType());
        }

        // Closer closes in reverse registration order, so the input stream closes before the
        // connection disconnects.
        return responseBuilder.setActionOnClose(() -> IOUtils.closeQuietly(closer)).build();
    }

    private void addUserAgentHeader(HttpURLConnection connection) {
        String existingUserAgent = connection.getRequestProperty("User-Agent");
        if (existingUserAgent == null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
    }

    private static InputStream getInputStreamFrom(HttpURLConnection conn) {
        try {
            return conn.getInputStream();
        } catch (IOException ignored) {
            // ignored for retrieving error stream properly
            return conn.getErrorStream();
        }
    }

    /**
     * Only an SSLException triggers the retry, and a null context then fails Validate with
     * IllegalArgumentException. Example: of TLS_DHE_RSA_WITH_AES_128_GCM_SHA256 and
     * TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, only the first contains "_DHE_" and is dropped. A
     * second failure propagates to the caller.
     */
    private static OutputStream getOutputStreamFrom(HttpURLConnection conn, SSLContext sslContext) throws IOException {
        try {
            return conn.getOutputStream();
        } catch (SSLException ee) { // retry with a socket factory that has DHE cipher suites disabled
            LOGGER.info("SSLException caught: " + ee.getMessage() + ", trying NonDefaultSSLSocketFactory", ee);

            Validate.notNull(sslContext, "sslContext");
            NonDefaultSSLSocketFactory nonDefaultSslSocketFactory = new NonDefaultSSLSocketFactory(sslContext.getSocketFactory());

            // exclude "DHE" cipher(s) from supported
            ArrayList<String> suitesFiltered = new ArrayList<>();
            for (String s : nonDefaultSslSocketFactory.getSupportedCipherSuites()) {
                if (!s.contains("_DHE_")) {
                    suitesFiltered.add(s);
                }
            }
            String[] cipherSuites = new String[suitesFiltered.size()];
            nonDefaultSslSocketFactory.setEnabledCipherSuites(suitesFiltered.toArray(cipherSuites));

            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) conn;
            httpsURLConnection.setSSLSocketFactory(nonDefaultSslSocketFactory);

            return conn.getOutputStream();
        }
    }

    /**
     * The cast to T is erased, so t is thrown unchecked; the return type lets callers write
     * "throw" to end control flow.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
        throw (T) t;
    }

}
