/*
 * Local home for SIP entity rank beans. It creates a rank that links a provider, a SIP entity, a
 * role and a rank number, and it looks ranks up by provider or by the full combination of rank,
 * role, entity and provider.
 */
package com.syratec.inf.interfaces;

import com.syratec.telecom.jsip.SipEntityRole;
import com.syratec.util.Pair;

import java.util.Collection;
import java.util.SortedMap;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for SIP entity ranks.
 */

public interface SipEntityRankLocalHome extends EJBLocalHome, QLExecutor {
    public static final String COMP_NAME = "java:comp/env/ejb/SipEntityRankLocal";
    public static final String JNDI_NAME = "ejb/five9/SipEntityRankLocal";

    public SipEntityRankLocal create( ProviderLocal provider, SipEntityLocal sipEntity, int rank, SipEntityRole role )
        throws CreateException;

    public Collection findByProviderId( Long providerId )
        throws FinderException;

    /**
     * Unlike create, this finder takes the role as an int id rather than a SipEntityRole.
     */
    public SipEntityRankLocal findByRankRoleSipEntityIdProviderId( int rank, int rankRoleId, long sipEntityId, long providerId )
        throws FinderException;

    public SipEntityRankLocal findByPrimaryKey(java.lang.Long key ) 
        throws FinderException;

    Collection getValuesByProviderId( Long providerId );

    SortedMap getEntities( long providerId, SipEntityRole role );
    Pair<String, String> getFirstTwoEntities( long providerId, SipEntityRole role );

}
