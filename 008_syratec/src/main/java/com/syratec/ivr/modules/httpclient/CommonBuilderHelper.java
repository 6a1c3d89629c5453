/*
 * Gathers headers and a request entity for a builder: header calls go to an internal
 * Headers.Builder, and entity calls store one InputStream that a later call replaces. String
 * entities are encoded as UTF-8 and set the content charset to match, byte-array entities leave
 * the charset unchanged, and null for either clears the stream and the charset.
 */
package com.syratec.ivr.modules.httpclient;

import com.syratec.ivr.modules.httpclient.api.CommonBuilder;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Utility class to encapsulate headers and entity handling logic for builders.
 */
public class CommonBuilderHelper<T> implements CommonBuilder<CommonBuilderHelper<T>> {

    /**
     * Header state accumulates here until getHeaders builds it.
     */
    private final Headers.Builder headersBuilder = new Headers.Builder();

    private InputStream entityStream;

    @Override
    public CommonBuilderHelper<T> setHeader(String name, String value) {
        this.headersBuilder.setHeader(name, value);
        return this;
    }

    @Override
    public CommonBuilderHelper<T> setHeaders(Map<String, String> headers) {
        this.headersBuilder.setHeaders(headers);
        return this;
    }

    @Override
    public CommonBuilderHelper<T> setEntity(String entity) {
        // Recording the charset with the bytes keeps the header consistent with how the string was
        // encoded.
        if (entity != null) {
            final String contentCharset = "UTF-8";
            byte[] requestEntityBody = entity.getBytes(Charset.forName(contentCharset));
            setEntityStream(new EntityByteArrayInputStream(requestEntityBody), contentCharset);
        } else {
            // reset to null request entity
            setEntityStream(null, null);
        }
        return this;
    }

    @Override
    public CommonBuilderHelper<T> setEntity(byte[] entity) {
        if (entity != null) {
            // Raw bytes carry no encoding, so any previously set charset stays in place.
            setEntityStream(new EntityByteArrayInputStream(entity));
        } else {
            // reset to null request entity
            setEntityStream(null, null);
        }
        return this;
    }

    @Override
    public CommonBuilderHelper<T> setEntityStream(InputStream requestEntityStream) {
        // The stream is stored as given; the last entity call wins.
        this.entityStream = requestEntityStream;
        return this;
    }

    @Override
    public CommonBuilderHelper<T> setContentCharset(String contentCharset) {
        headersBuilder.setContentCharset(contentCharset);
        return this;
    }

    @Override
    public CommonBuilderHelper<T> setContentType(String contentType) {
        headersBuilder.setContentType(contentType);
        return this;
    }

    @Override
    public CommonBuilderHelper<T> setEntityStream(InputStream entityStream, String contentCharset) {

        // Sets the stream and the charset together, so a null pair clears both.
        setEntityStream(entityStream);
        headersBuilder.setContentCharset(contentCharset);

        return this;
    }

    public InputStream getEntityStream() {
        return entityStream;
    }

    public Headers getHeaders() {
        // Built from the builder's current state on each call, so headers set later show up in the
        // next result.
        return headersBuilder.build();
    }
}
