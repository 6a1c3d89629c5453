/*
 * Servlet context listener that logs a version banner when the container creates it and registers
 * the REST admin service when the context starts. It also removes that registration and releases
 * resources when the context shuts down. In contextInitialized the dependency-injection service
 * locator is built and stored in the servlet context first, then the host is registered in the
 * database and the result is stored as a second context attribute. Registration errors are logged
 * and swallowed, so startup continues and a null registration is stored. One Closer is handed to
 * the locator factory and closed last, on destroy.
 */
package com.syratec.ws.admin.rest.common.services;

import static com.syratec.ws.admin.rest.common.services.ServiceAttribute.FEATHER_DI;
import static com.syratec.ws.admin.rest.common.services.ServiceAttribute.WS_HOST_REGISTRATION;
import static com.syratec.ws.constants.WsService.WS_R13_REST_ADMIN;

import com.syratec.cc.AdministratorVersion;
import com.syratec.cc.ClientCommonVersion;
import com.syratec.cc.Version;
import com.syratec.util.SafeFormat;
import com.syratec.ws.WsVersion;
import com.syratec.ws.admin.rest.common.di.ServiceLocatorFactory;
import com.syratec.ws.admin.rest.common.di.locator.ServiceLocator;
import com.syratec.ws.utils.HostUtils;
import com.google.common.io.Closer;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestAdminServiceInitializer implements ServletContextListener {
    private static final Logger log = LoggerFactory.getLogger(RestAdminServiceInitializer.class);

    /**
     * Handed to ServiceLocatorFactory at startup and closed quietly at shutdown, so whatever the
     * factory registers with it lives as long as the web application.
     */
    private final Closer resourceCloser = Closer.create();

    /**
     * Public, so the container can create the listener; the banner is logged once per instance.
     */
    public RestAdminServiceInitializer() {
        String wsVersion = SafeFormat.format("v. %s (r. %s)", WsVersion.WS_VERSION, WsVersion.WS_RELEASE);
        String vccVersion = SafeFormat.format("v. %s (b. %s)", WsVersion.VCC_VERSION, WsVersion.VCC_BUILD_ID);

        // The banner mixes the service name, the formatted WS and VCC versions, the raw version
        // constants, Version.VERSION_ID and the composite version from getAppVersion.
        log.info(
                SafeFormat.format(
                        "%n%n===== Five9 %s WebServices %s VCC %s =====%n" +
                                "===== " +
                                "Zion versions: WS v. %s   VCC v. %s (b. %s)   APP %s" +
                                " =====%n%n",
                        WS_R13_REST_ADMIN.getName(),
                        wsVersion,
                        vccVersion,

                        WsVersion.WS_VERSION,
                        Version.VERSION_ID,
                        WsVersion.VCC_BUILD_ID,
                        getAppVersion()
                )
        );
    }

    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        log.debug("contextInitialized");

        ServletContext servletContext = servletContextEvent.getServletContext();

        // init service locator for dependency injection
        ServiceLocator serviceLocator = ServiceLocatorFactory.createServiceLocator(servletContext, resourceCloser);
        // Stored under FEATHER_DI before host registration, so the locator is in the context even
        // if registration fails.
        FEATHER_DI.register(serviceLocator, servletContext);

        // init database version
        WsHostRegistration wsHostRegistration = registerHost(getContextRoot(servletContextEvent));
        WS_HOST_REGISTRATION.register(wsHostRegistration, servletContext);
    }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        // Runs before the Closer is closed; unregisterHost catches any Exception itself, so a
        // database failure does not prevent resources from being released.
        unregisterHost();
        IOUtils.closeQuietly(resourceCloser);
    }

    private static WsHostRegistration registerHost(String contextRoot) {
        try {
            String serviceUrl = HostUtils.createServiceURL(contextRoot);
            log.info("Registering host with REST ADMIN service with path: " + serviceUrl);
            // The id returned for this service, app version and URL is kept in the registration
            // together with the same URL and version.
            Long wsHostId = HostUtils.updateDbVersion(WS_R13_REST_ADMIN, getAppVersion(), serviceUrl);
            return WsHostRegistration.builder()
                    .appVersion(getAppVersion())
                    .serviceUrl(serviceUrl)
                    .wsHostId(wsHostId)
                    .build();
        } catch (Exception ex) {
            log.error("Failed to register host", ex);
            // Returning null rather than rethrowing keeps contextInitialized from failing.
            return null;
        }
    }

    private static void unregisterHost() {
        try {
            log.info("Removing from list host with REST ADMIN service");
            // Passes the same service constant and app version string that registerHost gave to
            // updateDbVersion.
            HostUtils.cleanupDbVersion(WS_R13_REST_ADMIN, getAppVersion());
        } catch (Exception ex) {
            log.error("Failed to un-register host", ex);
        }
    }

    private static String getContextRoot(ServletContextEvent servletContextEvent) {
        return servletContextEvent.getServletContext().getContextPath();
    }

    private static String getAppVersion() {
        return AdministratorVersion.getVersion() + '@' + ClientCommonVersion.getVersion();
    }
}
