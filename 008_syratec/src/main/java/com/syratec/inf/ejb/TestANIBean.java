/*
 * Container-managed entity holding one test ANI string, which also serves as its name. ejbCreate
 * assigns a generated id and stores the ANI.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 * EJB instance for the TestANI abstract schema.
 */
public abstract class TestANIBean
   implements javax.ejb.EntityBean
{


    private static final String RCSID = "$Id$";

    public abstract Long getId();

	public abstract void setId(Long id);

	public abstract String getEntityVersion();

	public abstract void setEntityVersion(String entityVersion);
	
	public abstract String getAni();
	
	public abstract void setAni(String ani);
	
	public String getName() {
		return getAni();
	}





	public Long ejbCreate(String ani)
			throws CreateException {

		//
		// Set the id for this Test ANI.
		//
		Long id = IdFactory.getIdFor("TestANI");

		setId(id);
		setAni(ani);

		return getId();
	}


	public abstract Collection<?> ejbSelectSATSearch(String query, Object[] args) throws FinderException;

	public Collection<?> ejbHomeExecuteQL(String query, Object[] args) throws FinderException {
		// The query and its arguments go straight to the container-generated select, so the
		// result's element type depends on the query.
		return ejbSelectSATSearch(query, args);
	}
}
