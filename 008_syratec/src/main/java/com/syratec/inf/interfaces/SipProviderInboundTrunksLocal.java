/*
 * Local EJB view of an inbound trunk: a read-only id and entity version, a settable name, and the
 * owning SIP provider, whose id is also exposed directly.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface SipProviderInboundTrunksLocal extends EJBLocalObject, NamedObject {

	public Long getId();

	public String getEntityVersion();

	public String getName();

	public void setName(String value);
	public SipProviderLocal getSipProvider();

	public void setSipProvider(SipProviderLocal value);

	public Long getSipProviderId();
}
