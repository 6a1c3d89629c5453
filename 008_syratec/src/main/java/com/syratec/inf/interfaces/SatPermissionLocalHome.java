/*
 * Local home for SatPermissionLocal: it creates a permission from a user, target and action, and
 * finds permissions by user id or by primary key.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface SatPermissionLocalHome extends javax.ejb.EJBLocalHome {

	public static final String COMP_NAME =
		"java:comp/env/ejb/SatPermissionLocal";

	public static final String JNDI_NAME =
		"ejb/five9/SatPermissionLocal";

	public SatPermissionLocal create (com.syratec.inf.interfaces.UserMainLocal argUser, java.lang.String argTarget, java.lang.String argAction) throws CreateException; 
	/**
	 * Takes a primitive long, so a null user id cannot be passed, and the raw Collection does not
	 * declare its element type.
	 */
	public Collection findByUserId(long userId) throws FinderException;
	public SatPermissionLocal findByPrimaryKey (java.lang.Long argPK) throws FinderException;
}
