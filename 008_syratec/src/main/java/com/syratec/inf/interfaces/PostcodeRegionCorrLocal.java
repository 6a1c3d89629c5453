/*
 * Local EJB view of one postcode-to-region correction: the name holds the postcode, and region and
 * description are plain strings with setters.
 */
package com.syratec.inf.interfaces;

/**
 * 
 * Local interface of the Postcode-Region corrections bean.
 * 
 */
public interface PostcodeRegionCorrLocal extends javax.ejb.EJBLocalObject, NamedObject, IRegionCorrLocal{
    public Long getId();
    public String getName();
    public void setName(String name);
    public String getRegion();
    public void setRegion(String region);
    public String getDescription();
    public void setDescription(String description);
}
