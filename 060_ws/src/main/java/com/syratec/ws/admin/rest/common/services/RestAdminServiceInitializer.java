/*
 * Sets up the REST admin web service when the servlet context starts and tears it down when the
 * context stops. On start it builds a service locator, hands it the shared Closer and stores the
 * locator as a context attribute. It then registers this host's service URL and app version in the
 * database and stores the resulting registration as a second attribute. On stop it removes the
 * host's version entry first and then closes everything registered with the Closer. Registration
 * and unregistration errors are logged rather than thrown, so a failure never stops the context
 * from starting or stopping.
 */
package com.syratec.ws.admin.rest.common.services;

import com.syratec.cc.AdministratorVersion;
import com.syratec.cc.ClientCommonVersion;
import com.syratec.cc.Version;
import com.syratec.util.SafeFormat;
import com.syratec.ws.admin.rest.common.di.ServiceLocatorFactory;
import com.syratec.ws.admin.rest.common.di.locator.ServiceLocator;
import com.syratec.ws.constants.WsService;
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
     * Shared between startup and shutdown: the locator factory receives it in contextInitialized,
     * and contextDestroyed closes it, releasing whatever was registered with it.
     */
    private final Closer resourceCloser = Closer.create();

    /**
     * Only logs a startup banner built from fixed version strings, Version.VERSION_ID and the
     * runtime app version; it sets up no state.
     */
    RestAdminServiceInitializer() {
        String wsVersion = SafeFormat.format("v. %s (r. %s)", new Object[]{"13.0.00", "13.0"});
        String vccVersion = SafeFormat.format(
                "v. %s (b. %s)", new Object[]{"13.0.75", "25082022-dh01_nn-13.0.75"});
        log.info(SafeFormat.format("%n%n===== Five9 %s WebServices %s VCC %s =====%n" +
                        "===== Zion versions: WS v. %s   VCC v. %s (b. %s)   APP %s =====%n%n",
                new Object[]{WsService.WS_R13_REST_ADMIN.getName(),
                wsVersion, vccVersion, "13.0.00", Version.VERSION_ID,
                "25082022-dh01_nn-13.0.75", getAppVersion()}));
    }

    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        log.debug("contextInitialized");
        final ServletContext servletContext = servletContextEvent.getServletContext();
        final ServiceLocator serviceLocator = ServiceLocatorFactory.createServiceLocator(servletContext, resourceCloser);

        ServiceAttribute.FEATHER_DI.register(serviceLocator, servletContext);

        // The context path becomes part of the service URL stored for this host; if registration
        // fails, the attribute is registered with a null value.
        final WsHostRegistration wsHostRegistration = registerHost(getContextRoot(servletContextEvent));
        ServiceAttribute.WS_HOST_REGISTRATION.register(wsHostRegistration, servletContext);
    }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        unregisterHost();
        // Runs after unregisterHost; closeQuietly swallows any IOException raised while closing
        // the registered resources.
        IOUtils.closeQuietly(resourceCloser);
    }

    private static WsHostRegistration registerHost(String contextRoot) {
        try {
            String serviceUrl = HostUtils.createServiceURL(contextRoot);
            log.info("Registering host with REST ADMIN service with path: " + serviceUrl);
            // The id returned for the stored host entry is kept in the registration together with
            // the URL and app version.
            Long wsHostId = HostUtils.updateDbVersion(WsService.WS_R13_REST_ADMIN, getAppVersion(), serviceUrl);
            return WsHostRegistration.builder()
                    .appVersion(getAppVersion())
                    .serviceUrl(serviceUrl)
                    .wsHostId(wsHostId)
                    .build();
        } catch (Exception ex) {
            log.error("Failed to register host", ex);
        }
        // Reached only when an exception was caught above.
        return null;
    }

    private static void unregisterHost() {
        try {
            log.info("Removing from list host with REST ADMIN service");
            HostUtils.cleanupDbVersion(WsService.WS_R13_REST_ADMIN, getAppVersion());
        } catch (Exception ex) {
            // Swallowed so that contextDestroyed still goes on to close the resources.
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
