/*
 * Local EJB view of a carrier group that belongs to a SIP provider; grp and provider can be
 * changed, and getName also satisfies NamedObject.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface SipProviderGroupsLocal extends EJBLocalObject, NamedObject {
    public Long getId();

    public String getEntityVersion();

    public String getGrp();

    public void setGrp(String grp);

    public String getName();

    public SipProviderLocal getSipProvider();

    public void setSipProvider(SipProviderLocal sipProvider);

    public Long getSipProviderId();
}
