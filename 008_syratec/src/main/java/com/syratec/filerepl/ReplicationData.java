/*
 * Describes one replication between a source and a destination NAS, with an enabled switch and a
 * flag choosing BDC or local queue priorities from FileReplicationUtils.
 */
package com.syratec.filerepl;

public class ReplicationData {
    public final long replicationID;

    /**
     * False until enable(true) is called.
     */
    private boolean enabled;

    public final long srcNASID;
    public final long dstNASID;

    private final boolean isBDC;
    
    public ReplicationData(boolean isBDC, long srcNASID, long dstNASID, long replicationID) {
        this.isBDC = isBDC;
        this.dstNASID = dstNASID;
        this.srcNASID = srcNASID;
        this.replicationID = replicationID;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable(boolean value) {
        this.enabled = value;
    }

    public long getSrcNASID(){
        return srcNASID;
    }

    public long getDstNASID(){
        return dstNASID;
    }

    public int getQueuePriority(ReplicableFileType type) {
        if(isBDC){
            return FileReplicationUtils.getBDCQueuePriorityForType(type);
        } else {
            return FileReplicationUtils.getLocalQueuePriorityForType(type);
        }
    }

    /**
     * Equality uses only the NAS pair, so two objects with a different replicationID or isBDC
     * still compare equal and collapse to one entry in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReplicationData that = (ReplicationData) o;

        if (dstNASID != that.dstNASID) return false;
        if (srcNASID != that.srcNASID) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each long is folded by XOR of its high and low 32 bits, then combined with 31, matching
        // the fields that equals compares.
        int result = (int) (srcNASID ^ (srcNASID >>> 32));
        result = 31 * result + (int) (dstNASID ^ (dstNASID >>> 32));
        return result;
    }
}
