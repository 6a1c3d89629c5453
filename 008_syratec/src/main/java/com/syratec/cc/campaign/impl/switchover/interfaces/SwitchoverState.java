package com.syratec.cc.campaign.impl.switchover.interfaces;

/**
 * Read-only switchover state which includes information about campaign switchover process state
 */
public interface SwitchoverState {
    /**
     * Returns true if current node is primary for campaign.
     * @see #isStarted()
     * @see SwitchoverController#getSwitchoverState()
     * @return returns true if current node is primary for campaign when switchover is in progress, otherwise false
     */
    boolean isPrimary();
    
    /**
     * Returns true if switchover process is started on current node otherwise false
     * @see SwitchoverController#getSwitchoverState()
     */
    boolean isStarted();
    
    /**
     * Returns true if campaign manager is started on current node otherwise false
     * @return true if campaign manager is started on current node otherwise false
     */
    boolean isMaintenanceCampaignControllerStarted();
    
    /**
     * Returns true if switchover process is completed on primary node otherwise false
     * 
     * @return true if switchover process is completed on primary node otherwise false
     */
    boolean isCompletedOnPrimary();
}
