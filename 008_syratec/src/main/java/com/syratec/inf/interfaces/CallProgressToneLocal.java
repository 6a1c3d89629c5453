package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Call progress tone of a country
 */
public interface CallProgressToneLocal extends EJBLocalObject {
    /**
     * Only the country has no setter, so a tone's country cannot be changed through this
     * interface.
     */
    String getCountry();
    
    int getToneType();
	void setToneType(int x);
	
	String getTone();
	void setTone( String x);
}
