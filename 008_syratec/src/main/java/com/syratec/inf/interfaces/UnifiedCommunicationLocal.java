/*
 * Local EJB view of a unified communication, with an id, entity version, editable name and UI
 * name, and its raw collection of fields.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface UnifiedCommunicationLocal extends EJBLocalObject,NamedObject {
	Long getId();
	String getEntityVersion();
	public String getName();
	public void setName(String name);
	public String getUiName();
	public void setUiName(String uiName);
 
    // relations
	public Collection getFields();
}
