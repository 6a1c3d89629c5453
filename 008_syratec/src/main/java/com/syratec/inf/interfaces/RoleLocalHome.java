/*
 * Local home for role beans: JNDI names, creation by name, and finders for all roles, by name and
 * by key.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface RoleLocalHome extends EJBLocalHome {
	String COMP_NAME = "java:comp/env/ejb/RoleLocal";
	String JNDI_NAME = "ejb/five9/RoleLocal";

	RoleLocal create(String name) throws CreateException;

	Collection findAll() throws FinderException;

	RoleLocal findByName(String name) throws FinderException;

	RoleLocal findByPrimaryKey(Long id)
		throws FinderException;
	
	/**
	 * Unlike the finders above, this declares no FinderException.
	 */
	Collection getByValues(Collection values);
}
