package com.syratec.ws.admin.rest.common.services;

import javax.servlet.ServletContext;

/**
 * Objects the web application keeps in its servlet context, each under its own attribute name.
 */
public enum ServiceAttribute {

    /** The service locator (dependency injection). */
    FEATHER_DI,

    /** This host's registration of the service ({@link WsHostRegistration}; null when it failed). */
    WS_HOST_REGISTRATION;

    public String getAttributeName() {
        // Prefixed with the class name, e.g.
        // "com.syratec.ws.admin.rest.common.services.ServiceAttribute.FEATHER_DI", to keep it
        // apart from other attributes.
        return ServiceAttribute.class.getName() + "." + name();
    }

    public void register(Object value, ServletContext servletContext) {
        servletContext.setAttribute(getAttributeName(), value);
    }

    public <T> T get(ServletContext servletContext, Class<T> type) {
        // Null when unset; a value of another type throws ClassCastException.
        return type.cast(servletContext.getAttribute(getAttributeName()));
    }
}
