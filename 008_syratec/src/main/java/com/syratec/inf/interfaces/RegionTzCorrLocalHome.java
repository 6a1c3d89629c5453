package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for RegionTzCorr, bound under the names below.
 */
public interface RegionTzCorrLocalHome
    extends EJBLocalHome, QLExecutor
{
    public static final String COMP_NAME = "java:comp/env/ejb/RegionTzCorrLocal";
    public static final String JNDI_NAME = "ejb/five9/RegionTzCorrLocal";

    /**
     * Creates an instance from a key for entity RegionTzCorr.
     */
    public RegionTzCorrLocal create ( String name,OlsonTzLocal timeZone )
        throws CreateException;
    /**
     * Finds an instance using a key for entity RegionTzCorr.
     */
    public RegionTzCorrLocal findByName (String name )
        throws FinderException;
    /**
     * Finds an instance using a key for entity RegionTzCorr.
     */
    public RegionTzCorrLocal findByPrimaryKey( Long primaryKey )
        throws FinderException;

}
