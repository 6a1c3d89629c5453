/*
 * Registers and unregisters domain ids per datacenter and host; the nested handler receives a
 * datacenter, a host and a set of domain ids.
 */
package com.syratec.ha.batchprocessing;

import java.util.Set;

public interface IDomainStatusPoller {
    
    public interface IDomainStatusHandler {
        void handle(String dcName, String hostName, Set<Long> domainIds);
    }
    
    public abstract void add(String dcName, String hostName, Long domainId);
    public abstract void remove(String dcName, String hostName, Long domainId);

}
