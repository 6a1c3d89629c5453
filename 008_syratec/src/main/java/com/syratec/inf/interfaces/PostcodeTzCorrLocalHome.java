/*
 * Local home for postcode-to-time-zone corrections: create takes a name and an OlsonTzLocal time
 * zone, and single lookups go by name or by the Long id from getId.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Home interface for the postcode to timezone correction table
 * 
 */
public interface PostcodeTzCorrLocalHome extends EJBLocalHome, QLExecutor{
    public static final String COMP_NAME = "java:comp/env/ejb/PostcodeTzCorrLocal";
    public static final String JNDI_NAME = "ejb/five9/PostcodeTzCorrLocal";

    public PostcodeTzCorrLocal create(String name, OlsonTzLocal timeZone) throws CreateException;

    /**
     * As an EJB single-object finder, this reports no matching row by throwing a FinderException.
     */
    public PostcodeTzCorrLocal findByName(String name) throws FinderException;

    public PostcodeTzCorrLocal findByPrimaryKey(Long id) throws FinderException;
    
}
