/*
 * Checks the response wrapper: status classification, header lookup whatever the case of the name,
 * one-time reading of the body in the charset named by the content type, the close action, and the
 * size limit on reading the body.
 */
package com.syratec.ivr.modules.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.ivr.modules.httpclient.api.ApiMessage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class DefaultApiResponseTest {

    @Test
    void bodyIsReadOnceInTheCharsetOfTheContentTypeAndReleasesTheConnection() throws Exception {
        AtomicInteger closed = new AtomicInteger();
        DefaultApiResponse response = DefaultApiResponse.builder()
                .setStatusCode(404)
                .setHeader("content-type", "text/plain; charset=ISO-8859-1")
                .setEntityStream(new ByteArrayInputStream("caf\u00e9".getBytes(StandardCharsets.ISO_8859_1)))
                .setActionOnClose(closed::incrementAndGet)
                .build();
        // Status 404 counts as not found, as a client error and as an error.
        assertTrue(response.isNotFound() && response.isClientError() && response.isError());
        // The header was set as content-type but is found as Content-Type.
        assertEquals("text/plain; charset=ISO-8859-1", response.getHeader("Content-Type"));
        // The stream holds ISO-8859-1 bytes, and decoding them with the charset taken from the
        // header gives back the last character.
        assertEquals("caf\u00e9", response.getEntity());
        assertTrue(response.hasReadEntity());
        // A second read fails because the body has already been consumed.
        assertThrows(IllegalStateException.class, response::getEntity);
        response.close();
        // Closing runs the close action exactly once.
        assertEquals(1, closed.get());
    }

    @Test
    void bodyOverTheLimitIsRefused() {
        DefaultApiResponse response = DefaultApiResponse.builder()
                .setEntity(new byte[10])
                .build();
        // With a limit of 9, the 10-byte body is refused rather than returned.
        assertThrows(ApiMessage.TooBigEntityException.class,
                () -> response.getEntity(Long.MAX_VALUE, 9, System::currentTimeMillis));
    }
}
