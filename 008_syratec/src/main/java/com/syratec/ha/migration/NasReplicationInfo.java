package com.syratec.ha.migration;

/**
 * Contains Nas id and count of not replicated bytes
 */
public class NasReplicationInfo {

    /**
     * The id of destination of Nas server
     */
    private final long nasId;
    /**
     * The count of not replicated bytes
     */
    private final Long count;

    /**
     * count is boxed and may be null, so getNotReplicatedBytes callers must handle null.
     */
    public NasReplicationInfo(long nasId, Long count) {
        this.nasId = nasId;
        this.count = count;
    }

    public long getTargetNasId() {
        return nasId;
    }

    public Long getNotReplicatedBytes() {
        return count;
    }
}
