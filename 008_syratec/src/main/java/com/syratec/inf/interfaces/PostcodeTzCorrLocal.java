/*
 * Local EJB view of one postcode-to-time-zone correction: the name holds the postcode, linked to
 * an OlsonTzLocal time zone bean, with a description.
 */
package com.syratec.inf.interfaces;

/**
 * 
 * Local interface of the Postcode-Tz corrections bean.
 * 
 */
public interface PostcodeTzCorrLocal extends javax.ejb.EJBLocalObject, NamedObject{
    public Long getId();
    public String getName();
    public void setName(String name);
    public OlsonTzLocal getTimeZone();
    public void setTimeZone(OlsonTzLocal timeZone);
    public String getDescription();
    public void setDescription(String description);
}
