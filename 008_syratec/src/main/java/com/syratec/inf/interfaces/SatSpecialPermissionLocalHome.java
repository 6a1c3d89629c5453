/*
 * Local home with no create method: SatSpecialPermissionLocal records can only be looked up by
 * primary key through this interface.
 */
package com.syratec.inf.interfaces;

import javax.ejb.FinderException;

public interface SatSpecialPermissionLocalHome extends javax.ejb.EJBLocalHome {

	public static final String COMP_NAME =
		"java:comp/env/ejb/SatSpecialPermissionLocal";

	public static final String JNDI_NAME =
		"ejb/five9/SatSpecialPermissionLocal";

	public SatSpecialPermissionLocal findByPrimaryKey (java.lang.Long argPK) throws FinderException;
}
