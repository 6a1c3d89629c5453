/*
 * Defines the local EJB home for endpoint beans. It holds the component and global JNDI names and
 * a create method that takes every writable field plus the parent SBCEntity. Its finders look up
 * by primary key or by owning SBC id plus name.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SBCEntityEndpointLocalHome extends EJBLocalHome , QLExecutor {
    public static final String COMP_NAME="java:comp/env/ejb/SBCEntityEndpointLocal";
    public static final String JNDI_NAME="ejb/five9/SBCEntityEndpointLocal";
    public SBCEntityEndpointLocal create(String pName, String pAddress, int pType, String pDescription, SBCEntityLocal pSBCEntityLocal) throws CreateException;
    /**
     * Takes the SBC id first, then the endpoint name.
     */
    public SBCEntityEndpointLocal findByNameAndSbcId(Long sbcId, String name) throws FinderException;
    public SBCEntityEndpointLocal findByPrimaryKey(Long id) throws FinderException;

    }
