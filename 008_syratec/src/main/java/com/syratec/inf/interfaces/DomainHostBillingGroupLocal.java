/*
 * EJB local interface for a billing group attached to one domain host, exposing its name and a
 * float inbound reservation, both with setters.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface DomainHostBillingGroupLocal extends EJBLocalObject {
	public Long getId();
	public String getBillingGroupName();
	public void setBillingGroupName(String val);
	public float getInboundReservation();
	public void setInboundReservation(float val);
	public DomainHostLocal getDomainHost();
	public void setDomainHost(DomainHostLocal val);
}
