/*
 * Local EJB view of a trusted origin, with a read-only id and entity version, a settable origin
 * string and a settable link to its domain.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface TrustedOriginLocal extends EJBLocalObject, NamedObject
{

	public Long getId();

	public String getEntityVersion();

	public String getOrigin();

	public void setOrigin( String origin);



	public String getName();

	// Relationship Getter Methods

	public DomainLocal getDomain();


	// Relationship Setter Methods

	public void setDomain( DomainLocal domain);





}
