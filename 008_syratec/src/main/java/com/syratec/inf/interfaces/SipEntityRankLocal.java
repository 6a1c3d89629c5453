package com.syratec.inf.interfaces;

import com.syratec.telecom.jsip.SipEntityRole;

import javax.ejb.EJBLocalObject;

/**
 * Rank of a SIP entity in a given role for a provider.
 */

public interface SipEntityRankLocal extends EJBLocalObject {

    Long getId();

    String getEntityVersion();

    /**
     * Internal - use provider.
     */
    Long getProviderId();

    ProviderLocal getProvider();
    
    SipEntityRole getRole();
    void setRole( SipEntityRole role );

    SipEntityLocal getSipEntity();
    void setSipEntity( SipEntityLocal sipEntity );

    /**
     * Internal - use sipEntity.
     */
    Long getSipEntityId();

    /**
     * Used to order entities within one role for one provider.
     */
    int getRank();
    void setRank( int rank );

    SipEntityRankValue getSipEntityRankValue();
    void setSipEntityRankValue( SipEntityRankValue theValue );

}
