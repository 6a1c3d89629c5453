/*
 * Local EJB view of a trunk, with a read-only id and entity version and a settable name; these are
 * the fields its audit loggers read.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface ITSPTrunkLocal extends EJBLocalObject, NamedObject
{
    public Long getId();

    public String getEntityVersion();

    /**
     * @returns name
     */
    public String getName();

    /**
     * @param name
     */
    public void setName(String name);
}
