/*
 * Local EJB view of one phone-to-time-zone correction: a name, a time zone bean reference, a
 * description and a Long id with no setter.
 */
package com.syratec.inf.interfaces;

/**
 * 
 * Local interface of the Phone-Tz corrections bean.
 * 
 */
public interface PhoneTzCorrLocal extends javax.ejb.EJBLocalObject, NamedObject{
    public Long getId();
    public String getName();
    public void setName(String name);
    public OlsonTzLocal getTimeZone();
    public void setTimeZone(OlsonTzLocal timeZone);
    public String getDescription();
    public void setDescription(String description);
}
