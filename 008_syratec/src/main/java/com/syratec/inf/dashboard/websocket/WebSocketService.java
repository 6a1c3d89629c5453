/*
 * Runs an embedded Jetty server that accepts dashboard WebSocket connections on a plain port and a
 * TLS port, and hands each authenticated socket to a WsJmsBridge. startService builds and starts
 * the bridge first, then the server, connectors and handler, and starts the server; stopService
 * undoes this and sets both to null. Each upgrade request makes an F9DashboardWebSocket through
 * F9DashboardWebSocketCreator. Its onConnect parses the Sec-WebSocket-Protocol header, validates
 * the ticket and registers a WsWriter with the bridge, so outbound data flows back through send
 * and close. Every access to dashboardHosts holds the service monitor.
 */
package com.syratec.inf.dashboard.websocket;

import com.syratec.inf.UserLaunchUtils;
import com.syratec.inf.dashboard.WsWriter;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import com.syratec.util.GUIDGenerator;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.TypeUtil;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketPolicy;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketError;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.jboss.logging.Logger;

@VccService(name = WebSocketService.SERVICE_NAME, roles = {"web"}, dependsOn = {"EJB", "Persistence"})
@MBean(objectName = WebSocketService.OBJECT_NAME, description = "Web Socket Service.")
public class WebSocketService {

    final static Logger log = Logger.getLogger(WebSocketService.class);

    public static final String HTTPS = "HTTPS";

    public static final String SERVICE_NAME = "WebSocket";

    public static final String OBJECT_NAME = "five9.inf:service=WebSocketService";

    // These ports are fixed, and getPort and getSSLPort return these constants rather than reading
    // the connectors.
    private final static int PORT = 18887;
    private final static int SSL_PORT = 18443;

    // Milliseconds that server.stop is allowed for a graceful shutdown, read once at class load,
    // with a default of 5000.
    private static final int SHUTDOWN_TIMEOUT = PropUtil.getSystemPropertyInt("five9.dashboard.shutdown_timeout", 5000);

    // These are resolved once at class load through getSystemProperty. The store type has no
    // fallback property, so it is JKS whenever its own property is unset, while the keystore path
    // and password fall back to the standard javax.net.ssl properties before their defaults.
    private final static String STORETYPE = getSystemProperty("five9.dashboard.websocket.storetype", null, "JKS");
    private final static String KEYSTORE = getSystemProperty("five9.dashboard.websocket.keystore", "javax.net.ssl.keyStore", null);
    private final static String KEYPASSWORD = getSystemProperty("five9.dashboard.websocket.keystorepassword", "javax.net.ssl.keyStorePassword", "password");

    // This handshake header carries the client's connection data, and the creator echoes its value
    // back in the response.
    private final static String SEC_WEBSOCKET_PROTOCOL = "Sec-WebSocket-Protocol";

    private Server server = null;
    private WsJmsBridge dashboardHosts = null;

    // startService and stopService write this under the service monitor, and onConnect reads it to
    // refuse sockets once stopService has begun.
    private boolean stopped;

    // Returns property when it is set. With no fallback name it returns defaultValue directly;
    // otherwise it logs a warning and returns the fallback property or defaultValue. For example,
    // with neither set, getSystemProperty("x", "y", "d") warns and returns "d".
    public static String getSystemProperty(String property, String fallbackProperty, String defaultValue) {
        String res = System.getProperty(property, null);
        if (res == null) {
            if (fallbackProperty == null) {
                return defaultValue;
            }
            log.warn("System property " + property + " is not found, trying to use fallback property " + fallbackProperty);
            res = System.getProperty(fallbackProperty, defaultValue);
        }
        return res;
    }

    @PostConstruct
    private synchronized void startService() throws Exception {
        log.info("Attempting startService");

        // Cleared first so that onConnect accepts sockets from this start onward.
        stopped = false;

        // The bridge is started before the server so that the first connection already finds
        // dashboardHosts ready.
        dashboardHosts = new DashboardHosts(PropUtil.getThisHostName());
        dashboardHosts.start();

        server = new Server();

        // The same store path and password serve as both key store and trust store, and the HTTPS
        // endpoint identification algorithm is set on the factory.
        SslContextFactory sslContextFactory = new SslContextFactory();
        sslContextFactory.setKeyStoreType(STORETYPE);
        sslContextFactory.setKeyStorePath(WebSocketService.KEYSTORE);
        sslContextFactory.setKeyStorePassword(WebSocketService.KEYPASSWORD);

        sslContextFactory.setTrustStorePath(WebSocketService.KEYSTORE);
        sslContextFactory.setTrustStorePassword(WebSocketService.KEYPASSWORD);
        sslContextFactory.setEndpointIdentificationAlgorithm(HTTPS);

        // Handling HTTP connection
        try (ServerConnector http = new ServerConnector(server, new HttpConnectionFactory()); ServerConnector https = new ServerConnector(server, new SslConnectionFactory(sslContextFactory, HttpVersion.HTTP_1_1.asString()), new HttpConnectionFactory())) {
            // Set the connector
            http.setPort(PORT);
            http.setIdleTimeout(30000L);

            // Set the connector
            https.setPort(SSL_PORT);
            https.setIdleTimeout(30000L);

            // Both connectors are attached before start: the plain one serves PORT, and the TLS
            // one wraps HTTP/1.1 in SSL on SSL_PORT, each with a 30 second idle limit.
            server.setConnectors(new Connector[]{http, https});
        }

        // Setup the websocket handler for F9 specific
        WebSocketHandler wsHandler = new WebSocketHandler() {
            @Override
            public void configure(WebSocketServletFactory factory) {
                // Turn off the permessage-deflate extension
                factory.getExtensionFactory().unregister("permessage-deflate");
                // Every upgrade request is routed to F9DashboardWebSocketCreator, which builds a
                // new socket object for each connection.
                factory.setCreator(new F9DashboardWebSocketCreator());
            }
        };
        server.setHandler(wsHandler);

        // Bounds how long server.stop in stopService waits for a graceful shutdown.
        server.setStopTimeout(SHUTDOWN_TIMEOUT);

        log.info("WebSocketService starting on ports: " + PORT + " / " + SSL_PORT);

        // Exceptions from starting Jetty, such as a port already in use, propagate out of this
        // PostConstruct method.
        server.start();

        log.info("WebSocketService started");
    }

    @PreDestroy
    private synchronized void stopService() {
        log.info("Attempting stopService");

        // Set first so that sockets connecting during teardown are refused at the top of
        // onConnect.
        stopped = true;

        // The bridge is stopped and nulled under the monitor before the server stops, and
        // onConnect and onClose use it only inside the same monitor.
        dashboardHosts.stop();
        dashboardHosts = null;

        log.info("Stopping jetty server");

        // Stop failures are only logged, so server is still cleared afterward.
        try {
            server.stop();
        } catch (Exception e) {
            log.warn(e);
        }
        server = null;
    }

    @MBeanAttribute
    public int getPort() {
        return PORT;
    }

    @MBeanAttribute
    public int getSSLPort() {
        return SSL_PORT;
    }

    // Returns an empty string before start and after stop, when dashboardHosts is null.
    @MBeanOperation
    public synchronized String getWsJmsBridgeConnectors() {
        return dashboardHosts != null ? dashboardHosts.getConnectors() : "";
    }

    // Each connection gets one instance, made by F9DashboardWebSocketCreator. As an inner class it
    // reads the service's stopped flag and dashboardHosts directly.
    @WebSocket(maxIdleTime = Integer.MAX_VALUE)
    public class F9DashboardWebSocket {

        /**
         * onConnect applies these to the session policy, capping each message at one million bytes
         * or characters.
         */
        private final static int MAX_BINARY_MESSAGE_SIZE = 1000000;
        private final static int MAX_TEXT_MESSAGE_SIZE = 1000000;

        /**
         * Set only after a successful ticket check in onConnect and cleared in onClose; while it
         * is null, incoming text is dropped.
         */
        private WsJmsBridgeClient bridgeClient;
        private Session session;

        protected String webSessionId;
        protected String protocol;
        protected Long partitionId;
        protected Long userId;
        protected String securityToken;
        protected String lang;
        /**
         * A fresh GUID for each socket, used in logs and passed to the bridge as the session id.
         */
        protected String sessionId = GUIDGenerator.getSingleton().createGUID();


        public F9DashboardWebSocket() {
            log.info("Created new F9DashboardWebSocket sessionGUID=" + sessionId);
        }

        @OnWebSocketConnect
        public void onConnect(Session session) {
            this.session = session;

            log.debug(String.format("F9DashboardWebSocket.onConnect sessionGUID=%s %s%n", sessionId, session));

            // Throwing here rejects the connection before any header parsing or bridge
            // registration.
            if (stopped) {
                throw new RuntimeException("WebSocketService is stopped");
            }

            // Protocol header format: webSessionId#protocol#partitionId#securityToken#userId
            String connectionData = session.getUpgradeRequest().getHeader(SEC_WEBSOCKET_PROTOCOL);
            try {
                log.info("New socket connection sessionGUID=" + sessionId + " on port=" + session.getLocalAddress().getPort());
                // For example, "w1#dashboard#12#tok#34" gives partitionId 12 and userId 34. A
                // missing header, fewer than five fields or a non-numeric id all reach the catch
                // and become one RuntimeException carrying the raw header.
                String[] data = connectionData.split("#");

                webSessionId = data[0];
                protocol = data[1];
                partitionId = Long.valueOf(data[2]);
                securityToken = data[3];
                userId = Long.valueOf(data[4]);
            } catch (Exception e) {
                throw new RuntimeException("Invalid user authentication data: " + connectionData);
            }

            // "dashboard" is rewritten to "reportsAndDashboard", the value passed to the ticket
            // check, and any other value is rejected.
            if (protocol.equals("dashboard")) {
                protocol = "reportsAndDashboard";
            } else if (!"reportsAndDashboard".equals(protocol)) {
                throw new RuntimeException("Protocol has unsuported value: " + protocol);
            }

            // Only the first cookie named lang is used; without one, lang stays null and is passed
            // to the bridge as null.
            List<HttpCookie> cookies = session.getUpgradeRequest().getCookies();
            if (cookies != null) {
                for (HttpCookie c : cookies) {
                    if ("lang".equals(c.getName())) {
                        lang = c.getValue();
                        break;
                    }
                }
            }

            WebSocketPolicy policy = session.getPolicy();
            policy.setMaxBinaryMessageSize(MAX_BINARY_MESSAGE_SIZE);
            policy.setMaxTextMessageSize(MAX_TEXT_MESSAGE_SIZE);

            try {
                // A failed check, or any exception from the ticket check or the bridge, is logged
                // and closes the socket with code 4000 and the exception message as the reason.
                if (!UserLaunchUtils.validateTicket(partitionId, userId, securityToken, protocol)) {
                    throw new RuntimeException("User not authenticated");
                }

                    // Holding the service monitor keeps stopService from nulling dashboardHosts
                    // during registration. The WsWriter lets the bridge push data to this socket
                    // and close it without holding the Session.
                    synchronized (WebSocketService.this) {
                        bridgeClient = dashboardHosts.onConnection(userId, sessionId, securityToken, lang, new WsWriter() {
                            @Override
                            public void send(String data) {
                                F9DashboardWebSocket.this.send(data);
                            }

                            @Override
                            public void close(int code, String reason) {
                                F9DashboardWebSocket.this.close(code, reason);
                            }
                        });
                    } // synchronized

            } catch (Exception e) {
                log.error("Exception while processing connection sessionGUID=" + sessionId, e);
                close(4000, e.getMessage());
            }

        } // onConnect

        @OnWebSocketMessage
        public void onMessage(String data) {
            log.debug(String.format("%s#onMessage     %s%n", getClass().getSimpleName(), data));
           // Text that arrives before registration or after close is ignored, and bridge errors
           // are only logged, so one bad message does not end the socket.
           if ( bridgeClient != null) {
               try {
                   bridgeClient.onReceived(data);
               } catch (Exception e) {
                   log.warn(e);
               }
           }
        }

        /**
         * Binary frames are only logged in hex and are never forwarded to the bridge.
         */
        @OnWebSocketMessage
        public void onMessage(byte[] data, int offset, int length) {
            log.debug(String.format("%s#onMessage     %s%n", getClass().getSimpleName(),
                    TypeUtil.toHexString(data, offset, length)));
        }

        @OnWebSocketClose
        public void onClose(int statusCode, String reason) {
            log.debug(String.format("%s#onDisonnect %d %s%n", getClass().getSimpleName(), statusCode, reason));
            // The client is first removed from the DashboardHost for its partition under the
            // service monitor, then closed with the same code and reason. A failure in the removal
            // is logged and does not skip the close.
            if ( bridgeClient != null) {
                try {
                       synchronized (WebSocketService.this) {
                        DashboardHost dashboardHost = dashboardHosts.getDashboardHost(bridgeClient.getPartitionId());
                           dashboardHost.onDisconnected(bridgeClient);
                    }
                } catch (Exception e) {
                    log.warn(e);
                }
                bridgeClient.close(statusCode, reason);
                bridgeClient = null;
            }
            // Runs even when no client was registered, dropping the connection and nulling session
            // so that later send and close calls skip it.
            disconnectSession();
        }

        @OnWebSocketError
        public void onError(Throwable error) {
            log.warn("OnWebSocketError", error);
        }

        /**
         * The bridge calls this through the WsWriter; IO failures are logged and not rethrown, and
         * nothing is sent once session is null.
         */
        public void send(String data) {
            if (session != null) {
                try {
                    if (log.isTraceEnabled()) {
                        log.trace("Sending websocket message: " + data);
                    }
                    session.getRemote().sendString(data);
                } catch (IOException e) {
                    log.warn(e);
                }
            }
        }

        /**
         * Does nothing once disconnectSession has set session to null.
         */
        public void close(int code, String reason) {
            if (session != null) {
                log.debug("Close session with sessionId = " + sessionId);
                session.close(code, reason);
            }
        }

        /**
         * Drops the connection through session.disconnect and clears session; IO errors are logged
         * at debug level only.
         */
        public void disconnectSession() {
            try {
                session.disconnect();
            } catch (IOException e) {
                log.debug("Exception when disconnecting session with sessionId = " + sessionId, e);
            }
            session = null;
        }

        public Session getSession() {
            return session;
        }

    }

    // Creates one socket per upgrade. When the client sent a Sec-WebSocket-Protocol header, it
    // copies that same full value into the response header.
    public class F9DashboardWebSocketCreator implements WebSocketCreator {
        @Override
        public Object createWebSocket(ServletUpgradeRequest req, ServletUpgradeResponse resp) {
            F9DashboardWebSocket socket = new F9DashboardWebSocket();
            String protocol = req.getHeader(SEC_WEBSOCKET_PROTOCOL);
            if (protocol != null) {
                resp.addHeader("Sec-WebSocket-Protocol", req.getHeader("Sec-WebSocket-Protocol"));
            }
            return socket;
        }
    }


}
