/*
 * Local EJB home for regions. It creates a region from a name and an isUsa flag and can find all
 * regions, or find them by the isUsa flag, by name or by Long key. Through QLExecutor it also runs
 * raw queries.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface RegionLocalHome extends EJBLocalHome, QLExecutor {
	
	public static final String COMP_NAME = "java:comp/env/ejb/RegionLocal"; 
	public static final String JNDI_NAME = "ejb/five9/RegionLocal";

	public RegionLocal create(String name, boolean isUsa) throws CreateException;

	public Collection findAll() throws FinderException;

	public Collection findNonUsa() throws FinderException;
	public Collection findIsUsa() throws FinderException;

	public RegionLocal findByName(String name) throws FinderException;	
	public RegionLocal findByPrimaryKey(Long pKey) throws FinderException;

}
