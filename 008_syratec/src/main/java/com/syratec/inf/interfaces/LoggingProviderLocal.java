package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * This interface is to define logging provider ejb attributes and methods.
 */
public interface LoggingProviderLocal extends EJBLocalObject, NamedObject {

    /**
     * Read-only view. Providers expose no setters here.
     */
    Long getId();

    @Override
    String getName();
}
