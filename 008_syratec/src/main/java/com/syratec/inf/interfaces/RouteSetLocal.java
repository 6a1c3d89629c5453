/*
 * Local EJB view of a route set: its id, entity version, settable name and owning domain,
 * available as an entity or as an id.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface RouteSetLocal extends EJBLocalObject, NamedObject {

	Long getId();

	String getEntityVersion();

	@Override
	String getName();

	void setName(String name);

	DomainLocal getDomain();

	Long getDomainId();

}
