/*
 * Local EJB view of an SBC entity: its name, description, REST user name and password, a related
 * DataCenterLocal, and collections of trunk groups and endpoints. Instances come from
 * SBCEntityLocalHome, and id and entity version have getters but no setters in this interface.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface SBCEntityLocal extends EJBLocalObject, NamedObject {

	public java.lang.Long getId();

	public java.lang.String getName();

	public void setName(java.lang.String name);

	public java.lang.String getEntityVersion();

	public java.lang.String getDescription();

	public void setDescription(java.lang.String description);

	public void setRESTUserName(java.lang.String restUserName);

	public java.lang.String getRESTUserName();

	public void setDataCenter(DataCenterLocal dataCenter);

	public DataCenterLocal getDataCenter();

	/**
	 * Gives the data center key as a Long next to the getDataCenter relation.
	 */
	public java.lang.Long getDataCenterId();

	/**
	 * The collection is raw, so this interface does not fix its element type.
	 */
	public void setTrunkGroups(java.util.Collection trunkGroups);

	public java.util.Collection getTrunkGroups();

	public void setEndpoints(java.util.Collection endpoints);

	public java.util.Collection getEndpoints();

	public java.lang.String getRESTPassword();

	public void setRESTPassword(java.lang.String restPassword);
}
