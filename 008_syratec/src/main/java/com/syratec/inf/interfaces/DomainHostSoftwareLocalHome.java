package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * LocalHome interface for DomainHostSoftwareBean.
 */
public interface DomainHostSoftwareLocalHome
    extends EJBLocalHome
{
    /**
     * COMP_NAME is the name in the component's own environment and JNDI_NAME the global binding;
     * callers look up whichever the deployment supplies.
     */
    public static final String COMP_NAME="java:comp/env/ejb/DomainHostSoftwareLocal";
    public static final String JNDI_NAME="ejb/five9/DomainHostSoftwareLocal";

    /**
     * Create an instance for DomainHostSoftwareBean.
     */
    public DomainHostSoftwareLocal create()
        throws CreateException;


    /**
     * Find all the items as a Collection of DomainHostSoftwareLocal
     * instances.
     */
    public Collection findAll()
        throws FinderException;
    
    
    /**
     * Find an instance using a key for DomainHostSoftwareBean.
     */
    public DomainHostSoftwareLocal findByPrimaryKey(Long key)
        throws FinderException;
}
