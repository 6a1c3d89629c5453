/*
 * Container-managed entity that records a rank for a pairing of a domain host and a host.
 * ejbCreate assigns a generated id and the rank. ejbPostCreate then links both hosts, since
 * relationships can only be set after the entity exists. ejbHomeExecuteQL passes caller-supplied
 * queries to a container-generated select.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 * EJB instance for the SumHostRank abstract schema.
 */
public abstract class SumHostRankBean
   implements javax.ejb.EntityBean
{
    private static final String RCSID = "$Id: //mainstream/vcc/zion/source/java/com/syratec/inf/ejb/SumHostRankBean.java#2 $";

	
	public abstract Long getId();

	public abstract void setId(Long id);

	public abstract String getEntityVersion();

	public abstract void setEntityVersion(String entityVersion);


	public abstract long getRank();

	public abstract void setRank(long rank);
	
	
	public abstract DomainHostLocal getDomainHost();

	public abstract void setDomainHost(DomainHostLocal domainHost);
	
	
	public abstract HostLocal getSumHost();

	public abstract void setSumHost(HostLocal sumHost);



	
	public Long ejbCreate(		
			long rank,
			DomainHostLocal domainHost,
			HostLocal sumHost)
			throws CreateException {

		//
		// Set the id for this host rank.
		//
		Long id = IdFactory.getIdFor("SumHostRank");

		// The rank is stored as given; nothing here checks its range or whether it is unique.
		setId(id);
		setRank(rank);
		
		return getId();
	}


	public void ejbPostCreate(
		long rank,
		DomainHostLocal domainHost,
		HostLocal sumHost) {

		setDomainHost(domainHost);
		setSumHost(sumHost);
		
	}
	

	public abstract Collection ejbSelectSATSearch(String query, Object[] args) throws FinderException;

	public Collection ejbHomeExecuteQL(String query, Object[] args) throws FinderException {
		// Returns a raw Collection, so callers must cast the elements themselves.
		return ejbSelectSATSearch(query, args);
	}

}
