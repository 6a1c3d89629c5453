package com.syratec.ha;

/**
 * Domain switchover state. 
 */
public enum SwitchoverState {
    /**
     * Service farm is not present. 
     */                  
    UNKNOWN_SWITCHOVER_STATE,
    
    /**
     * BDC is not active and has no resources assigned  
     */                  
    BDC_DISABLED,

    /**
     * Service farm is not ready to switchover, there might be some critical services not running
     * or agents not logged in
     */                  
    OUT_OF_SERVICE,

    /**
     * Service farm is trying to quiesce all resources 
     */                  
    WAITING_REMOTE_QUIESCED,

    /**
     * Service farm has reported all resources are quiesced, but still 
     * is waiting for all DB servers to get synchronized 
     */                  
    WAITING_DB_REPLICATION,

    /**
     * All DBs has been synchronized, service farm is trying to activate all 
     * assigned SIs and assign necessary resources  
     */                  
    ACTIVATING,

    /**
     * Service farm is activated
     */                  
    ACTIVE,

    /**
     * Service farm is starting to quiesce all SIs where it's primary, thus other farm 
     * will be enabled to receive resources  
     */                  
    QUIESCING,

    /**
     * Service farm is quiesced and domainSwitchoverManager is resetting state to forget everything related to
     * switchover or other farm 
     */                  
    QUIESCED,
    
    /**
     * Switchover was not processed for this farm.
     */
    NOT_PROCESSED;

    /**
     * Returns true if domain is in process of switching over
     */
    public static boolean isDomainSwitchoverInProgress(final SwitchoverState state_)
    {
        // Only the two waiting states count as in progress; ACTIVATING and QUIESCING do not, and a
        // null state gives false.
        return WAITING_REMOTE_QUIESCED.equals(state_)
                || WAITING_DB_REPLICATION.equals(state_);
    }
}
