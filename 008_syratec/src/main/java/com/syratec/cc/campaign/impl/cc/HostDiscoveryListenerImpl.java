/*
 * Subscribes to discovery notifications for the telephony host. On every host-up or host-down
 * notification it adds the same execute restriction to the dialing restrictions controller, under
 * one shared actor. The host-up add also passes a 60000 ms timeout; the host-down add passes none.
 * A failed subscription is only logged, so the object still exists but receives no notifications.
 */
package com.syratec.cc.campaign.impl.cc;

import com.syratec.cc.campaign.impl.rc.interfaces.Actor;
import com.syratec.cc.campaign.impl.rc.interfaces.DialingControllerRestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.Restriction;
import com.syratec.cc.campaign.impl.rc.interfaces.RestrictionsController;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.inf.interfaces.HostDiscoveryException;
import com.syratec.inf.interfaces.ServiceUtil;

import org.jboss.logging.Logger;

/**
 * Receiver for telephony host discovery notifications.
 */
public class HostDiscoveryListenerImpl implements HostDiscoveryListener {
        
    /** Minimum time to wait the dialing from the moment CS is up. */     
    private final static long UNSUSPEND_TIMEOUT_AFTER_CS_UP = 60000; 
    
    private final Logger log;
    private final RestrictionsController<DialingControllerRestrictionFactory> restrictionController;
    private final Restriction dialRestriction;
    
    /**
     * One shared instance behind a private constructor, so every construct() call returns the same
     * Actor and all restrictions from this listener are attributed to it.
     */
    public static class HostDiscoveryActorImpl extends Actor {
        private final static String DESCRIPTION = "HostDiscovery actor"; 

        private final static Actor ACTOR = new HostDiscoveryActorImpl();
        
        private HostDiscoveryActorImpl(){
            super(DESCRIPTION);
        }

        final static Actor construct(){
            return ACTOR;
        }
    }
    
    
    /**
     * Constructor.
     * 
     * @param log Logger that will be used.
     * @param telephonyHostName Telephony connector host name. 
     */
    public HostDiscoveryListenerImpl(Logger log,
            String telephonyHostName,
            RestrictionsController<DialingControllerRestrictionFactory> restrictionController
            ) {
        // The logger, controller and restriction are all assigned before subscribeTSService
        // receives this, so a notification arriving right away finds them set.
        this.log = log;
        
        this.restrictionController = restrictionController;
        dialRestriction = restrictionController.getRestrictionFactory().constructExecuteRestriction();

        try {
            HostDiscoveryService discoveryService = ServiceUtil.getDiscoveryService();

            discoveryService.subscribeTSService(telephonyHostName, this);
        } catch (HostDiscoveryException hde) {
            log.error("Can't subscribe to discovery ", hde);
        }
    }


    /**
     * {@inheritDoc}
     */    
    @Override
    public void notifyHostUp(String hostname, long type) {
        if (log.isDebugEnabled()) {
            log.debug("Notification received notifyHostUp for host " + hostname + ", type=" + type);
        }

        // Passes UNSUSPEND_TIMEOUT_AFTER_CS_UP, 60000 ms, as the third argument to add.
        restrictionController.add(dialRestriction, HostDiscoveryActorImpl.construct(), UNSUSPEND_TIMEOUT_AFTER_CS_UP);
        
        if (log.isDebugEnabled()) {
            log.debug("Notification processed notifyHostUp for host " + hostname + ", type=" + type);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyHostDown(String hostname, long type) {
        if (log.isDebugEnabled()) {
            log.debug("Notification received notifyHostDown for host " + hostname + ", type=" + type);
        }

        // Uses the two-argument add, with no timeout, unlike notifyHostUp.
        restrictionController.add(dialRestriction, HostDiscoveryActorImpl.construct());
        
        if (log.isDebugEnabled()) {
            log.debug("Notification processed notifyHostDown for host " + hostname + ", type=" + type);
        }
    }
  
}
