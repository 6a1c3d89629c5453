/*
 * Serializable value object for a replicator rank's id, rank number, provider id and replicator
 * id, with a flag per field recording whether it was ever set. It keeps its own ReplicatorRankPK
 * in step with the id: the constructors build a key from the id, and setId writes the new id into
 * that key. Equality needs both objects to have a set id, then compares ids and, through
 * isIdentical, the three numeric fields.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class ReplicatorRankValue implements Serializable {

    private Long id;
    /**
     * False only after the no-argument constructor; the other two constructors set it to true even
     * when the id they store is null.
     */
    private boolean idHasBeenSet = false;

    private long rank;
    private boolean rankHasBeenSet = false;

    private long providerId;
    private boolean providerIdHasBeenSet = false;

    private long replicatorId;
    private boolean replicatorIdHasBeenSet = false;

    private ReplicatorRankPK pk;

    public ReplicatorRankValue() {
        // The empty key must exist before any setId call, because setId writes into it and would
        // otherwise throw NullPointerException.
        pk = new ReplicatorRankPK();
    }

    public ReplicatorRankValue(
            Long id,
            long rank,
            long provider,
            long replicator
    ) {
        this.id = id;
        idHasBeenSet = true;
        this.rank = rank;
        rankHasBeenSet = true;
        this.providerId = provider;
        providerIdHasBeenSet = true;
        this.replicatorId = replicator;
        replicatorIdHasBeenSet = true;
        pk = new ReplicatorRankPK(getId());
    }

    /**
     * Copies the field values directly and marks every field set, even fields whose flags were
     * false on the source; the key is a new object, not shared with the source.
     */
    public ReplicatorRankValue(ReplicatorRankValue otherValue) {
        this.id = otherValue.id;
        idHasBeenSet = true;
        this.rank = otherValue.rank;
        rankHasBeenSet = true;
        this.providerId = otherValue.providerId;
        providerIdHasBeenSet = true;
        this.replicatorId = otherValue.replicatorId;
        replicatorIdHasBeenSet = true;
        pk = new ReplicatorRankPK(getId());
    }

    public ReplicatorRankPK getPrimaryKey() {
        return pk;
    }

    /**
     * Adopts the given key object itself, then passes its id through setId, which writes the id
     * back into that same key; pk must not be null.
     */
    public void setPrimaryKey(ReplicatorRankPK pk) {
        this.pk = pk;
        setId(pk.id);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
        idHasBeenSet = true;
        // Updates the key in place, so a key handed in through setPrimaryKey also changes for any
        // caller still holding it.
        pk.setId(id);
    }

    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
        rankHasBeenSet = true;
    }

    public boolean rankHasBeenSet() {
        return rankHasBeenSet;
    }

    public long getProviderId() {
        return providerId;
    }

    public void setProviderId(long providerId) {
        this.providerId = providerId;
        providerIdHasBeenSet = true;
    }

    public boolean providerIdHasBeenSet() {
        return providerIdHasBeenSet;
    }

    public long getReplicatorId() {
        return replicatorId;
    }

    public void setReplicatorId(long replicatorId) {
        this.replicatorId = replicatorId;
        replicatorIdHasBeenSet = true;
    }

    public boolean replicatorIdHasBeenSet() {
        return replicatorIdHasBeenSet;
    }

    /**
     * Produces text such as {id=5 rank=1 providerId=2 replicatorId=3}.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("{");
        buffer.append("id=" + getId()
        + " rank=" + getRank()
        + " providerId=" + getProviderId()
        + " replicatorId=" + getReplicatorId()
        )
        .append('}');

        return buffer.toString();
    }

    /**
     * Identity only means the id was set, even if it was set to null.
     */
    protected boolean hasIdentity() {
        boolean ret = true;
        ret = ret && idHasBeenSet;
        return ret;
    }

    /**
     * A value whose id was never set equals only itself. Otherwise both ids must match, null
     * matching null, and isIdentical must also hold: (5, 1, 2, 3) equals another (5, 1, 2, 3) but
     * not (5, 1, 2, 4).
     */
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (!hasIdentity())
            return false;

        if (other instanceof ReplicatorRankValue) {
            final ReplicatorRankValue that = (ReplicatorRankValue) other;
            if (!that.hasIdentity())
                return false;
            boolean lEquals = true;
            if (this.id == null) {
                lEquals = lEquals && that.id == null;
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        }
        else
            return false;
    }

    /**
     * Ignores the id and the set flags, so values with ids 1 and 2 and the same rank, provider and
     * replicator are identical but not equal.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof ReplicatorRankValue) {
            final ReplicatorRankValue that = (ReplicatorRankValue) other;
            boolean lEquals = true;
            lEquals = lEquals && this.rank == that.rank;
            lEquals = lEquals && this.providerId == that.providerId;
            lEquals = lEquals && this.replicatorId == that.replicatorId;
            return lEquals;
        }
        else
            return false;
    }

    /**
     * Mixes all four fields using 17 and 37, folding each long by XOR-ing its high and low halves;
     * values that are equal share every field and therefore get the same hash.
     */
    public int hashCode() {
        int result = 17;
        result = 37*result + (id != null ? id.hashCode():0);
        result = 37*result + (int)(rank^(rank >>> 32));
        result = 37*result + (int)(providerId^(providerId >>> 32));
        result = 37*result + (int)(replicatorId^(replicatorId >>> 32));
        return result;
    }

}
