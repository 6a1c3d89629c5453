/*
 * Declares the local EJB view of a data filter: its name, an EJB name, the filter text and
 * comments, and who created and last modified it and when.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * DataFilterLocal EJBLocalObject. Contains bean methods, relations and all
 * required business methods.
 */
public interface DataFilterLocal extends EJBLocalObject, NamedObject
{

	// ----------------------------------------------------------------------------------------------------
	// properties
	// ----------------------------------------------------------------------------------------------------

	public Long getId();

	public String getEntityVersion();

	public String getName();

	public void setName( String name );

	/**
	 * The ejbName and the creator fields have only getters here; their values are among the
	 * arguments to DataFilterLocalHome.create.
	 */
	public String getEjbName();

	public String getFilter();
	public void setFilter(String filter);

	public String getComments();

	public void setComments( String comments );

	public String getCreatedByUserName();

	public UserMainLocal getCreatedByUser();

	public Long getCreatedByUserId();

	/**
	 * A primitive long, so it always has a value, whereas getModifiedAt returns a Long whose type
	 * allows null.
	 */
	public long getCreatedAt();

	public String getModifiedByUserName();

	/**
	 * The modifier's name, the user and the time each have a separate setter.
	 */
	public void setModifiedByUserName( String modifiedByUserName );

	public UserMainLocal getModifiedByUser();

	public void setModifiedByUser( UserMainLocal modifiedByUser );

	public Long getModifiedByUserId();

	public Long getModifiedAt();

	public void setModifiedAt( Long modifiedAt );

}
