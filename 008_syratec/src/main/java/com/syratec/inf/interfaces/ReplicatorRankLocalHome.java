/*
 * Local home for replicator rank beans: creates a rank from a rank number, a provider and a
 * replicator, and finds ranks by primary key, by replicator id, by provider id, or all of them.
 * The collection finders return raw Collection types, so callers must cast the elements.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ReplicatorRankLocalHome extends EJBLocalHome {

    String JNDI_NAME = "ejb/five9/ReplicatorRankLocal";
    String COMP_NAME = "java:comp/env/ejb/ReplicatorRankLocal";

    ReplicatorRankLocal create(Long rank, ProviderLocal provider, ReplicatorLocal replicator)
            throws CreateException;

    Collection findAll()
            throws FinderException;

    Collection findByReplicatorId(Long replicatorId)
            throws FinderException;

    Collection findByProviderId(Long providerId)
            throws FinderException;

    Collection findAllReplicatorNames()
            throws FinderException;

    ReplicatorRankLocal findByPrimaryKey(ReplicatorRankPK pk)
            throws FinderException;
}
