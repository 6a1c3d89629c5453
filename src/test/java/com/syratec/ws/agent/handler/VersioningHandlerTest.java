/*
 * Mounts VersioningHandler on the root context of a local HttpServer and checks that any request
 * is answered with a 302 whose Location is the handler's target, then the version folder, then the
 * path and query exactly as sent.
 */
package com.syratec.ws.agent.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.jupiter.api.Test;

class VersioningHandlerTest {

    @Test
    void requestsAreRedirectedIntoTheVersionFolderOfTheTarget() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new VersioningHandler("https://agent.example.test:8443"));
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/agent/index.html?crm=ns");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so the test reads the 302 and its Location header itself
            // instead of trying to reach the target host.
            connection.setInstanceFollowRedirects(false);
            assertEquals(302, connection.getResponseCode());
            assertEquals("https://agent.example.test:8443/V13.0.70/agent/index.html?crm=ns", connection.getHeaderField("Location"));
            connection.disconnect();
        } finally {
            server.stop(0);
        }
    }

    @Test
    void encodedAmpersandAndSlashSurviveTheRedirect() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new VersioningHandler("https://agent.example.test:8443"));
        server.start();
        try {
            // The %2F, %26 and %3D escapes must reach the Location still encoded: decoded, a%2Fb
            // would become two path segments and R%26D%3Dx would split into an extra query
            // parameter.
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/agent/a%2Fb?crm=ns&name=R%26D%3Dx");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false);
            assertEquals(302, connection.getResponseCode());
            assertEquals("https://agent.example.test:8443/V13.0.70/agent/a%2Fb?crm=ns&name=R%26D%3Dx", connection.getHeaderField("Location"));
            connection.disconnect();
        } finally {
            server.stop(0);
        }
    }
}
