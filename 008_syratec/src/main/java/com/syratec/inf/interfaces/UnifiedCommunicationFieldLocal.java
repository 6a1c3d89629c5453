/*
 * Local EJB view of a unified communication field, with an id, entity version, editable name and
 * UI name, and its owning unified communication.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface UnifiedCommunicationFieldLocal extends EJBLocalObject,NamedObject {
	Long getId();
	String getEntityVersion();
	public String getName();
	public void setName(String name);
	public String getUiName();
	public void setUiName(String uiName);
 
    // relations
	public UnifiedCommunicationLocal getUnifiedCommunication();
}
