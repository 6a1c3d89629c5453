/*
 * Holds an HTTP request's URI, method, optional content length and optional timeout in
 * milliseconds, on top of the headers and entity stream passed to DefaultApiMessage. Instances
 * come from the nested builder. Its setters gather state and hand headers, entity and content
 * charset/type to a CommonBuilderHelper. build() checks URI and method, creates the request and
 * runs validate() on it. Each setter returns the same mutable builder for chaining.
 */
package com.syratec.ivr.modules.httpclient;

import com.syratec.ivr.modules.httpclient.api.ApiRequest;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.OptionalLong;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.Validate;

public class DefaultApiRequest extends DefaultApiMessage implements ApiRequest {

    private final URI uri;
    private final Method method;
    /**
     * Empty unless the builder's setContentLength or setEntity(String) was called; the byte[] and
     * stream entity setters leave it unchanged.
     */
    private final OptionalLong contentLength;
    /**
     * Already converted to milliseconds by the builder; empty means no timeout was set.
     */
    private final OptionalLong requestTimeoutMillis;

    /**
     * Package-private, so code outside tests and this package gets requests through builder(),
     * which checks its arguments first.
     */
    @VisibleForTesting
    DefaultApiRequest(URI uri, Headers headers, Method method, InputStream entityStream, OptionalLong contentLength, OptionalLong requestTimeoutMillis) {
        super(headers, entityStream);
        this.uri = uri;
        this.method = method;
        this.contentLength = contentLength;
        this.requestTimeoutMillis = requestTimeoutMillis;
    }

    public static DefaultRequestBuilder builder() {
        return new DefaultRequestBuilder();
    }

    /**
     * Runs the parent's checks first, then requires URI and method; Preconditions.checkNotNull
     * throws NullPointerException. From build(), a missing URI or method is already reported as
     * IllegalArgumentException before this runs.
     */
    @Override
    public void validate() {
        super.validate();
        Preconditions.checkNotNull(uri);
        Preconditions.checkNotNull(method);
    }

    @Override
    public URI getUri() {
        return uri;
    }

    @Override
    public Method getMethod() {
        return method;
    }

    @Override
    public OptionalLong getContentLength() {
        return contentLength;
    }

    @Override
    public OptionalLong getRequestTimeoutMillis() {
        return requestTimeoutMillis;
    }

    /**
     * Lists only URI, method and timeout; headers and entity are left out, so printing a request
     * never reads the entity stream.
     */
    @Override
    public String toString() {
        return "DefaultApiRequest(uri=" + getUri() + ", method=" + getMethod() + ", requestTimeoutMillis=" + getRequestTimeoutMillis() + ")";
    }

    public static final class DefaultRequestBuilder implements Builder {
        /**
         * Collects headers, entity and content charset/type; build() reads the headers and entity
         * stream back from it.
         */
        private final CommonBuilderHelper<DefaultApiRequest> commonBuilderHelper = new CommonBuilderHelper<>();
        private URI uri;
        private Method method;
        private OptionalLong contentLength = OptionalLong.empty();
        private OptionalLong requestTimeoutMillis = OptionalLong.empty();

        @Override
        public DefaultRequestBuilder setRequestTimeout(long timeout, TimeUnit timeUnit) {
            Preconditions.checkArgument(timeout >= 0, "Request timeout must be greater than or equal to 0");
            // Negative values are rejected and zero is accepted. TimeUnit.toMillis converts, e.g.
            // 2 SECONDS gives 2000, and saturates at Long.MAX_VALUE instead of overflowing.
            requestTimeoutMillis = OptionalLong.of(timeUnit.toMillis(timeout));
            return this;
        }

        @Override
        public DefaultRequestBuilder setUri(URI uri) {
            this.uri = uri;
            return this;
        }

        @Override
        public DefaultRequestBuilder setAccept(String accept) {
            setHeader("Accept", accept);
            return this;
        }

        @Override
        public DefaultRequestBuilder setHeader(String name, String value) {
            commonBuilderHelper.setHeader(name, value);
            return this;
        }

        @Override
        public DefaultRequestBuilder setHeaders(Map<String, String> headers) {
            commonBuilderHelper.setHeaders(headers);
            return this;
        }

        /**
         * The length set here counts UTF-8 encoded bytes, not UTF-16 chars; "é" gives 2.
         */
        @Override
        public DefaultRequestBuilder setEntity(String entity) {
            commonBuilderHelper.setEntity(entity);
            // A later setContentLength or another setEntity(String) replaces this value.
            setContentLength(entity.getBytes(StandardCharsets.UTF_8).length);
            return this;
        }

        @Override
        public DefaultRequestBuilder setEntity(byte[] bytes) {
            commonBuilderHelper.setEntity(bytes);
            return this;
        }

        @Override
        public DefaultRequestBuilder setEntityStream(InputStream entityStream) {
            commonBuilderHelper.setEntityStream(entityStream);
            return this;
        }

        @Override
        public DefaultRequestBuilder setContentCharset(String contentCharset) {
            commonBuilderHelper.setContentCharset(contentCharset);
            return this;
        }

        @Override
        public DefaultRequestBuilder setContentType(String contentType) {
            commonBuilderHelper.setContentType(contentType);
            return this;
        }

        @Override
        public DefaultRequestBuilder setEntityStream(InputStream entityStream, String charset) {
            // Reuses the single-argument overload, then sets the charset on the helper.
            setEntityStream(entityStream);
            commonBuilderHelper.setContentCharset(charset);
            return this;
        }

        @Override
        public DefaultRequestBuilder setContentLength(long contentLength) {
            // Zero is allowed, e.g. for an empty body.
            Preconditions.checkArgument(contentLength >= 0, "Content length must be greater than or equal to 0");
            this.contentLength = OptionalLong.of(contentLength);
            return this;
        }

        /**
         * Not declared in the Builder interface, so it is reachable only through a
         * DefaultRequestBuilder reference, which is what builder() returns.
         */
        public DefaultRequestBuilder setMethod(Method method) {
            this.method = method;
            return this;
        }

        @Override
        public DefaultApiRequest build() {
            // Fails with IllegalArgumentException naming the missing field before anything is
            // taken from the helper.
            Validate.notNull(uri, "uri");
            Validate.notNull(method, "method");
            DefaultApiRequest request = new DefaultApiRequest(uri, commonBuilderHelper.getHeaders(), method, commonBuilderHelper.getEntityStream(), contentLength, requestTimeoutMillis);
            // Runs the full check chain, including the parent's, on the finished request.
            request.validate();
            return request;
        }
    }
}
