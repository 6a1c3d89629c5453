/*
 * Local EJB home for purge schedule types, with a no-argument create, finders for all rows or for
 * one row by Long key, and the names used to look it up.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface PurgeScheduleTypeLocalHome extends EJBLocalHome {
	
	/**
	 * COMP_NAME is the path in the component's java:comp/env naming context; JNDI_NAME is the
	 * global name.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/PurgeScheduleTypeLocal"; 
	public static final String JNDI_NAME = "ejb/five9/PurgeScheduleTypeLocal";

	public PurgeScheduleTypeLocal create() throws CreateException;

	public Collection findAll() throws FinderException;
	public PurgeScheduleTypeLocal findByPrimaryKey(Long pKey) throws FinderException;

}
