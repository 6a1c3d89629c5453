package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * LocalHome interface for DomainNASBean.
 */
public interface DomainNASLocalHome
    extends EJBLocalHome
{
    /**
     * COMP_NAME is for lookups in the component environment; JNDI_NAME is the global name.
     */
    public static final String COMP_NAME="java:comp/env/ejb/DomainNASLocal";
    public static final String JNDI_NAME="ejb/five9/DomainNASLocal";

    /**
     * Create an instance for DomainNASBean.
     */
    public DomainNASLocal create(
        DomainLocal domain,
        NASLocal nas,
        Integer retention
   )
        throws CreateException;


    /**
     * Find an instance using a key for DomainNASBean.
     */
    public DomainNASLocal findByPrimaryKey(DomainNasPK key)
        throws FinderException;

    

}
