package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Home interface for HostRoleLocal.
 */
public interface HostRoleLocalHome extends EJBLocalHome
{
    /**
     *constants for getting object from JNDI
     */

    public static final String COMP_NAME = "java:comp/env/ejb/HostRoleLocal";
    /**
     * Global JNDI name; COMP_NAME is the environment reference.
     */
    public static final String JNDI_NAME = "ejb/five9/HostRoleLocal";


    /**
     * Create a new host role bean, blank in other respects.
     * @param newName
     * @return the newly created bean
     * @throws CreateException
     */
    public HostRoleLocal create(String newName) throws CreateException;

    /**
     * return all the host roles.
     * @return collection of host role beans
     * @throws FinderException
     */
    public Collection findAll() throws FinderException;

   
    /**
     * @param primaryKey --
     * @return
     * @throws FinderException
     */
    public HostRoleLocal findByPrimaryKey(Long primaryKey) throws FinderException;
}
