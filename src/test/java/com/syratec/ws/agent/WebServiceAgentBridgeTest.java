/*
 * Starts the bridge through its static startServer entry point, which takes its listening port and
 * redirect target from system properties, then sends one request with redirects off and checks
 * that the 302 Location is the target, then the version folder, then the request's path and query.
 * The port "0" leaves the choice of port to the system, so the test reads the real port back from
 * the server's address.
 */
package com.syratec.ws.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class WebServiceAgentBridgeTest {

    @Test
    void startedServerRedirectsIntoTheVersionFolderOfTheTarget() throws Exception {
        System.setProperty(WebServiceAgentBridge.PORT_PROPERTY, "0");
        System.setProperty(WebServiceAgentBridge.TARGET_PROPERTY, "https://127.0.0.1:8443");
        HttpServer server = WebServiceAgentBridge.startServer();
        try {
            HttpResponse<Void> response = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build().send(
                    HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/agent/x?y=1")).build(),
                    HttpResponse.BodyHandlers.discarding());
            assertEquals(302, response.statusCode());
            assertEquals("https://127.0.0.1:8443/V13.0.70/agent/x?y=1", response.headers().firstValue("Location").orElse(null));
        } finally {
            // The properties are cleared here, after the server stops, so later tests in the same
            // JVM don't inherit this port or target.
            server.stop(0);
            System.clearProperty(WebServiceAgentBridge.PORT_PROPERTY);
            System.clearProperty(WebServiceAgentBridge.TARGET_PROPERTY);
        }
    }
}
