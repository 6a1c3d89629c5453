/*
 * Trunk group entity of an SBC entity, recording a name plus the address, port and transport of
 * its recorder. Creation runs in two steps: ejbCreate assigns the IdFactory key and the recorder
 * settings, then ejbPostCreate links the owning SBC entity. ejbHomeExecuteQL forwards queries to
 * the container-implemented ejbSelectSATSearch.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.SBCEntityLocal;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

public abstract class SBCEntityTrunkGroupBean implements EntityBean {

	/**
	 * Port and transport are primitive ints, so a created group always has values for them, and no
	 * range check is applied here.
	 */
	public Long ejbCreate(String name, String address, int port, int transport, SBCEntityLocal sbcEntity)
			throws CreateException {
		// primary key values
		setId(IdFactory.getIdFor("SBCEntityTrunkGroup"));

		setName(name);
		setRecorderAddress( address );
		setRecorderPort( port );
		setRecorderTransport( transport );
		
		return getId();
	}

	/**
	 * This takes the same argument list as ejbCreate but uses only the SBC entity, linking the
	 * relationship once the entity exists.
	 */
	public void ejbPostCreate(String name, String address, int port, int transport, SBCEntityLocal sbcEntity) 
			throws CreateException {
		//
		// relational dependencies
		// =========================================================================
		setSBCEntity(sbcEntity);
	}

	public abstract Long getId();
	public abstract void setId( Long id );

	public abstract void setName(String n);
	public abstract String getName();
	
	public abstract String getEntityVersion();
	public abstract void setEntityVersion( String value );
	
	public abstract void setRecorderAddress(String val); 
	public abstract String getRecorderAddress(); 
	
	public abstract void setRecorderPort(int val);
	public abstract int getRecorderPort();
	
	public abstract void setRecorderTransport(int val);
	public abstract int getRecorderTransport();
	
	
	//
	// relational fields
	// =========================================================================
	public abstract SBCEntityLocal getSBCEntity();
	public abstract void setSBCEntity(SBCEntityLocal sbcEntity);

	
	//
	// home interface
	// =========================================================================
	public abstract Collection<?> ejbSelectSATSearch(String query, Object[] args) throws FinderException;


	public Collection<?> ejbHomeExecuteQL( String querystr, Object[] args ) throws FinderException{
		return ejbSelectSATSearch( querystr, args );
	}



}
