package com.syratec.ivr.modules.httpclient.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.InterruptedByTimeoutException;
import java.util.Map;
import java.util.OptionalLong;
import java.util.function.LongSupplier;

/**
 * Shared view of a request or response body, headers and metadata.
 */
public interface ApiMessage {

    /**
     * Default buffering cap for getEntity(): 128 * 1024 * 1024 = 134217728 bytes.
     */
    int MB_128 = 128 * 1024 * 1024;

    String getContentType();

    String getContentCharset();

    /**
     * Be sure that getEntity() or similar methods are not called more than once, as the InputStream gets closed after first read!!!
     */
    InputStream getEntityStream() throws IllegalStateException;

    /**
     * Long.MAX_VALUE as timeout means waiting with no practical limit.
     */
    default String getEntity() throws IllegalStateException, TooBigEntityException, InterruptedByTimeoutException, IOException {
        return getEntity(Long.MAX_VALUE, MB_128);
    }

    /**
     * Uses the wall clock, so a system clock change moves the deadline.
     */
    default String getEntity(long timeoutMillis, int maxEntitySizeBytes) throws IllegalStateException, TooBigEntityException, InterruptedByTimeoutException, IOException {
        return getEntity(timeoutMillis, maxEntitySizeBytes, System::currentTimeMillis);
    }

    /**
     * Ensures that the result of getEntityStream() is fully read into a String.
     *
     * @param timeoutMillis         max time to wait for the stream read
     * @param maxEntitySizeBytes    max size of the stream to read
     * @param millisecondsTimeSupplier      supplier of the current time in milliseconds
     * @return String with contents of the stream, or null if the stream is null
     * @throws IllegalStateException in case for multiple calls after the stream is closed
     * @throws TooBigEntityException when the stream has more bytes to read than the maxEntitySizeBytes allows
     * @throws InterruptedByTimeoutException if the requested timeoutMillis elapses
     * @throws IOException for other reasons the content could not be read
     */
    String getEntity(long timeoutMillis, int maxEntitySizeBytes, LongSupplier millisecondsTimeSupplier) throws IllegalStateException, TooBigEntityException, InterruptedByTimeoutException, IOException;

    /**
     * True when a body is attached, whether or not it was read.
     */
    boolean hasEntity();

    /**
     * Lets callers check, before reading, whether the one-time stream has already been used.
     */
    boolean hasReadEntity();

    /**
     * Get headers.
     *
     * @return headers by name
     */
    Map<String, String> getHeaders();

    /**
     * Gets the first header by name.
     */
    String getHeader(String name);

    /**
     * Empty when the length is unknown.
     */
    OptionalLong getContentLength();


    /**
     * Unchecked, so it passes through lambdas without being declared.
     */
    final class TooBigEntityException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        private final long maxAllowedSize;

        /**
         * Keeps the limit that was exceeded so callers can report it.
         */
        public TooBigEntityException(long maxAllowedSize) {
            super("HTTP entity too large to be buffered in memory.");
            this.maxAllowedSize = maxAllowedSize;
        }

        public long getMaxAllowedSize() {
            return maxAllowedSize;
        }
    }
}
