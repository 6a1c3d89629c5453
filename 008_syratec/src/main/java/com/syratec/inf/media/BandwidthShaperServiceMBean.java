package com.syratec.inf.media;

/**
 * Management interface of the bandwidth shaper service of a host, which limits the bandwidth the
 * media file transfers of each partition take.
 */
public interface BandwidthShaperServiceMBean {

    /**
     * Switches the shaping of the partition's transfers on or off.
     */
    void setShaping(long partitionId, boolean enable);
}
