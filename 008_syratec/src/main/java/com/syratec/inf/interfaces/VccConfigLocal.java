/*
 * Local EJB view of one configuration entry, a property name and value pair with a read-only id
 * and entity version.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface VccConfigLocal extends EJBLocalObject, NamedObject
{
    public java.lang.Long getId();
    public java.lang.String getEntityVersion();
    public String getName();
    public String getPropertyName();
    public void setPropertyName(String propertyName);
    public String getPropertyValue();
    public void setPropertyValue(String propertyValue);
}
