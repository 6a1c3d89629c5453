/*
 * Local EJB view of a trunk group: its name, recorder address, port and transport, and the owning
 * SBCEntityLocal. Entity version is read-only here, and unlike SBCEntityLocal this view exposes
 * setId.
 */
package com.syratec.inf.interfaces;

public interface SBCEntityTrunkGroupLocal 
extends javax.ejb.EJBLocalObject, com.syratec.inf.interfaces.NamedObject {

	public java.lang.Long getId();

	public void setId(java.lang.Long id);

	public void setName(java.lang.String name);

	public java.lang.String getName();

	public java.lang.String getEntityVersion();

	public void setRecorderAddress(java.lang.String recorderAddress);

	public java.lang.String getRecorderAddress();

	/**
	 * Port and transport are primitive ints, so unset values read as 0, not null.
	 */
	public void setRecorderPort(int recorderPort);

	public int getRecorderPort();

	public void setRecorderTransport(int recorderTransport);

	public int getRecorderTransport();

	public com.syratec.inf.interfaces.SBCEntityLocal getSBCEntity();

	public void setSBCEntity(com.syratec.inf.interfaces.SBCEntityLocal sbcEntity);
}
