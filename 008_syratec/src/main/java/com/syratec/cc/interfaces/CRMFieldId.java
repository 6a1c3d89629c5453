/*
 * Immutable pair of a partition id and a field id, used as a key; two ids are equal when both
 * numbers match.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * Identifies a contact field within a partition.
 */
public class CRMFieldId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long partitionId;
    private final long fieldId;

    public CRMFieldId(long partitionId, long fieldId) {
        this.partitionId = partitionId;
        this.fieldId = fieldId;
    }

    public long getPartitionId() {
        return partitionId;
    }

    public long getFieldId() {
        return fieldId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CRMFieldId)) {
            return false;
        }
        CRMFieldId that = (CRMFieldId) o;
        return partitionId == that.partitionId && fieldId == that.fieldId;
    }

    @Override
    public int hashCode() {
        // Combines both ids. For small non-negative ids Long.hashCode is the id itself, so (1, 2)
        // gives 31 + 2 = 33 and (0, 33) also gives 33; equals still tells such colliding keys
        // apart.
        return 31 * Long.hashCode(partitionId) + Long.hashCode(fieldId);
    }

    @Override
    public String toString() {
        return "CRMFieldId{partitionId=" + partitionId + ", fieldId=" + fieldId + '}';
    }
}
