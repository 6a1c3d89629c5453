/*
 * Local home for data filter entities. create takes the name, EJB name, filter text and creating
 * user, and existing entities are found by name or by primary key.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DataFilterLocalHome extends EJBLocalHome, QLExecutor
{

	// -----------------------------------------------------------
	// naming
	// -----------------------------------------------------------
	public static final String COMP_NAME = "java:comp/env/ejb/DataFilterLocal"; //NOI18N
	/**
	 * COMP_NAME is the java:comp/env reference; JNDI_NAME is the global binding.
	 */
	public static final String JNDI_NAME = "ejb/five9/DataFilterLocal"; //NOI18N

	// -----------------------------------------------------------
	// Create method
	// -----------------------------------------------------------
	public DataFilterLocal create( String name, String ejbName, String filter, UserMainLocal createdByUser ) throws CreateException;

	// -----------------------------------------------------------
	// Find methods
	// -----------------------------------------------------------

	public DataFilterLocal findByName( String name ) throws FinderException;

	/**
	 * Both finders are single-object finders; under the EJB contract, a missing entity raises
	 * ObjectNotFoundException, a FinderException subtype.
	 */
	public DataFilterLocal findByPrimaryKey( Long pk ) throws FinderException;

}
