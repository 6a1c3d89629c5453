/*
 * EJB local view of a rank linking a provider and a replicator; each link is exposed both as a
 * numeric id and as a bean, and the whole state can be read or written at once as a
 * ReplicatorRankValue.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface ReplicatorRankLocal extends EJBLocalObject {

    Long getId();

    long getRank();

    void setRank(long rank);

    long getProviderId();

    void setProviderId(long providerId);

    ProviderLocal getProvider();

    void setProvider(ProviderLocal value);

    long getReplicatorId();

    void setReplicatorId(long replicatorId);

    ReplicatorLocal getReplicator();

    void setReplicator(ReplicatorLocal value);

    ReplicatorRankValue getReplicatorRankValue();

    void setReplicatorRankValue(ReplicatorRankValue replicatorRank);

}
