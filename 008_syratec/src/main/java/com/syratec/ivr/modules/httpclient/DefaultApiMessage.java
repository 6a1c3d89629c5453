/*
 * Base for an HTTP message that holds headers and a body stream which can be taken only once.
 * getEntityStream marks the body as taken under the object's lock. getEntity takes the body and
 * reads it in 8 KB chunks into memory, checking a size limit and a deadline. It decodes the bytes
 * with the content charset or UTF-8. When there is a stream, getEntity closes it and calls
 * onEntityRead in a finally block, so subclasses can release resources.
 */
package com.syratec.ivr.modules.httpclient;

import com.syratec.ivr.modules.httpclient.api.ApiMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.InterruptedByTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.LongSupplier;

/**
 * The headers and the body of an HTTP message. The body is a stream that can be read once: after
 * it has been read (or taken) it is gone.
 */
public abstract class DefaultApiMessage implements ApiMessage {

    private static final int CHUNK = 8192;

    private final Headers headers;
    private final InputStream entityStream;
    private boolean entityRead;

    protected DefaultApiMessage(Headers headers, InputStream entityStream) {
        // Null headers become an empty set, so the headers field is never null.
        this.headers = headers == null ? new Headers.Builder().build() : headers;
        this.entityStream = entityStream;
    }

    /**
     * Checks the message is complete.
     */
    public void validate() {
        if (headers == null) {
            throw new NullPointerException("headers");
        }
    }

    @Override
    public String getContentType() {
        return headers.getContentType();
    }

    @Override
    public String getContentCharset() {
        return headers.getContentCharset();
    }

    @Override
    public synchronized InputStream getEntityStream() throws IllegalStateException {
        // A second call fails even if the first caller never read the stream; hasReadEntity
        // reports this same flag.
        if (entityRead) {
            throw new IllegalStateException("The entity has already been read");
        }
        entityRead = true;
        return entityStream;
    }

    @Override
    public String getEntity(long timeoutMillis, int maxEntitySizeBytes, LongSupplier millisecondsTimeSupplier)
            throws IllegalStateException, TooBigEntityException, InterruptedByTimeoutException, IOException {
        InputStream in = getEntityStream();
        // With no body this returns null without calling onEntityRead.
        if (in == null) {
            return null;
        }
        // Long.MAX_VALUE means no deadline and keeps the sum from overflowing; example: time 1000
        // and timeout 500 give deadline 1500.
        long deadline = timeoutMillis == Long.MAX_VALUE ? Long.MAX_VALUE
                : millisecondsTimeSupplier.getAsLong() + timeoutMillis;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[CHUNK];
            int n;
            while ((n = in.read(chunk)) != -1) {
                // Checked before writing and in long arithmetic; example: 8000 bytes held, limit
                // 10000 and a chunk of 2048 give 10048, which fails before the chunk is written.
                if (out.size() + (long) n > maxEntitySizeBytes) {
                    throw new TooBigEntityException(maxEntitySizeBytes);
                }
                out.write(chunk, 0, n);
                // The deadline is checked only between reads, so a read that blocks is not cut
                // short by it.
                if (millisecondsTimeSupplier.getAsLong() > deadline) {
                    throw new InterruptedByTimeoutException();
                }
            }
            // Decoding waits until the whole body is in memory, so a multibyte character split
            // across two chunks still decodes correctly.
            return new String(out.toByteArray(), charset());
        } finally {
            // Runs on success and on every exception, including the size and time limits, so the
            // stream is closed and the hook is called in every case.
            in.close();
            onEntityRead();
        }
    }

    /**
     * Called once the body has been read to its end (or failed).
     */
    protected void onEntityRead() throws IOException {
    }

    private Charset charset() {
        String name = getContentCharset();
        if (name != null) {
            try {
                // An unknown or malformed charset name makes the read fall back to UTF-8 instead
                // of failing.
                return Charset.forName(name);
            } catch (IllegalArgumentException e) {
                // not a character set the JVM knows: read as UTF-8
            }
        }
        return StandardCharsets.UTF_8;
    }

    @Override
    public boolean hasEntity() {
        // True whenever a stream was given, whether or not it has been taken.
        return entityStream != null;
    }

    @Override
    public synchronized boolean hasReadEntity() {
        return entityRead;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers.getHeaders();
    }

    @Override
    public String getHeader(String name) {
        return headers.getHeader(name);
    }

    /**
     * The media types the sender accepts in an answer (the Accept header).
     */
    public String getAccept() {
        return headers.getHeader("Accept");
    }
}
