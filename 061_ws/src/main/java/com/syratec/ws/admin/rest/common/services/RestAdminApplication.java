package com.syratec.ws.admin.rest.common.services;

import com.syratec.ws.admin.rest.common.di.locator.ServiceLocator;
import com.syratec.ws.admin.rest.common.exception.RestAdminExceptionMapper;
import com.syratec.ws.admin.rest.users.resource.tickets.UserTicketsResourceProvider;
import com.syratec.ws.ivr.debug.resources.DebugService;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;

/**
 * The JAX-RS application of the REST admin web services: its resources come from the service
 * locator that {@link RestAdminServiceInitializer} put in the servlet context; JSON is read and
 * written with Jackson 1.
 */
public class RestAdminApplication extends Application {

    /**
     * Kept in insertion order and handed to RESTEasy as is by getSingletons().
     */
    private final Set<Object> singletons = new LinkedHashSet<>();

    public RestAdminApplication(@Context ServletContext servletContext) {
        // The listener sets this attribute before the servlet, and with it this application, is
        // made. Without the attribute nothing can be resolved.
        ServiceLocator locator = ServiceAttribute.FEATHER_DI.get(servletContext, ServiceLocator.class);
        if (locator == null) {
            throw new IllegalStateException("The service locator is not set up: "
                    + RestAdminServiceInitializer.class.getSimpleName() + " must be a listener of the web application");
        }
        // Made through the locator so that the resource's dependencies are injected; the other
        // singletons are made directly.
        singletons.add(locator.getInstance(UserTicketsResourceProvider.class).getResource());
        singletons.add(new DebugService());
        singletons.add(new RestAdminExceptionMapper());
        // the REST models are annotated for Jackson 1 (org.codehaus.jackson)
        singletons.add(new JacksonJsonProvider());
    }

    @Override
    public Set<Object> getSingletons() {
        return singletons;
    }
}
