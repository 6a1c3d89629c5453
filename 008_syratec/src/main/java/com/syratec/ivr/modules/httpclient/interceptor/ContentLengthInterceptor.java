/*
 * Rejects HTTP responses whose declared Content-Length is over a fixed limit, acting as an Apache
 * HttpClient response interceptor. process takes the largest Content-Length header value (zero
 * when there is none) and returns early when it is below the limit. Otherwise it throws
 * IllegalArgumentException when the value is strictly above the limit, unless a Transfer-Encoding
 * header mentions chunked. The limit is set once per instance, so no state is kept between
 * responses.
 */
package com.syratec.ivr.modules.httpclient.interceptor;

import java.io.IOException;

import org.apache.commons.lang.Validate;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

public class ContentLengthInterceptor implements HttpResponseInterceptor {

    private static final String CHUNKED = "chunked";

    /**
     * Largest Content-Length value accepted; a value equal to it passes.
     */
    private final long maxContentLength;

    /**
     * Validate rejects a negative limit with IllegalArgumentException; the public constructor does
     * not check the limit.
     */
    public static ContentLengthInterceptor create(long maxContentLength) {
        Validate.isTrue(maxContentLength >= 0, "maxContentLength >=0");
        return new ContentLengthInterceptor(maxContentLength);
    }

    @Override
    public void process(HttpResponse httpResponse, HttpContext httpContext) throws HttpException, IOException {
        final long responseLength = getResponseLength(httpResponse);
        // A length equal to the limit falls through but passes both later checks, which need
        // strictly greater; e.g. limit 100 and Content-Length 100 is accepted.
        if (responseLength < maxContentLength) return;

        final Header[] transferEncodingHeaders = httpResponse.getHeaders("Transfer-Encoding");
        final boolean isTransferEncodingPresent = transferEncodingHeaders != null && transferEncodingHeaders.length > 0;
        // Chunked responses are let through regardless of the declared content length
        if (isTransferEncodingPresent) {
            // Example: limit 100, Content-Length 150 and Transfer-Encoding gzip throws; with
            // "gzip, chunked" it passes.
            if (!containsChunked(transferEncodingHeaders) && responseLength > maxContentLength)
                throw new IllegalArgumentException("Response length (" + responseLength + ") is greater than maxContentLength (" + maxContentLength + ")");
        } else {
            if (responseLength > maxContentLength)
                throw new IllegalArgumentException("Request is not chunked or httpResponse length (" + responseLength + ") is greater than maxContentLength (" + maxContentLength + ")");
        }
    }

    private static long getResponseLength(HttpMessage httpResponse) {
        long responseLength = 0L;
        final Header[] contentLengthHeaders = httpResponse.getHeaders("Content-Length");
        if (contentLengthHeaders != null) {
            responseLength = getMaxContentLength(contentLengthHeaders);
        }
        return responseLength;
    }

    private static long getMaxContentLength(Header[] contentLengthHeaders) {
        long contentLength = 0L;
        for (int i = 0; i < contentLengthHeaders.length; i++) {
            final Header contentLengthHeader = contentLengthHeaders[i];
            try {
                // Repeated headers reduce to their largest value, e.g. 10 and 40 give 40; a
                // non-numeric value aborts with IllegalArgumentException wrapping the parse error.
                final long length = Long.parseLong(contentLengthHeader.getValue());
                if (contentLength < length) contentLength = length;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Cannot parse content length header=" + contentLengthHeader, e);
            }
        }
        return contentLength;
    }

    private static boolean containsChunked(Header[] transferEncodingHeaders) {
        for (int i = 0; i < transferEncodingHeaders.length; i++) {
            final Header transferEncodingHeader = transferEncodingHeaders[i];
            // A substring match, so a combined value like "gzip, chunked" counts; the comparison
            // is case-sensitive.
            if (transferEncodingHeader.getValue().contains(CHUNKED)) return true;
        }
        return false;
    }

    public ContentLengthInterceptor(long maxContentLength) {
        this.maxContentLength = maxContentLength;
    }
}
