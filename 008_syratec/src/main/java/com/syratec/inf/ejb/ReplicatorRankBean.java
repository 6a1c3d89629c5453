package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.ReplicatorLocal;
import com.syratec.inf.interfaces.ReplicatorRankPK;
import com.syratec.inf.interfaces.ReplicatorRankValue;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.RemoveException;

/**
 * Ranks a replicator for a provider, linking one ReplicatorLocal and one ProviderLocal under a
 * numeric rank.
 */
public abstract class ReplicatorRankBean implements EntityBean {

    /**
     * Version-control keyword holder; nothing reads it.
     */
    private static final String RCSID =  "$Id$";
    


    // Local Bean implementation

    /**
     * Called by the container to insure the intregity of the caller's data context.
     */
    public abstract Long getId();

    /**
     * Called by the container to insure the intregity of the caller's data context.
     */
    public abstract void setId(Long sharedId);




    /**
     * Get the rank value
     *
     * @return The rank value
     */
    public abstract long getRank();

    /**
     * Set the rank value
     *
     * @param rank
     *         The rank to set
     */
    public abstract void setRank(long rank);


    /**
     * Get the providerId value
     *
     * @return The providerId value
     */
    public abstract long getProviderId();

    /**
     * Set the providerId value
     *
     * @param providerId
     *         The providerId to set
     */
    public abstract void setProviderId(long providerId);


    /**
     * Get the provider value
     *
     * @return The provider value
     */
    public abstract ProviderLocal getProvider();

    /**
     * Set the provider value
     *
     * @param provider
     *         The provider to set
     */
    public abstract void setProvider(ProviderLocal provider);

    /**
     * Get the replicatorId
     *
     * @return The replicator id
     */
    public abstract long getReplicatorId();

    /**
     * Set the replicator id
     *
     * @param replicatorId
     *        The replicatorId to set
     */
    public abstract void setReplicatorId(long replicatorId);

    /**
     * Get the replicator value
     *
     * @return The replicator value
     */
    public abstract ReplicatorLocal getReplicator();

    /**
     * Set the replicator value
     *
     * @param replicator
     *         The replicator to set
     */
    public abstract void setReplicator(ReplicatorLocal replicator);


    // Abstract methods
    ///CLOVER:OFF

    public abstract ReplicatorRankValue getReplicatorRankValue();
    /**
     * The value-object accessors are left abstract here; ReplicatorRankCMP implements them.
     */
    public abstract void setReplicatorRankValue(ReplicatorRankValue replicatorRankValue);

    ///CLOVER:ON

    /**
     * Called by the container to create a persistent entity.
     *
     * @param rank
     * @param provider
     * @param replicator
     * @return The entity id.
     */
    public ReplicatorRankPK ejbCreate(Long rank, ProviderLocal provider, ReplicatorLocal replicator) throws CreateException {
        // The id comes from the "ReplicatorRank" sequence and is wrapped in ReplicatorRankPK, the
        // key type the container expects.
        Long id = IdFactory.getIdFor("ReplicatorRank");
        // The id is stored in the CMP field before the key is returned, so the key and the field
        // agree.
        setId(id);
        ReplicatorRankPK key = new ReplicatorRankPK(id);

        // The rank is not stored here; all three arguments are applied in ejbPostCreate.
        return(key);
    }

    /**
     * Called by container to complete creation of a persistent entity.
     *
     * @param rank
     * @param provider
     * @param replicator
     */
    public void ejbPostCreate(Long rank, ProviderLocal provider, ReplicatorLocal replicator) {
        // rank is a Long unboxed into a long setter, so a null rank throws NullPointerException at
        // this point.
        setRank(rank);
        // Setting the relationships requires the entity identity, which exists only after
        // ejbCreate returns.
        setProvider(provider);
        setReplicator(replicator);
    }

    /**
     * Called by the container to remove all aspects of the persistent entity.
     */
    public void ejbRemove() throws RemoveException { }
}
