package com.syratec.cc.campaign.impl.switchover.interfaces;

/**
 * The interface contains main methods of switchover process controller.  
 */
public interface SwitchoverController {
	/**
	 * Initializes switchover controller's state
	 */
	void init();
	
	/**
	 * Shutdowns switchover controller and all of its resources 
	 */
    void shutdown();
    
    
    /**
    * Returns switchover state which includes information about campaign persistence
    * Method returns same instance of {@link SwitchoverState} which must not be changed externally
    * @see SwitchoverState
    * @return returns read-only switchover state
    */
    SwitchoverState getSwitchoverState();

    /**
     * Returns p2m proxy instance which can be used for sending p2m messages while switchover is in progress
     * @see P2MProxy
     * @return returns p2m proxy instance
     */
    P2MProxy getP2MProxy();
}
