/*
 * Builds campaign state notifications on request and delivers them through the inherited async
 * notifier. requestAsyncCampaignsStateNotification only queues a submitter on the controller's
 * shared scheduled pool. The submitter finds the campaign manager, takes its lock, generates the
 * notification and submits it for the target listener. The executor and logger given to the
 * superclass come from buildFrom or the caller, so building a notification and delivering it run
 * on different executors.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.campaign.common.LoggedQueuedExecutor;
import com.syratec.cc.campaign.interfaces.CampaignStateNotification;
import com.syratec.cc.campaign.interfaces.CampaignsStateListener;
import com.syratec.cc.campaign.utils.AsyncStateNotificationControllerImpl;

import java.util.concurrent.Executor;

import org.jboss.logging.Logger;

class CampaignsStateNotificationControllerImpl
        extends AsyncStateNotificationControllerImpl<CampaignStateNotification>
        implements CampaignsStateListener, CampaignsStateNotificationController {

    private static final String LOGGING_NAME = "CmpStateNotifier";

    private final CCCampaignController ccs;

    /**
     * Derives a child logger from the controller's logger and a one-thread child executor of the
     * shared pool, wrapped with 100 as its queue limit, and hands both to the superclass for
     * delivering notifications.
     */
    public static CampaignsStateNotificationControllerImpl buildFrom(CCCampaignController ccs) {
        Logger log = Logger.getLogger(ccs.getLogger().getName(), LOGGING_NAME);
        Executor executor = new LoggedQueuedExecutor(
                ccs.getScheduledThreadPool().createFixedSizeChildExecutor(LOGGING_NAME, 1), 100, log);
        return new CampaignsStateNotificationControllerImpl(ccs, executor, log);
    }

    public CampaignsStateNotificationControllerImpl(
            CCCampaignController ccs, Executor executor, Logger log) {
        super(log, executor);
        this.ccs = ccs;
    }

    @Override
    public void requestAsyncCampaignsStateNotification(
            long campaignId, CampaignsStateListener listener) {
        // The caller returns at once; the snapshot is taken later on a pool thread, not on the
        // delivery executor.
        ccs.getScheduledThreadPool()
                .execute(new CampaignStateNotificationSubmitter(campaignId, listener));
    }

    private final class CampaignStateNotificationSubmitter implements Runnable {

        final long campaignId;
        final CampaignsStateListener targetListener;

        public CampaignStateNotificationSubmitter(
                long campaignId, CampaignsStateListener targetListener) {
            this.campaignId = campaignId;
            this.targetListener = targetListener;
        }

        public void run() {
            try {
                CampaignMgr<?> mgr = ccs.getCampaign(this.campaignId);
                // An unknown campaign id yields no notification and no error.
                if (mgr != null) {
                    // The campaign lock is held across generation and submission, so the snapshot
                    // cannot interleave with other holders of that lock; finally releases it even
                    // if either step throws.
                    mgr.getLock().lock();
                    try {
                        CampaignStateNotification state = mgr.generateCampaignStateNotification();
                        getAsyncStateNotifier().submitStateNotification(state, targetListener);
                    } finally {
                        mgr.getLock().unlock();
                    }
                }
            } catch (Throwable t) {
                // Everything, including Errors, is logged here instead of escaping into the pool
                // thread.
                getLog().error("Unexpected exception occurred", t);
            }
        }
    }
}
