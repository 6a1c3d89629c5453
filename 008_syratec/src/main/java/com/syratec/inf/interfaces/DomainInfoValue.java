/*
 * An immutable pair of partition and domain ids that works as a map or set key, equal and hashed
 * by both ids.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * A domain and the partition it belongs to.
 */
public class DomainInfoValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long partitionId;
    private final long domainId;

    public DomainInfoValue(long partitionId, long domainId) {
        this.partitionId = partitionId;
        this.domainId = domainId;
    }

    public long getPartitionId() {
        return partitionId;
    }

    public long getDomainId() {
        return domainId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DomainInfoValue)) {
            return false;
        }
        DomainInfoValue other = (DomainInfoValue) o;
        // Both ids must match; only another DomainInfoValue can be equal.
        return partitionId == other.partitionId && domainId == other.domainId;
    }

    @Override
    public int hashCode() {
        // Example: partition 2 and domain 5 give 2 * 31 + 5 = 67, so swapping the ids (5 * 31 + 2
        // = 157) gives a different hash.
        return Long.hashCode(partitionId) * 31 + Long.hashCode(domainId);
    }

    @Override
    public String toString() {
        return "DomainInfoValue[partitionId=" + partitionId + ", domainId=" + domainId + "]";
    }
}
