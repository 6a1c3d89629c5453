package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for RegisterGroup.
 */
public interface RegisterGroupLocalHome
    extends EJBLocalHome, QLExecutor
{
    public static final String COMP_NAME = "java:comp/env/ejb/RegisterGroupLocal";
    public static final String JNDI_NAME = "ejb/five9/RegisterGroupLocal";

    /**
     * Creates an instance from a key for entity RegisterGroup.
     */
    public RegisterGroupLocal create ( String name )
        throws CreateException;
    /**
     * Finds an instance using a key for entity RegisterGroup.
     */
    public RegisterGroupLocal findByName (String name )
        throws FinderException;
    /**
     * Finds an instance using a key for entity RegisterGroup.
     */
    public RegisterGroupLocal findByPrimaryKey( Long primaryKey )
        throws FinderException;

    //
    // business interface methods
    //

    /**
     * Locates the register groups available for SAT server assignment.
     */
    public Collection locateAllForSATServerAssignment();
}
