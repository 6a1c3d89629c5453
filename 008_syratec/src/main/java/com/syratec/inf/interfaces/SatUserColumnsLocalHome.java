/*
 * Local home for SatUserColumnsLocal: it creates a setting from a user, view name and columns
 * string, and finds one by primary key.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface SatUserColumnsLocalHome extends javax.ejb.EJBLocalHome {

	public static final String COMP_NAME =
		"java:comp/env/ejb/SatUserColumnsLocal";

	public static final String JNDI_NAME =
		"ejb/five9/SatUserColumnsLocal";

	public SatUserColumnsLocal create (UserMainLocal user, java.lang.String viewName, java.lang.String columns) throws CreateException;
	public SatUserColumnsLocal findByPrimaryKey (java.lang.Long argPK) throws FinderException;

	/**
	 * Declares its own executeQL instead of extending QLExecutor like the SBC homes, and takes a
	 * query string with positional arguments.
	 */
	public Collection executeQL(String query, Object[] args) throws FinderException;
}
