package com.syratec.ws.admin.rest.common.di;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.ws.admin.rest.common.di.locator.ServiceLocator;
import com.syratec.ws.admin.rest.common.services.AdminSessionProvider;
import com.google.common.io.Closer;

import javax.servlet.ServletContext;

/**
 * Builds the service locator of the REST admin web application: the admin sessions of the callers
 * come from an {@link AdminSessionProvider}, which the closer logs out on shutdown.
 */
public final class ServiceLocatorFactory {

    private ServiceLocatorFactory() {
    }

    public static ServiceLocator createServiceLocator(ServletContext servletContext, Closer closer) {
        // Registered with the closer, so closing the closer on shutdown calls close() on the
        // provider.
        AdminSessionProvider adminSessions = closer.register(new AdminSessionProvider());
        servletContext.log("REST admin: admin sessions come from the VCC server at " + adminSessions.getVccHost());
        // Bound as a provider, so every lookup of CCExtendedAdminSession asks it again for the
        // current request's session.
        return new ServiceLocator().bind(CCExtendedAdminSession.class, adminSessions);
    }
}
