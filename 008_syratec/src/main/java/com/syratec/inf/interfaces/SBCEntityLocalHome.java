/*
 * Local home for SBCEntityLocal beans: it creates them from a name and data center, finds them by
 * name or primary key, and runs queries through QLExecutor.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SBCEntityLocalHome extends EJBLocalHome, QLExecutor {

	public static final String COMP_NAME =
		"java:comp/env/ejb/SBCEntityLocal";

	public static final String JNDI_NAME =
		"ejb/five9/SBCEntityLocal";

	public SBCEntityLocal findByName (java.lang.String name) throws FinderException;

	/**
	 * The second parameter is named as an id, but it takes the DataCenterLocal bean itself.
	 */
	public SBCEntityLocal create (java.lang.String argName, DataCenterLocal argDataCenterId)
		throws CreateException;
	public SBCEntityLocal findByPrimaryKey (java.lang.Long argPK)
		throws FinderException;

}
