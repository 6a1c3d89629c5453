/*
 * Local home for call-type entities, with creation by id and name, lookups by primary key, name or
 * id, and a finder for all entries.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface CallTypeLocalHome extends EJBLocalHome {
    String COMP_NAME = "java:comp/env/ejb/CallTypeLocal";
	String JNDI_NAME = "ejb/five9/CallTypeLocal";
    CallTypeLocal create( Long id, String name )
        throws CreateException;
    CallTypeLocal findByPrimaryKey(Long name) throws FinderException;
    CallTypeLocal findByCallTypeName( String name) throws FinderException;
    CallTypeLocal findByCallTypeId(Long id) throws FinderException;
	Collection findAll()
		throws FinderException;
}
