/*
 * Represents an HTTP response: status code, status text, headers, body stream, and an action that
 * releases the connection. close runs that action at most once under the object's lock, and
 * reading the body with getEntity triggers close through the onEntityRead hook. The status checks
 * depend only on the code. The nested builder collects the values and builds a validated response.
 */
package com.syratec.ivr.modules.httpclient;

import com.syratec.helper.CheckedRunnable;
import com.syratec.ivr.modules.httpclient.api.ApiResponse;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.OptionalLong;

/**
 * A response received by an HTTP client. Closing it (or reading its body to the end) releases the
 * connection it came on, once.
 */
public class DefaultApiResponse extends DefaultApiMessage implements ApiResponse, Closeable {

    private final int statusCode;
    private final String statusText;
    /**
     * May be null; then closing only sets the flag.
     */
    private final CheckedRunnable<IOException> actionOnClose;
    private boolean closed;

    /**
     * Package-private, so outside code goes through builder().
     */
    DefaultApiResponse(int statusCode, String statusText, Headers headers, InputStream entityStream,
            CheckedRunnable<IOException> actionOnClose) {
        super(headers, entityStream);
        this.statusCode = statusCode;
        this.statusText = statusText;
        this.actionOnClose = actionOnClose;
    }

    public static DefaultResponseBuilder builder() {
        return new DefaultResponseBuilder();
    }

    @Override
    public synchronized void close() throws IOException {
        // Repeated calls do nothing, for example close after getEntity has already closed the
        // response.
        if (closed) {
            return;
        }
        // The flag is set before the action runs, so if the action throws, later calls do not run
        // it again.
        closed = true;
        if (actionOnClose != null) {
            actionOnClose.run();
        }
    }

    @Override
    protected void onEntityRead() throws IOException {
        // Ties releasing the connection to the end of reading the body, whether the read succeeded
        // or failed.
        close();
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getStatusText() {
        return statusText;
    }

    /**
     * The length the Content-Length header gives; empty when it gives none or no number.
     */
    @Override
    public OptionalLong getContentLength() {
        // Surrounding spaces are trimmed: a value of 42 with spaces around it gives 42, abc gives
        // empty, and a negative number such as -1 is returned as it is.
        String value = getHeader("Content-Length");
        if (value != null) {
            try {
                return OptionalLong.of(Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                // not a length
            }
        }
        return OptionalLong.empty();
    }

    @Override
    public boolean isInformational() {
        // Ranges are half-open, so this covers 100 through 199.
        return statusCode >= 100 && statusCode < 200;
    }

    @Override
    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    @Override
    public boolean isOk() {
        return statusCode == 200;
    }

    @Override
    public boolean isCreated() {
        return statusCode == 201;
    }

    @Override
    public boolean isNoContent() {
        return statusCode == 204;
    }

    @Override
    public boolean isRedirection() {
        return statusCode >= 300 && statusCode < 400;
    }

    @Override
    public boolean isSeeOther() {
        return statusCode == 303;
    }

    @Override
    public boolean isNotModified() {
        return statusCode == 304;
    }

    @Override
    public boolean isClientError() {
        return statusCode >= 400 && statusCode < 500;
    }

    @Override
    public boolean isBadRequest() {
        return statusCode == 400;
    }

    @Override
    public boolean isUnauthorized() {
        return statusCode == 401;
    }

    @Override
    public boolean isForbidden() {
        return statusCode == 403;
    }

    @Override
    public boolean isNotFound() {
        return statusCode == 404;
    }

    @Override
    public boolean isConflict() {
        return statusCode == 409;
    }

    @Override
    public boolean isServerError() {
        return statusCode >= 500 && statusCode < 600;
    }

    @Override
    public boolean isInternalServerError() {
        return statusCode == 500;
    }

    @Override
    public boolean isServiceUnavailable() {
        return statusCode == 503;
    }

    @Override
    public boolean isError() {
        // Codes outside 400 to 599, such as 1xx or 3xx, are not errors.
        return isClientError() || isServerError();
    }

    @Override
    public boolean isNotSuccessful() {
        // True for every code outside 200 to 299, so redirects and informational codes also count
        // as not successful.
        return !isSuccessful();
    }

    @Override
    public String toString() {
        return "DefaultApiResponse(statusCode=" + statusCode + ", statusText=" + statusText + ")";
    }

    /**
     * Not thread-safe; each setter replaces the previous value.
     */
    public static final class DefaultResponseBuilder implements ApiResponse.Builder {

        /**
         * Collects header and body settings; its getters supply the headers and the stream when
         * build is called.
         */
        private final CommonBuilderHelper<DefaultApiResponse> commonBuilderHelper = new CommonBuilderHelper<>();
        /**
         * Stays 0 if never set; of the checks above, only isNotSuccessful is true for 0.
         */
        private int statusCode;
        private String statusText;
        private CheckedRunnable<IOException> actionOnClose;

        @Override
        public DefaultResponseBuilder setStatusText(String statusText) {
            this.statusText = statusText;
            return this;
        }

        @Override
        public DefaultResponseBuilder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        @Override
        public DefaultResponseBuilder setActionOnClose(CheckedRunnable<IOException> actionOnClose) {
            this.actionOnClose = actionOnClose;
            return this;
        }

        @Override
        public DefaultResponseBuilder setHeader(String name, String value) {
            commonBuilderHelper.setHeader(name, value);
            return this;
        }

        @Override
        public DefaultResponseBuilder setHeaders(Map<String, String> headers) {
            commonBuilderHelper.setHeaders(headers);
            return this;
        }

        @Override
        public DefaultResponseBuilder setEntity(String entity) {
            commonBuilderHelper.setEntity(entity);
            return this;
        }

        @Override
        public DefaultResponseBuilder setEntity(byte[] bytes) {
            commonBuilderHelper.setEntity(bytes);
            return this;
        }

        @Override
        public DefaultResponseBuilder setEntityStream(InputStream entityStream) {
            commonBuilderHelper.setEntityStream(entityStream);
            return this;
        }

        @Override
        public DefaultResponseBuilder setContentCharset(String contentCharset) {
            commonBuilderHelper.setContentCharset(contentCharset);
            return this;
        }

        @Override
        public DefaultResponseBuilder setContentType(String contentType) {
            commonBuilderHelper.setContentType(contentType);
            return this;
        }

        @Override
        public DefaultResponseBuilder setEntityStream(InputStream entityStream, String charset) {
            commonBuilderHelper.setEntityStream(entityStream, charset);
            return this;
        }

        @Override
        public DefaultApiResponse build() {
            // Each call makes a new response from the current values, so responses built from one
            // builder share the same action on close.
            DefaultApiResponse response = new DefaultApiResponse(statusCode, statusText,
                    commonBuilderHelper.getHeaders(), commonBuilderHelper.getEntityStream(), actionOnClose);
            // validate only checks that headers are present.
            response.validate();
            return response;
        }
    }
}
