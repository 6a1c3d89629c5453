package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 *	AppUploadErrorLocal is a local interface on AppUploadErrorEJB. Use AppUploadErrorLocal to touch one of AppUploadError in a database.
 */
public interface AppUploadErrorLocal
    extends EJBLocalObject
{
    /**
     * The id is read-only here; the container assigns and owns it.
     */
    public Long getId();
    public String getName();
    public void setName(String name);
    
    /**
     * Moves the whole row in or out as one transfer object instead of separate calls per field.
     */
    public AppUploadErrorValue getAppUploadErrorValue();
    public void setAppUploadErrorValue(AppUploadErrorValue value);
}
