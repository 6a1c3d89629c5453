/*
 * Local EJB home for trusted origins. It gives names for JNDI lookup, a create that takes the
 * origin and its domain, and finders keyed by origin, id, domain id or partition id.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TrustedOriginLocalHome extends EJBLocalHome, QLExecutor
{

	String COMP_NAME = "java:comp/env/ejb/TrustedOriginLocal";

	String JNDI_NAME = "ejb/five9/TrustedOriginLocal";

	public TrustedOriginLocal create( String origin, DomainLocal domain) throws CreateException;

	public TrustedOriginLocal findByOriginNullDomain( String origin)throws FinderException;

	public TrustedOriginLocal findByOriginDomainId( String origin, Long domainId)throws FinderException;

	/**
	 * Under EJB finder rules, no match here gives an empty collection, while the single-object
	 * finders throw a FinderException.
	 */
	public Collection findByDomainId( Long domainId)throws FinderException;

	public TrustedOriginLocal findByIdDomainId( Long id, Long domainId)throws FinderException;

	public TrustedOriginLocal findByOriginPartitionId( String origin, Long partitionId)throws FinderException;

	public TrustedOriginLocal findByPrimaryKey(Long pk) throws FinderException;
}
