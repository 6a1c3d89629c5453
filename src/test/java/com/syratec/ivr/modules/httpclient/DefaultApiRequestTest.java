/*
 * Checks that a request built with a text body reports its content length in encoded bytes, not in
 * characters.
 */
package com.syratec.ivr.modules.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.ivr.modules.httpclient.api.ApiRequest;

import java.net.URI;

import org.junit.jupiter.api.Test;

class DefaultApiRequestTest {

    /** The content length of a text body counts its UTF-8 bytes. */
    @Test
    void textBodyLengthCountsUtf8Bytes() {
        DefaultApiRequest request = DefaultApiRequest.builder()
                .setUri(URI.create("http://example.com/"))
                .setMethod(ApiRequest.Method.POST)
                .setEntity("caf\u00e9")
                .build();

        // The last character, U+00E9, takes two bytes in UTF-8, so four characters make 5 bytes.
        assertEquals(5L, request.getContentLength().getAsLong());
    }
}
