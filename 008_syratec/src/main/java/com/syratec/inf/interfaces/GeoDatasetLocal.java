/*
 * Local EJB view of a geo dataset, also a NamedObject through getName. Id, creation time,
 * progress, domains and providers have only getters here; isDefault, name, description, status and
 * status details are writable. The boolean, long and byte returns are primitives and never null.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface GeoDatasetLocal extends EJBLocalObject, NamedObject
{

    public Long getId();

    public boolean getIsDefault();

    public void setIsDefault( boolean isDefault );

    @Override
    public String getName();

    public void setName( String name );

    public String getDescription();

    public void setDescription( String description );

    public long getCreatedAt();

    public byte getStatus();

    public void setStatus( byte status );

    public byte getProgress();

    public String getStatusDetails();

    public void setStatusDetails( String statusDetails );

    public Collection getDomains();

    public Collection getProviders();

}
