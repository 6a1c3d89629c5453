package com.syratec.cc.workflow;

/**
 * Contains methods providing information about hosts activity status.
 *
 */
public interface HostLifeCycleManager {

    /**
     * Reports whether the host with this id is active.
     */
    boolean isHostActive(long hostId);
}
