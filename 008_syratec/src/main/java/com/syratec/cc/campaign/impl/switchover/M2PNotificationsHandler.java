/*
 * Receives remote notifications through a handler registered under the primary handler id. It
 * accepts them only while the switchover state reports both primary and started, and otherwise
 * fails the remote call at once with IllegalStateException. Accepted work runs asynchronously on a
 * private pool, so the remote caller returns before processing ends. On
 * onCampaignControllerStarted it switches each created campaign controller into proxying state and
 * reports that campaign's dialed records through p2MProxy. Afterwards it sends a replication
 * position and sets the shared switchover flags.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.cc.campaign.impl.switchover.interfaces.CampaignSwithoverController;
import com.syratec.cc.campaign.impl.switchover.interfaces.DbReplicationPosition;
import com.syratec.cc.campaign.nlm.interfaces.OnEnterProxyingStateResult;
import com.syratec.cc.di.Releasable;

import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

public class M2PNotificationsHandler implements M2PNotifications, AbstractController {

    private final SwitchoverEnvironment environment;

    private volatile boolean initialized;

    private final P2MNotifications p2MProxy;

    /**
     * The SynchronousQueue holds nothing, so each submission goes straight to an idle thread or to
     * a newly created one, with no upper limit. Threads above the single core thread exit after
     * 300 idle seconds.
     */
    private final java.util.concurrent.Executor executor;

    private final Logger log;

    M2PNotificationsHandler(SwitchoverEnvironment environment, P2MNotifications p2MProxy) {
        this.log = Logger.getLogger(environment.getLogger().getName(), "M2pHandler");
        this.environment = environment;
        this.p2MProxy = p2MProxy;
        this.executor = new ThreadPoolExecutor(1, Integer.MAX_VALUE,
                300L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(false),
                environment.getNewThreadFactory("M2pHandler." + environment.getDomainId()));
    }


    @Override
    public void init() {
        synchronized (this) {
            if (!initialized) {
                // getHandlerId(true) is the same id that M2PNotificationsProxy gets from
                // getProxyId(false), which pairs the two sides.
                environment.getCcsEnvironment().getMaintenanceManager()
                        .registerRemoteCallHandler(environment.getInterHostCommunicationsIdGenerator().getHandlerId(true), this);
                log.info("Register handler for notifications from maintenance host " + environment.getDomainId());
                initialized = true;
            }
        }
    }

    @Override
    public void shutdown() {
        synchronized (this) {
            if (initialized) {
                environment.getCcsEnvironment().getMaintenanceManager()
                        .unregisterRemoteCallHandler(environment.getInterHostCommunicationsIdGenerator().getHandlerId(true));
                log.info("Unregister handler for notifications from maintenance host " + environment.getDomainId());
                initialized = false;
            }
        }
    }

    @Override
    public void onForceToStopCampaign(final long campaignId) {
        if (log.isDebugEnabled()) log.debug("onForceToStopCampaign - campaignId=" + campaignId);
        // The state check runs on the caller's thread, so a rejected call surfaces remotely as
        // IllegalStateException. Failures inside the queued work are only logged.
        if (this.environment.getSwitchoverState().isPrimary() && this.environment.getSwitchoverState().isStarted()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        environment.getCampaignSwitchoverControllers().forceToStopCampaign(campaignId);
                        if (log.isDebugEnabled()) log.debug("onForceToStopCampaign - campaignId=" + campaignId + " processed.");
                    } catch (Throwable t) {
                        log.error("Can't force to stop campaign " + campaignId, t);
                    }
                }
            });
        } else {
            if (log.isDebugEnabled())
                log.debug("Illegal state, can't process onForceToStopCampaign notification for campaign " + campaignId);
            throw new IllegalStateException();
        }

    }

    /**
     * The finally block sends enterListeningState even when enterProxyingState throws. In that
     * case it sends the records of the empty result, so the other side still receives one event
     * per campaign.
     */
    private OnEnterProxyingStateResult switchCampaignsIntoProxyingState(CampaignSwithoverController cm) {
        OnEnterProxyingStateResult onEnterProxyingStateResult = OnEnterProxyingStateResult.empty();
        try {
            onEnterProxyingStateResult = cm.getM2PHandler().enterProxyingState();
        } catch (Throwable th) {
            log.error("Can't enterProxyingState for campaign " + cm.getCampaignId(), th);
        } finally {
            p2MProxy.enterListeningState(new DialedRecords(cm.getCampaignId(), onEnterProxyingStateResult.recordsInfo()));
            if (log.isDebugEnabled()) {
                log.debug("send event enterListeningState for campaign " + cm.getCampaignId());
            }
        }

        return onEnterProxyingStateResult;
    }

    @Override
    public void onCampaignControllerStarted() {
        if (log.isDebugEnabled()) log.debug("onCampaignControllerStarted");
        if (environment.getSwitchoverState().isPrimary() && environment.getSwitchoverState().isStarted()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    int notEmptyActiveSetsCount = 0;
                    boolean waitReplication = false;
                    try {
                        // Set before any campaign is switched, and set even if the switching later
                        // fails.
                        environment.getSwitchoverState().setMaintenanceCampaignControllerStarted(true);


                        // The lock is held only while the controller set is fetched and released
                        // in finally, so the proxying calls below run unlocked.
                        Releasable releasable = environment.getCampaignSwitchoverControllers().getLock();
                        Set<CampaignSwithoverController> campaigns;
                        try {
                            campaigns = environment.getCampaignSwitchoverControllers().getAllCreatedCampaignSwithoverControllers();
                        } finally {
                            releasable.release();
                        }

                        // For example, three campaigns of which two return non-empty recordsInfo
                        // give a count of 2. waitReplication is true if any result reports itself
                        // non-empty.
                        for (CampaignSwithoverController cm : campaigns) {
                            OnEnterProxyingStateResult  result = switchCampaignsIntoProxyingState(cm);
                            if (!result.recordsInfo().isEmpty()){
                                ++notEmptyActiveSetsCount;
                            }
                            if (!result.isEmpty()){
                                waitReplication = true;
                            }
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("onCampaignControllerStarted handled");
                        }
                    } catch (Throwable th) {
                        log.error("Can't handle onCampaignControllerStarted");
                        // Returning here still runs the finally block, so the counter, the
                        // notification and the transferred flag are set on failure too.
                        return;
                    } finally {
                    	// The count reflects only the campaigns processed before any failure.
                    	environment.getSwitchoverState().initAllRecordsFlushedOnPrimary(notEmptyActiveSetsCount);
                        try {
                        	DbReplicationPosition position;
                        	// The current replication position is sent only when some campaign
                        	// produced a non-empty result, and otherwise the empty position is
                        	// sent.
                        	if (waitReplication) {
                        		position = environment.getDbReplicationHelper().getCurrentReplicationPosition();
                        	} else {
                        		position = environment.getDbReplicationHelper().getEmptyReplicationPosition();
                        	}
                        	log.debug("MH will wait for replication position " + position);
                            p2MProxy.onAllDialedRecordStatesTransferred(position);
                        } catch (Throwable th) {
                            log.error("Can't send onAllDialedRecordStatesTransferred notification to maintenance host");
                        }
                        // Set even if sending the notification failed.
                        environment.getSwitchoverState().setAllDialedRecordStatesTransferred(true);
                    }

                }
            });
        } else {
            if (log.isDebugEnabled()) log.debug("Illegal state, can't process onCampaignControllerStarted notification.");
            throw new IllegalStateException();
        }
    }
}
