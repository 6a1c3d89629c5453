/*
 * Endpoint entity attached to an SBC entity, holding a name, address, integer type and
 * description. ejbCreate assigns an IdFactory key and the plain fields, and ejbPostCreate then
 * links the owning SBC entity. ejbHomeExecuteQL forwards ad hoc queries to the container's
 * ejbSelectSATSearch.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.SBCEntityLocal;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

public abstract class SBCEntityEndpointBean implements EntityBean {

	/**
	 * Both create methods take the same arguments, as EJB requires; the SBC entity is applied only
	 * in ejbPostCreate.
	 */
	public Long ejbCreate(String name, String address, int type, String description, SBCEntityLocal sbcEntity)
			throws CreateException {
		// primary key values
		setId(IdFactory.getIdFor("SBCEntityEndpoint"));

		setName(name);
		setAddress(address);
		setType(type);
		setDescription(description);
		
		return getId();
	}

	/**
	 * The owner is linked after creation because relationship fields cannot be set until the new
	 * entity exists.
	 */
	public void ejbPostCreate(String name, String address, int type, String description, SBCEntityLocal sbcEntity) 
			throws CreateException {
		//
		// relational dependencies
		// =========================================================================
		setSBCEntity(sbcEntity);
	}
	
	//
	// local store
	// =========================================================================	
	public abstract Long getId();
	public abstract void setId( Long id );

	public abstract String getName();
	public abstract void setName( String name );

	public abstract String getEntityVersion();
	/**
	 * @see #getEntityVersion()
	 */
	public abstract void setEntityVersion( String value );	
	
	public abstract String getAddress();
	public abstract void setAddress( String val );
	
	public abstract int getType();
	public abstract void setType( int val );	
	
	public abstract String getDescription(); 
	public abstract void setDescription( String desc );	
	
	//
	// relational fields
	// =========================================================================
	public abstract SBCEntityLocal getSBCEntity();
	public abstract void setSBCEntity(SBCEntityLocal sbcEntity);

	
	//
	// home interface
	// =========================================================================
	public abstract Collection<?> ejbSelectSATSearch(String query, Object[] args) throws FinderException;


	/**
	 * Callers pass the full query text and its positional arguments, and get back whatever the
	 * select returns, untyped.
	 */
	public Collection<?> ejbHomeExecuteQL( String querystr, Object[] args ) throws FinderException{
		return ejbSelectSATSearch( querystr, args );
	}

}
