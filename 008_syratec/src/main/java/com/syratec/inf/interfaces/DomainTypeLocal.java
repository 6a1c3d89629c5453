/*
 * Local EJB view of a domain type: a named entity with a read-only id and entity version, a
 * settable name, and its domains as a raw collection.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface DomainTypeLocal
        extends EJBLocalObject, NamedObject
{
    Long getId();

    String getEntityVersion();

    @Override
    String getName();

    void setName(String name);

    Collection getDomains();
}
