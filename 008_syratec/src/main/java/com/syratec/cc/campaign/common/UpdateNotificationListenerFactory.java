/*
 * Keeps one UpdateNotificationListener per campaign id and ties each listener's subscription to
 * the data-change subscriber to the factory's active flag. create builds a listener with its own
 * logger, subscribes and activates it at once if the factory is active, and then stores it.
 * activate subscribes every stored listener that is not yet activated, passing the campaign and
 * dialing-list ids currently under modification. deactivate unsubscribes the activated ones.
 * Public methods lock the factory, and per-listener steps also lock the listener, the same monitor
 * the listener's own methods use. No subscription happens while the controller reports a shutdown
 * in progress.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.PDListUtil;
import com.syratec.inf.dc.DCClient;
import com.syratec.util.BasicLogger;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public class UpdateNotificationListenerFactory {
    private final long partitionId;
    private final long domainId;
    private final Logger log;
    /**
     * Written only inside synchronized methods.
     */
    private volatile boolean isActive = false;
    private final CCCampaignController cc;

    /**
     * Keyed by campaign id and guarded by the factory's monitor.
     */
    private final Map<Long, UpdateNotificationListener> listeners = new HashMap<Long, UpdateNotificationListener>();

    public UpdateNotificationListenerFactory(CCCampaignController cc, Logger log, long partitionId, long domainId) {
        this.partitionId = partitionId;
        this.domainId = domainId;
        this.log = log;
        this.cc = cc;
    }

    /**
     * Repeated calls are no-ops. The flag is set before activateAll, so the factory stays active
     * even if activation throws, and the error is logged rather than rethrown.
     */
    public synchronized void activate() {
        if (isActive) {
            return;
        }
        isActive = true;
        try {
            activateAll();
        } catch (Throwable th) {
            log.error("UpdateNotificationListeners are not initialized properly:", th);
        }
        log.debug("All listeners are activated");
    }

    private void activateAll(){
        if(cc.isShutdownInProgress()){
            log.debug("Do not subscribe to events. Shutdown is in progress.");
            return;
        }
        // Iterables.filter gives a lazy view, so the hasNext check and the loop each re-evaluate
        // isActivated.
        Iterable<UpdateNotificationListener>  nonActivated = Iterables.filter(listeners.values(), new Predicate<UpdateNotificationListener>() {
            @Override
            public boolean apply(UpdateNotificationListener input) {
                return !input.isActivated();
            }
        });
        if(nonActivated.iterator().hasNext()){
            // At least one element present
            Collection<Long> campaignIds = getModifiedCampaignIds();
            Collection<Long> dialingListIds = getModifiedDialingListIds();

            // Each listener is subscribed with addListener before it is marked activated, as in
            // the single-listener activate below.
            for(UpdateNotificationListener listener : nonActivated){
                log.debug("Activate listener for " + listener.getCampaignId());
                synchronized (listener){
                    try {
                        DCClient.getDCSubscriber().addListener(this.partitionId, listener);
                    } catch (Exception e) {
                        log.error("Could not subscribe the notification listener for " + listener.getCampaignId(), e);
                        // A listener that fails to subscribe stays non-activated and receives no
                        // modification seed.
                        continue;
                    }
                    listener.activate(campaignIds, dialingListIds);
                }

            }
        }
    }

    /**
     * Clears the flag without unsubscribing anyone, unlike deactivate. Listeners created
     * afterwards are not subscribed.
     */
    public synchronized void shutdown(){
        if (!isActive) {
            return;
        }
        isActive = false;
    }

    public synchronized void deactivate() {
        if (!isActive) {
            return;
        }
        isActive = false;
        deactivateAll();
        log.debug("All listeners are deactivated");
    }

    private void deactivateAll(){
        Iterable<UpdateNotificationListener> activated = Iterables.filter(listeners.values(), new Predicate<UpdateNotificationListener>() {
            @Override
            public boolean apply(UpdateNotificationListener input) {
                return input.isActivated();
            }
        });
        if(activated.iterator().hasNext()){
            //At least one element is present
            for(UpdateNotificationListener listener : activated){
                log.debug("Deactivate listener for " + listener.getCampaignId());
                deactivate(listener);
            }
        }
    }

    /**
     * The listener gets a logger named after the campaign with a ".UN" suffix. If subscription
     * throws, the exception leaves create before put, so the listener is not stored.
     */
    public synchronized UpdateNotificationListener create(BaseOutboundCampaignMgr cmp) throws Exception {
        com.syratec.util.interfaces.Logger log =
                new BasicLogger(Logger.getLogger(cmp.getLoggerName() + ".UN"));

        UpdateNotificationListener listener = new UpdateNotificationListener(cmp, log);

        //Begin listen their events
        if (isActive) {
            this.activate(listener);
        }

        listeners.put(cmp.getCampaignId(), listener);
        return listener;
    }

    /**
     * isActivated is checked under the listener's monitor. Subscription comes before the modified
     * ids are read and the listener is activated, and an addListener failure propagates to create.
     */
    private void activate(UpdateNotificationListener listener) throws Exception {
        if(cc.isShutdownInProgress()){
            log.debug("Do not subscribe to events. Shutdown is in progress.");
            return;
        }
        // the listener instance is used as the lock for its own activation
        synchronized (listener){
            if(!listener.isActivated()){
                DCClient.getDCSubscriber().addListener(this.partitionId, listener);
                Collection<Long> campaignIds = getModifiedCampaignIds();
                Collection<Long> dialingListIds = getModifiedDialingListIds();
                listener.activate(campaignIds, dialingListIds);
            }
        }
    }

    /**
     * Returns null on a FinderException, logged as zero modified, or on any other Throwable.
     * listener.activate treats null as nothing modified.
     */
    private Collection<Long> getModifiedCampaignIds() {
        Collection<Long> campaignIds = null;
        try {
            campaignIds = PDCampaignUtil.getLocalHome(this.partitionId).findModifiedObjects(this.domainId);
        } catch (FinderException fe) {
            log.info("Initialized. Currently modified 0 campaigns.");
        } catch (Throwable t) {
            log.error("Can not read list with modified campaigns.");
        }
        return campaignIds;
    }

    private Collection<Long> getModifiedDialingListIds() {
        Collection<Long> dialingListIds = null;
        try {
            dialingListIds = PDListUtil.getLocalHome(this.partitionId).findModifiedObjects(this.domainId);
        } catch (FinderException fe) {
            log.info("Initialized. Currently modified 0 dialing lists.");
        } catch (Throwable t) {
            log.error("Can not read list with modified dialing lists.");
        }
        return dialingListIds;
    }

    /**
     * Because deactivate catches its own errors, the map entry is removed even when unsubscribing
     * fails.
     */
    public synchronized void remove(Long campaignId) {
        UpdateNotificationListener listener = listeners.get(campaignId);
        if (listener != null) {
            try {
                synchronized (listener){
                    deactivate(listener);
                    listeners.remove(campaignId);
                }
            } catch (Throwable t) {
                log.warn("Could not unsubscribe the notification listener. Skip it.");
            }
        }
    }

    /**
     * If removeListener throws, listener.deactivate is skipped and the listener keeps its
     * activated state.
     */
    private void deactivate(UpdateNotificationListener listener){
        if (listener != null) {
            try {
                synchronized (listener){
                    DCClient.getDCSubscriber().removeListener(this.partitionId, listener);
                    listener.deactivate();
                }
            } catch (Throwable t) {
                log.warn("Could not unsubscribe the notification listener. Skip it.");
            }
        }
    }
}
