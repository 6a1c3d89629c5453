package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Local EJB view of one SIP provider host, the endpoint row that belongs to a sip provider.
 */
public interface SipProviderHostsLocal extends EJBLocalObject
{
    public Long getId();

    /**
     * Gets the value associated with the column 'entityVersion'
     * @return the value associated with the column 'entityVersion'
     */
    String getEntityVersion();

    /**
     * The owning provider; this relation is also the basis for the finder lookup by provider id.
     */
    com.syratec.inf.interfaces.SipProviderLocal getSipProvider();
    public void setSipProvider(com.syratec.inf.interfaces.SipProviderLocal sipProvider);

    /**
     * Gets the value associated with the column 'flags'
     * @return the value associated with the column 'flags'
     */
    int getFlags();

    /**
     * Sets the value associated with the column 'flags'
     */
    public void setFlags(int flags);


    /**
     * Gets the value associated with the column 'uri'
     * @return the value associated with the column 'uri'
     */
    String getUri();

    /**
     * Sets the value associated with the column 'uri'
     */
    public void setUri(String uri);


    /**
     * Gets the value associated with the column 'rank'
     * @return the value associated with the column 'rank'
     */
    int getRank();

    /**
     * Sets the value associated with the column 'rank'
     */
    public void setRank(int rank);


    /**
     * Gets the value associated with the column 'cps'
     * @return the value associated with the column 'cps'
     */
    float getCps();

    /**
     * Sets the value associated with the column 'cps'
     */
    public void setCps(float cps);


    /**
     * Snapshot of the scalar columns; there is no matching setter on this interface.
     */
    SipProviderHostsValue getSipProviderHostsValue();
}
