/*
 * Local EJB view of a record that maps a SIP response code to a dial event for one SIP provider;
 * id and entity version have no setters.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface SipProviderCodesLocal extends EJBLocalObject {
    public Long getId();

    public String getEntityVersion();

    public int getSipCode();

    public void setSipCode(int sipCode);

    public int getDialEvent();

    public void setDialEvent(int dialEvent);

    public SipProviderLocal getSipProvider();

    public void setSipProvider(SipProviderLocal sipProviderCode);

    public Long getSipProviderId();
}
