/*
 * EJB local view of a test ANI record: reads its id, entity version, ANI and name, and can change
 * the ANI.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Ani resources.
 */
public interface TestANILocal
    extends EJBLocalObject, NamedObject {

    /**
     * ANI id.
     * @return id
     */
    public Long getId();
    
    public String getEntityVersion();
    
	public String getAni();
	
	public void setAni(String theAni);
	
    public String getName();
    
}
