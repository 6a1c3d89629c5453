package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Local entity view of one RegionTzCorr, a named region paired with an Olson time zone.
 */
public interface RegionTzCorrLocal
    extends EJBLocalObject, NamedObject
{
    /**
     * Returns primary key attribute.
     *
     * @return primary key attribute.
     */
    public Long getId();

    /**
     * Gets name attribute.
     *
     * @return name attribute.
     */
    public String getName();
    
    /**
     * Sets name attribute.
     *
     * @param name attribute to set.
     */
    public void setName (String name);

    /**
     * Returns the related time zone entity, not an id.
     */
    public OlsonTzLocal getTimeZone();
    
    public void setTimeZone( OlsonTzLocal timeZone );
 
   /**
     * Gets description attribute.
     *
     * @return description attribute.
     */
    public String getDescription();
    
    /**
     * Sets description attribute.
     *
     * @param description attribute to set.
     */
    public void setDescription (String description);


}
