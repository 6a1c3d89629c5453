/*
 * Local home for postcode-to-region corrections: create needs a name and a region string, and
 * single lookups go by name or by the Long id that getId returns.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Home interface for the postcode to region correction table
 * 
 */
public interface PostcodeRegionCorrLocalHome extends EJBLocalHome, QLExecutor{
    public static final String COMP_NAME = "java:comp/env/ejb/PostcodeRegionCorrLocal";
    public static final String JNDI_NAME = "ejb/five9/PostcodeRegionCorrLocal";

    public PostcodeRegionCorrLocal create(String name, String region) throws CreateException;

    /**
     * As an EJB single-object finder, this reports a name with no matching row by throwing a
     * FinderException.
     */
    public PostcodeRegionCorrLocal findByName(String name) throws FinderException;

    public PostcodeRegionCorrLocal findByPrimaryKey(Long id) throws FinderException;
    
}
