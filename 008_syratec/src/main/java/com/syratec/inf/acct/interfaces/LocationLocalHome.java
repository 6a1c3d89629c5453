/*
 * Declares the local home used to create locations by name and to find them all, by name or by
 * primary key.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.QLExecutor;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface LocationLocalHome extends EJBLocalHome, QLExecutor {
    String COMP_NAME = "java:comp/env/ejb/LocationLocal";
    String JNDI_NAME = "ejb/five9/LocationLocal";

    public LocationLocal create(String new_name) throws CreateException;
    /**
     * Returns a raw Collection, so callers must cast each element to LocationLocal.
     */
    public Collection findAll() throws FinderException;
    public LocationLocal findByName(String name) throws FinderException;
	public LocationLocal findByPrimaryKey(Long id) throws FinderException;
}
