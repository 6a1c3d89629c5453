package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Home interface for Lock definition.
 */
public interface LockLocalHome extends EJBLocalHome {

    public static final String COMP_NAME = "java:comp/env/ejb/LockLocal";

    public static final String JNDI_NAME = "ejb/five9/LockLocal";

    /**
     * The id given here is the primary key that findByPrimaryKey and lock take later.
     */
    public LockLocal create(String id) throws CreateException;

    public LockLocal findByPrimaryKey(String id) throws FinderException;

    /**
     * Locks the lock.
     *
     * @param id    of the lock
     */
    public void lock(String id);
}
