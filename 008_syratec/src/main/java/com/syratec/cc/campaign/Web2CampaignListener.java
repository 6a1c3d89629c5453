/*
 * Receives JMS messages for one call-center domain and turns each message of type 16 into a
 * NotifyTask. The task runs on a two-thread pool with a bounded queue, so the JMS delivery thread
 * never does the work itself. Each task first loads the cached campaigns that contain the affected
 * list, but only when the record is high priority or has a call time. It then sends a CRM record
 * update notification to the data controller notifier. Connection events resubscribe or
 * unsubscribe this domain's campaign topics. stop() only makes onMessage drop messages, while
 * shutdown() unsubscribes the topics and halts the pool.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.dc.CRMRecordsResource;
import com.syratec.inf.dc.DCNotifier;
import com.syratec.inf.dc.QueueFullException;
import com.syratec.inf.dc.Resource;
import com.syratec.inf.notification.JMSConnectionListener;
import com.syratec.service.VccServiceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.commons.collections15.Predicate;
import org.jboss.logging.Logger;

public class Web2CampaignListener implements MessageListener, JMSConnectionListener {

    private final static Logger log = Logger.getLogger(Web2CampaignListener.class);

    private final CallCenterService ccs;
    private final F9ThreadFactory threadFactory;
    /**
     * Core and max sizes are both 2, so the pool stays at two threads. The one-minute keep-alive
     * never removes them, because core-thread timeout is not enabled.
     */
    private final ThreadPoolExecutor executorService;
    private static final int EXECUTOR_CORE_THREADS = 2;
    private static final int EXECUTOR_MAX_THREADS = 2;
    private static final int EXECUTOR_QUEUE_SIZE = 30000;
    /**
     * Set in the constructor and null if the service lookup threw. Every task then fails when it
     * tries to send, and run logs the failure.
     */
    private DCNotifier dcNotifier;

    /**
     * Volatile because stop() may be called on a different thread from the JMS thread that reads
     * the flag in onMessage.
     */
    private volatile boolean isStopped = false;

    public Web2CampaignListener(CallCenterService ccs, F9ThreadFactory threadFactory) {
        assert null != ccs : "call center service should not be null";
        this.ccs = ccs;
        assert null != threadFactory : "thread factory should not be null";
        this.threadFactory = threadFactory;

        // With both threads busy and 30000 tasks waiting, execute throws
        // RejectedExecutionException. The same happens after shutdownNow.
        this.executorService = new ThreadPoolExecutor(EXECUTOR_CORE_THREADS, EXECUTOR_MAX_THREADS, 1, TimeUnit.MINUTES,
                new LinkedBlockingQueue<Runnable>(EXECUTOR_QUEUE_SIZE), this.threadFactory);

        // Catching Throwable lets the listener be built even when the DataController service is
        // unavailable.
        try {
            this.dcNotifier = (DCNotifier) VccServiceUtils.getService("DataController");
        } catch (Throwable th) {
            log.error("Can not initialize dcNotifier", th);
        }
    }

    /**
     * shutdownNow discards queued tasks and interrupts running ones. A task sleeping between
     * retries ends with InterruptedException, which run catches and logs.
     */
    public void shutdown() {
        log.info("Domain is down, unsubscribing topics for domain " + ccs.getDomainId());
        ccs.getCampaignController().unsubscribeFromTopics();
        this.executorService.shutdownNow();
    }

    /**
     * Only sets the flag: topic subscriptions and the pool stay active, and incoming messages are
     * logged and skipped.
     */
    void stop() {
        log.info("Listener for domain " + ccs.getDomainId() + " is stopped");
        this.isStopped = true;
    }

    /**
     * Only msgtype 16 is handled, and other types are ignored without logging. Any exception while
     * reading properties or building the task is logged at error level and the message is dropped.
     */
    public void onMessage(Message message) {
        if (!isStopped) {
            try {
                int msgType = message.getIntProperty("msgtype");
                switch (msgType) {
                    case 16:
                        long listId = message.getLongProperty("list_id");
                        long crmId = message.getLongProperty("crm_id");
                        boolean highPriority = message.getBooleanProperty("high_priority");
                        boolean isNewInList = message.getBooleanProperty("is_new_record_added");
                        // Without is_crm_record_updated, the CRM flag copies is_new_record_added,
                        // so a record newly added to the list also counts as an updated CRM
                        // record.
                        boolean isCrmUpdated = message.propertyExists("is_crm_record_updated") ? message.getBooleanProperty("is_crm_record_updated") : isNewInList;
                        long timeToCall = message.getLongProperty("time_to_call");
                        String userName = message.getStringProperty("CLIENT_USERNAME");
                        String userIp = message.getStringProperty("CLIENT_IP");

                        if (log.isDebugEnabled()) {
                            log.debug("Message received with domain_id=" + message.getLongProperty("domain_id") + " listID=" + listId + " highPriority=" + highPriority + " timeToCall=" + timeToCall);
                        }
                        try {
                            log.debug("Adding request to notify VCC in a thread");
                            // The task copies all values out of the message, so nothing touches
                            // the JMS Message after onMessage returns.
                            this.executorService.execute(new NotifyTask(listId, crmId, highPriority, timeToCall, isNewInList, isCrmUpdated, userName, userIp));

                        } catch (RejectedExecutionException e) {
                            // A rejected notification is dropped after this warning and is not
                            // retried.
                            log.warn("Can not process notification. Queue size is " + executorService.getQueue().size() + ". Reason " + e);
                        }
                }

            } catch (Exception e) {
                log.error("Error while receiving web2campaign message ", e);
            }
        } else {
            log.debug("Message " + message + " is skipped");
        }
    }

    private class NotifyTask implements Runnable {

        private long listId;
        private long crmId;
        private boolean highPriority;
        private long timeToCall;
        private boolean isNewInList;
        private boolean isCrmRecordUpdated;
        private String userName;
        private String userIp;

        /**
         * Three attempts with 10-second pauses, so one task can hold a pool thread for about 20
         * seconds of sleep.
         */
        private static final int RETRY_ATTEMPTS = 3;
        private static final int RETRY_TIMEOUT_SEC = 10;

        public NotifyTask(long listId, long crmId, boolean highPriority, long timeToCall, boolean isNewInList, boolean isCrmRecordUpdated, String userName, String userIp) {
            this.listId = listId;
            this.crmId = crmId;
            this.highPriority = highPriority;
            this.timeToCall = timeToCall;
            this.isNewInList = isNewInList;
            this.isCrmRecordUpdated = isCrmRecordUpdated;
            this.userName = userName;
            this.userIp = userIp;
        }

        /**
         * Only QueueFullException is retried; other exceptions propagate to run. Trace: attempts
         * goes 3→2, the send fails, sleep; 2→1, fails, sleep; 1→0, fails, no sleep; then the loop
         * ends. After the third failure the notification is dropped with only a debug message.
         */
        private void notifyAboutChangeAsync(List<Resource> resources) throws InterruptedException {
            int attempts = RETRY_ATTEMPTS;
            while (attempts-- > 0) {
                try {
                    if (log.isTraceEnabled()) {
                        log.trace("Send notification about " + resources);
                    }
                    dcNotifier.notifyAsyncAboutDataModification(ccs.getPartitionId(), resources);
                } catch (QueueFullException e) {
                    if (log.isDebugEnabled()) {
                        log.debug("Oops, server is overloaded!");
                    }
                    if (attempts > 0) {
                        if (log.isDebugEnabled()) {
                            log.debug(attempts + " attempts left, waiting " + RETRY_TIMEOUT_SEC + "seconds before next attempt.");
                        }
                        Thread.sleep(RETRY_TIMEOUT_SEC * 1000);
                    }
                    continue;
                }

                break;
            }
        }

        public void run() {
            try {

                // One campaign that fails to load is logged without stopping the others. A failed
                // lookup does not stop the notification that follows.
                if (highPriority || timeToCall != 0) {
                    try {
                        Collection<PDCampaignValue> campaigns = find(listId);
                        for (PDCampaignValue campaign : campaigns) {
                            try {
                                log.debug("Going to get or create campaign with id=" + campaign.getId());
                                ccs.getCampaignController().getOrCreateCampaign(campaign.getId());
                            } catch (Throwable th) {
                                log.error("Can't create campaign: " + campaign.getId(), th);
                            }
                        }
                    } catch (Throwable th) {
                        log.error("Can't find campaigns", th);
                    }
                }
                ArrayList<CRMRecordsResource.UpdateNotification> notifications = new ArrayList<CRMRecordsResource.UpdateNotification>(1);
                // CRM status is UPDATED or NOT_TOUCHED from the CRM flag, and list status is ADDED
                // when the record is new in the list, otherwise UPDATED.
                notifications.add(new CRMRecordsResource.UpdateNotification(
                        isCrmRecordUpdated ? CRMRecordsResource.CrmChangeStatus.UPDATED : CRMRecordsResource.CrmChangeStatus.NOT_TOUCHED,
                        crmId,
                        isNewInList ? CRMRecordsResource.ListChangeStatus.ADDED : CRMRecordsResource.ListChangeStatus.UPDATED,
                        listId, highPriority, timeToCall, userName, userIp));

                Resource r = CRMRecordsResource.construct(notifications);
                List<Resource> resources = new ArrayList<Resource>();
                resources.add(r);
                notifyAboutChangeAsync(resources);
            } catch (Throwable th) {
                // The throwable itself is not passed to the logger, so only the task's fields from
                // toString appear.
                log.error("Can not send W2C notification " + this);
            }
        }

        @Override
        public String toString() {
            // User name and IP are left out of this text.
            return "{ listId=" + listId + ", crmId=" + crmId + ", highPriority=" + highPriority + ", timeToCall=" +
                    timeToCall + ", isNewInList=" + isNewInList + ", isNewInCrm=" + isCrmRecordUpdated + '}';
        }
    }

    @Override
    public void onServerDown(Long domainId) {
        // Events for other domains are ignored, including a null domain id, because equals returns
        // false for it.
        if (!ccs.getDomainId().equals(domainId)) {
            return;
        }
        log.info("JMS server is down, unsubscribing topics for domain " + ccs.getDomainId());
        ccs.getCampaignController().unsubscribeFromTopics();
    }

    @Override
    public void onServerUp(Long domainId) {
        if (!ccs.getDomainId().equals(domainId)) {
            return;
        }
        log.info("JMS server is up, subscribing topics for domain " + ccs.getDomainId());
        ccs.getCampaignController().createSubscribers();
    }

    /**
     * Matches campaigns whose PD lists include the given list id.
     */
    private static class CampaignPredicate implements Predicate<PDCampaignValue> {

        private final Long listId;

        private CampaignPredicate(Long listId) {
            this.listId = listId;
        }

        @Override
        public boolean evaluate(final PDCampaignValue campaign) {
            return campaign.containsPDList(listId);
        }
    }

    /**
     * Searches only campaigns already held in the objects manager cache.
     */
    private Collection<PDCampaignValue> find(final long listId) {
        return ccs.getObjectsManager().getCache().getCampaigns().select(new CampaignPredicate(listId));
    }
}
