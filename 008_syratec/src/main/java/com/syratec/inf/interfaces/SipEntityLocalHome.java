/*
 * Local home that creates SIP entities from a name and flag bits and looks them up; it is
 * reachable under the component-environment name or the global JNDI name declared here.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for SIP entities.
 */

public interface SipEntityLocalHome extends EJBLocalHome, QLExecutor {
    public static final String COMP_NAME = "java:comp/env/ejb/SipEntityLocal";
    public static final String JNDI_NAME = "ejb/five9/SipEntityLocal";

    public SipEntityLocal create(
    		String name,
    		long flags
        )
        throws CreateException;
    
    public Collection findAll()
        throws FinderException;
    
    /**
     * Under the EJB finder contract, a single-object finder with no match throws
     * ObjectNotFoundException, which is a FinderException.
     */
    public SipEntityLocal findByName( String name )
        throws FinderException;
    
    public SipEntityLocal findByPrimaryKey(java.lang.Long key)
        throws FinderException;
}
