/*
 * Read-only local EJB view of a permission that links a user to a target string and an action
 * string; this interface has no setters.
 */
package com.syratec.inf.interfaces;

public interface SatPermissionLocal extends javax.ejb.EJBLocalObject {

	public java.lang.Long getId();
	public java.lang.String getTarget();
	public java.lang.String getAction();
	public com.syratec.inf.interfaces.UserMainLocal getUser();
}
