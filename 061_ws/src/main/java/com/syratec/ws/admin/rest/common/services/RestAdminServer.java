package com.syratec.ws.admin.rest.common.services;

import com.syratec.ws.WsVersion;
import com.syratec.ws.constants.WsService;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jboss.resteasy.plugins.server.servlet.HttpServlet30Dispatcher;

/**
 * Runs the REST admin web services in an embedded servlet container (Jetty) with RESTEasy: the web
 * application has {@link RestAdminServiceInitializer} as its listener and {@link RestAdminApplication}
 * as its JAX-RS application, under the context root {@code /restadmin-<ws version>}.
 * <p>
 * Settings (system properties): {@value #BIND_PROPERTY} (address to listen on, default 127.0.0.1),
 * {@code vcc.ws.service.port} (default 8080), {@value #CONTEXT_PROPERTY} (context root), and
 * those of {@link com.syratec.ws.utils.HostUtils} and {@link AdminSessionProvider}.
 */
public final class RestAdminServer {

    public static final String BIND_PROPERTY = "vcc.ws.service.bind";
    public static final String CONTEXT_PROPERTY = "vcc.ws.service.contextPath";

    private RestAdminServer() {
    }

    public static Server start() throws Exception {
        // By default only clients on this machine can connect.
        String bind = System.getProperty(BIND_PROPERTY, "127.0.0.1");
        // A missing or non-numeric port property falls back to 8080.
        int port = Integer.getInteger("vcc.ws.service.port", 8080);
        String contextPath = System.getProperty(CONTEXT_PROPERTY,
                "/" + WsService.WS_R13_REST_ADMIN.getPrefix() + "-" + WsVersion.WS_VERSION);

        // No HTTP sessions: callers are identified by the credentials of each request.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath(contextPath);
        context.addEventListener(new RestAdminServiceInitializer());
        ServletHolder rest = context.addServlet(HttpServlet30Dispatcher.class, "/*");
        rest.setInitParameter("javax.ws.rs.Application", RestAdminApplication.class.getName());
        // Loads the dispatcher at start, so the application and its check for the locator are made
        // during start() rather than on the first request.
        rest.setInitOrder(1);

        Server server = new Server(new InetSocketAddress(bind, port));
        server.setHandler(context);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        // Blocks until the server stops.
        start().join();
    }
}
