/*
 * Starts a JDK HttpServer on a free local port whose handler form-decodes the posted text field
 * and replies OK. It sends one routing item whose number starts with a plus through
 * HttpItspNotifier, then checks that the decoded text contains the number intact.
 */
package com.syratec.inf.itspnotifier;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class HttpItspNotifierTest {

    /** A number with a leading plus reaches a form-decoding endpoint unchanged. */
    @Test
    void plusInNumberSurvivesFormDecoding() throws Exception {
        AtomicReference<String> text = new AtomicReference<>();
        // Port 0 lets the system pick a free port, read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Strips the leading "text=" and form-decodes the rest; URLDecoder turns a bare + into
            // a space, so the plus survives only if the client percent-encodes it.
            text.set(URLDecoder.decode(body.substring("text=".length()), "UTF-8"));
            // A length of 2 matches the two bytes of "OK" written next.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("OK".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        try {
            BehaviourAttributes attrs = mock(BehaviourAttributes.class);
            when(attrs.getConectTimeoutSec()).thenReturn(5);
            when(attrs.getRequestTimeoutSec()).thenReturn(5);
            HttpItspNotifier notifier = new HttpItspNotifier(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/", null, attrs);

            notifier.update(Collections.singletonList(new RoutingItem("+15551234", null, 1, null, null)), 1);

            // The number is expected between a newline before it and a tab after it in the decoded
            // text.
            assertTrue(text.get().contains("\n+15551234\t"));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }
}
