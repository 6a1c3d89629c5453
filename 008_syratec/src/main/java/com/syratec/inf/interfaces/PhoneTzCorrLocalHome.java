/*
 * Local home for phone-to-time-zone corrections: create needs a name and an OlsonTzLocal time
 * zone, and single lookups go by name or by the Long id that getId returns.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Home interface for the phone to timezone correction table
 * 
 */
public interface PhoneTzCorrLocalHome extends EJBLocalHome, QLExecutor{
    public static final String COMP_NAME = "java:comp/env/ejb/PhoneTzCorrLocal";
    public static final String JNDI_NAME = "ejb/five9/PhoneTzCorrLocal";

    public PhoneTzCorrLocal create(String name, OlsonTzLocal timeZone) throws CreateException;

    /**
     * As an EJB single-object finder, this reports no match by throwing a FinderException.
     */
    public PhoneTzCorrLocal findByName(String name) throws FinderException;

    public PhoneTzCorrLocal findByPrimaryKey(Long id) throws FinderException;
    
}
