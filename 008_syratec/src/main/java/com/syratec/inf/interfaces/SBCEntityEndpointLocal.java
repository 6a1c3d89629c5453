/*
 * Defines the local EJB view of an endpoint bean. It has read/write access to name, address, type
 * and description, a read-only id and entity version, and a settable link to the owning
 * SBCEntityLocal.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface SBCEntityEndpointLocal extends EJBLocalObject, NamedObject {
    public Long getId();
    public String getName();
    public void setName(String pName);
    public String getEntityVersion();
    public String getAddress();
    public void setAddress(String pAddress);
    public int getType();
    public void setType(int pType);
    public String getDescription();
    public void setDescription(String pDescription);
    public SBCEntityLocal getSBCEntity();
    public void setSBCEntity(SBCEntityLocal pSBCEntity);


}
