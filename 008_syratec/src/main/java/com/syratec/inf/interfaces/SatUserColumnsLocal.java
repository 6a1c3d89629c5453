/*
 * Local EJB view of column settings for one user and one view, stored as a single string; columns
 * is the only property with a setter.
 */
package com.syratec.inf.interfaces;

public interface SatUserColumnsLocal extends javax.ejb.EJBLocalObject {

	public java.lang.Long getId();
	public UserMainLocal getUser();
	public java.lang.String getViewName();
	public java.lang.String getColumns();
	public void setColumns(java.lang.String columns);
}
