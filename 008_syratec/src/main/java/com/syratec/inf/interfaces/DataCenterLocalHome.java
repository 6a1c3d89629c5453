/*
 * Local home for data center entities. New entities are created from a name alone, and existing
 * ones are found by name, by primary key, all at once, or as the peers of a given data center.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DataCenterLocalHome extends EJBLocalHome, QLExecutor
{

	// -----------------------------------------------------------
	// naming
	// -----------------------------------------------------------
	public static final String COMP_NAME = "java:comp/env/ejb/DataCenterLocal"; //NOI18N
	/**
	 * COMP_NAME is the component-environment reference under java:comp/env; JNDI_NAME is the
	 * global binding.
	 */
	public static final String JNDI_NAME = "ejb/five9/DataCenterLocal"; //NOI18N

	// -----------------------------------------------------------
	// Create method
	// -----------------------------------------------------------
	public DataCenterLocal create( java.lang.String name ) throws CreateException;

	// -----------------------------------------------------------
	// Find methods
	// -----------------------------------------------------------

	public Collection findAll() throws FinderException;

	/**
	 * A single-object finder; under the EJB contract, no match raises ObjectNotFoundException, a
	 * FinderException subtype.
	 */
	public DataCenterLocal findByName( java.lang.String name ) throws FinderException;

	/**
	 * Takes the local data center itself as the query argument and returns a collection, which is
	 * empty when nothing matches.
	 */
	public Collection findPeerDataCenters( DataCenterLocal localDataCenter ) throws FinderException;

	public DataCenterLocal findByPrimaryKey( java.lang.Long pk ) throws FinderException;

}
