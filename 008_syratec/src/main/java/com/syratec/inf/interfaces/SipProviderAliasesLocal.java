/*
 * Local EJB view of a SIP provider alias: a host, a name, and its owning SipProvider, which is
 * reachable as a bean reference or by ID.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface SipProviderAliasesLocal extends EJBLocalObject, NamedObject {

	public Long getId();

	public String getEntityVersion();
	
	public String getHost();
	
	public void setHost(String host);

	@Override
	public String getName();
	
	public void setName(String name);
	
	public SipProviderLocal getSipProvider();
	
	public void setSipProvider(SipProviderLocal sipProvider);
	
	/**
	 * Get ID of associated SipProvider.
	 */
	public Long getSipProviderId();

}
