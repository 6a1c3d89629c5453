package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.ReplicatorRankValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * The concrete CMP layer: empty lifecycle callbacks plus value-object transfer.
 */
public abstract class ReplicatorRankCMP extends ReplicatorRankBean implements EntityBean {


    /**
     * Standard Entity Bean Lifecycle
     *
     */
    public void ejbLoad() { }

    /**
     * The lifecycle callbacks are empty because the container persists all fields.
     */
    public void ejbStore() { }

    /**
     * No per-instance state needs to be restored on activation.
     */
    public void ejbActivate() { }

    /**
     * Clears the last built value object so a pooled instance does not hold another entity's data.
     */
    public void ejbPassivate() { ReplicatorRankValue = null; }

    /**
     * The context is not kept; no method here uses it.
     */
    public void setEntityContext(EntityContext ctx) { }

    /**
     * Nothing was stored, so there is nothing to release.
     */
    public void unsetEntityContext() { }

    /**
     * Delegates to the base class, which does nothing extra on removal.
     */
    @Override
    public void ejbRemove() throws RemoveException { super.ejbRemove(); }


    // CMP Bean - Extended Lifecycle
    // ejbCreate() - Super class 
    // ejbPostCreate() - Super class



    // Bean Implementation

    @Override
    public abstract Long getId();
    /**
     * Redeclared abstract so the container generates these accessors for this class.
     */
    @Override
    public abstract void setId(Long sharedId);

    /**
     * The rank accessors are implemented by the container.
     */
    @Override
    public abstract long getRank();
    @Override
    public abstract void setRank(long rank);

    /**
     * The provider id is a plain long, mapped alongside the provider relationship.
     */
    @Override
    public abstract long getProviderId();
    @Override
    public abstract void setProviderId(long providerId);

    /**
     * The replicator id is a plain long, mapped alongside the replicator relationship.
     */
    @Override
    public abstract long getReplicatorId();
    @Override
    public abstract void setReplicatorId(long replicatorId);


    /**
     * Data Transfer through Value Object
     *
     */

    private ReplicatorRankValue ReplicatorRankValue = null;

    /**
     * Get the Value Object for this Replicator Rank
     *
     * @return The ReplicatorRankValue object
     */
    @Override
    public ReplicatorRankValue getReplicatorRankValue() {
        // A new value object is built on every call, giving a snapshot of the current fields.
        ReplicatorRankValue = new ReplicatorRankValue();
        // Failures reading the fields are rethrown as EJBException.
        try {
            ReplicatorRankValue.setId(getId());
            ReplicatorRankValue.setRank(getRank());
            ReplicatorRankValue.setProviderId(getProviderId());
            ReplicatorRankValue.setReplicatorId(getReplicatorId());
        }
        catch (Exception e) {
        ///CLOVER:OFF
            throw new EJBException(e);
        ///CLOVER:ON
        }

        // The snapshot does not track later changes to the entity.
        return ReplicatorRankValue;
    }

    /**
     * Set the Replicator Rank to the specified Replicator Rank Value Object
     *
     * @param valueHolder
     */
    @Override
    public void setReplicatorRankValue(ReplicatorRankValue valueHolder) {
        // The id is never copied from the value object, so the primary key stays fixed. A null
        // valueHolder surfaces as EJBException.
        try {
            setRank(valueHolder.getRank());
            setProviderId(valueHolder.getProviderId());
            setReplicatorId(valueHolder.getReplicatorId());
        }
        catch (Exception e) {
        ///CLOVER:OFF
            throw new EJBException(e);
        ///CLOVER:ON
        }
    }
}
