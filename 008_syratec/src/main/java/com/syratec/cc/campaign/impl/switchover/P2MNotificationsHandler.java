/*
 * Receives calls and notifications from the primary host during campaign switchover and passes
 * each one to the matching campaign controller's P2M handler on this host. init registers this
 * object as a remote call handler and creates the per-campaign controller cache, and shutdown
 * unregisters it and drops the cache. Request-style calls run on the caller's thread through the
 * Action template, which resolves the controller, logs, and falls back to a default result.
 * Record-change and state-transfer notifications are handed to a thread pool and return at once,
 * and the transfer ones first wait on a database replication position.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.cc.campaign.impl.switchover.interfaces.CampaignSwithoverController;
import com.syratec.cc.campaign.impl.switchover.interfaces.DbReplicationPosition;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.nlm.interfaces.DispositionedRecord;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;
import com.syratec.inf.dc.CRMRecordsResource;
import com.syratec.inf.dc.DCNotifier;
import com.syratec.inf.dc.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

public class P2MNotificationsHandler implements P2MNotifications, AbstractController {
    /**
     * Logger derived from the environment logger's name with the "P2mHandler" suffix, so these
     * messages can be filtered apart from the rest of the switchover logging.
     */
    private final Logger log;
    private final SwitchoverEnvironment environment;

    /**
     * Stays null when the constructor lookup fails; onCrmRecordsChanged then drops every event
     * with only a debug message.
     */
    private DCNotifier dcNotifier;
    private final Executor executor;

    /**
     * Read and written inside synchronized(this) by init and shutdown, so the flag makes both
     * calls idempotent.
     */
    private volatile boolean initialized;

    /**
     * Cache from campaign id to controller, used by getHandler. It is null before init and after
     * shutdown, and is only touched while holding this object's monitor.
     */
    private Map<Long, CampaignSwithoverController> handlers;

    P2MNotificationsHandler(SwitchoverEnvironment environment) {
        log = Logger.getLogger(environment.getLogger().getName(), "P2mHandler");

        this.environment = environment;
        // The SynchronousQueue holds no tasks, so each submission goes to an idle thread or starts
        // a new one, with no upper bound. One core thread is kept, and extra threads end after 300
        // seconds idle.
        executor = new ThreadPoolExecutor(1, Integer.MAX_VALUE,
                300L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(false),
                environment.getNewThreadFactory("P2mHandler." + environment.getDomainId()));

        // A failed notifier lookup is logged rather than thrown, so the handler is still built and
        // the other notifications keep working.
        try {
            dcNotifier = environment.getCcsEnvironment().getDCNotifier();
        } catch (Exception e) {
            dcNotifier = null;
            log.error("Can't get DCNotifier service.", e);
        }
        initialized = false;
    }

    @Override
    public void init() {
        synchronized (this) {
            if (!initialized) {
                handlers = new HashMap<>();

                // The id comes from getHandlerId(false); shutdown passes the same argument so it
                // unregisters the same handler.
                environment.getCcsEnvironment().getMaintenanceManager().registerRemoteCallHandler(
                        environment.getInterHostCommunicationsIdGenerator().getHandlerId(false),
                        this);
                log.info("Register handler for notifications from primary host " + environment.getDomainId());
                initialized = true;
            }
        }
    }

    @Override
    public void shutdown() {
        synchronized (this) {
            if (initialized) {
                if (log.isDebugEnabled()) {
                    log.debug("Going to shutdown executor");
                }

                // Clearing the cache first means getHandler calls still in flight resolve through
                // the shared registry but no longer store their result.
                handlers = null;
                environment.getCcsEnvironment().getMaintenanceManager().unregisterRemoteCallHandler(
                        environment.getInterHostCommunicationsIdGenerator().getHandlerId(false));
                log.info("Unregister handler for notifications from primary host " + environment.getDomainId());

                initialized = false;
            }
        }
    }

    @Override
    public void onCrmRecordsChanged(final CRMRecordsResource crmRecordResource) {
        if (log.isDebugEnabled()) {
            log.debug("onCrmRecordsChanged - crmRecordResource=" + crmRecordResource);
        }

        // The check runs on the caller's thread, so with no notifier nothing is submitted to the
        // pool.
        if (dcNotifier != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The notifier takes a list of resources, so the single resource is
                        // wrapped in a one-element list.
                        final List<Resource> resources = new ArrayList<Resource>(1);
                        resources.add(crmRecordResource);
                        dcNotifier.notifyAsyncAboutDataModification(environment.getPartitionId(), resources);

                        if (log.isDebugEnabled()) {
                            log.debug("onCrmRecordsChanged - crmRecordResource=" + crmRecordResource + " processed.");
                        }
                    } catch (Throwable t) {
                        log.error("Error when process onCrmRecordsChanged event, crmRecordResource=" + crmRecordResource, t);
                    }
                }
            });
        } else {
            if (log.isDebugEnabled()) {
                log.debug("onCrmRecordsChanged - crmRecordResource=" + crmRecordResource + " ignored. No listener.");
            }
        }
    }

    /**
     * Gets the controller for a campaign from the local cache, or from the shared registry on a
     * miss. The monitor is released before the registry lock is taken, so the two locks are never
     * held together. Two threads missing at once both call the registry, and the later put wins.
     * An exception from getOrCreate is not caught here, and because Action calls this from its
     * constructor, it reaches the public method's caller instead of the default value. A null from
     * the registry is not cached, so the next call asks again.
     */
    private CampaignSwithoverController getHandler(long campaignId) {
        CampaignSwithoverController handler = null;
        synchronized (this) {
            if (handlers != null) {
                handler = handlers.get(campaignId);
            }
        }

        if (handler == null) {
            // The registry lock is released in finally, so a failing getOrCreate does not leave it
            // held.
            Releasable lock = environment.getCampaignSwitchoverControllers().getLock();
            try {
                handler = environment.getCampaignSwitchoverControllers().getOrCreateCampaignSwithoverController(campaignId);
            } finally {
                lock.release();
            }

            if (handler != null) {
                synchronized (this) {
                    // Re-checked because shutdown may have cleared the cache while the registry
                    // was being queried.
                    if (handlers != null) {
                        handlers.put(campaignId, handler);
                    }
                }
            }
        }

        return handler;
    }

    /**
     * Template for calls that return a value. Subclasses supply the work, the log text and the
     * fallback, and execute combines them with logging and error handling.
     */
    abstract class Action<T> {
        protected final CampaignSwithoverController handler;
        private final long campaignId;

        /**
         * The controller is resolved when the Action is built, before execute runs.
         */
        Action(long campaignId) {
            handler = getHandler(campaignId);
            this.campaignId = campaignId;
        }

        public abstract T defineAction() throws Exception;

        public abstract String wrapMessage(String action);

        public abstract T createDefaultValue();

        /**
         * Logs entry, runs defineAction when a controller exists, and returns its result. A
         * missing controller gives a warning and an Exception gives an error log; both end at
         * createDefaultValue. Errors are not caught and propagate.
         */
        public T execute() {
            if (log.isDebugEnabled()) {
                log.debug(wrapMessage("entered"));
            }

            if (handler != null) {
                try {
                    T result = defineAction();
                    if (log.isDebugEnabled()) {
                        log.debug(wrapMessage("processed with result: " + result));
                    }
                    return result;
                } catch (Exception e) {
                    log.error(wrapMessage("failed to process request: "), e);
                }
            } else {
                log.warn(wrapMessage("Can't find campaign for campaignId: " + campaignId));
            }
            return createDefaultValue();
        }
    }

    /**
     * Shared base for the disposition calls. It takes the campaign id from the record's campaignId
     * field and falls back to an empty DispositionResult.
     */
    abstract class SetDisposition extends Action<DispositionResult> {
        @Override
        public DispositionResult createDefaultValue() {
            return new DispositionResult();
        }

        public SetDisposition(DispositionedRecord dispositionedRecord) {
            super(dispositionedRecord.campaignId);
        }
    }

    /**
     * This and the next four methods differ only in the P2M handler method they call and the text
     * they log.
     */
    @Override
    public DispositionResult setDisposition(final DispositionedRecord dispositionedRecord) {
        return new SetDisposition(dispositionedRecord) {
            @Override
            public DispositionResult defineAction() {
                return handler.getP2MHandler().setDisposition(dispositionedRecord);
            }

            @Override
            public String wrapMessage(String action) {
                return "setDisposition for " + dispositionedRecord + ": " + action;
            }
        }.execute();
    }

    @Override
    public DispositionResult dialedRecordUpdateRecordState(final DispositionedRecord dispositionedRecord) {
        return new SetDisposition(dispositionedRecord) {
            @Override
            public DispositionResult defineAction() {
                return handler.getP2MHandler().dialedRecordUpdateRecordState(dispositionedRecord);
            }

            @Override
            public String wrapMessage(String action) {
                return "dialedRecordUpdateRecordState for " + dispositionedRecord + ": " + action;
            }
        }.execute();
    }

    @Override
    public DispositionResult dialedRecordFree(final DispositionedRecord dispositionedRecord) {
        return new SetDisposition(dispositionedRecord) {
            @Override
            public DispositionResult defineAction() {
                return handler.getP2MHandler().dialedRecordFree(dispositionedRecord);
            }

            @Override
            public String wrapMessage(String action) {
                return "dialedRecordFree for " + dispositionedRecord + ": " + action;
            }
        }.execute();
    }

    @Override
    public DispositionResult dialedRecordSetDisposition(final DispositionedRecord dispositionedRecord) {
        return new SetDisposition(dispositionedRecord) {
            @Override
            public DispositionResult defineAction() {
                return handler.getP2MHandler().dialedRecordSetDisposition(dispositionedRecord);
            }

            @Override
            public String wrapMessage(String action) {
                return "dialedRecordSetDisposition for " + dispositionedRecord + ": " + action;
            }
        }.execute();
    }

    /**
     * Same flow as the one-argument overload, with attachedCrmId and number passed through to the
     * P2M handler unchanged.
     */
    @Override
    public DispositionResult dialedRecordSetDisposition(final DispositionedRecord dispositionedRecord,
                                                        final long attachedCrmId, final String number) {
        return new SetDisposition(dispositionedRecord) {
            @Override
            public DispositionResult defineAction() {
                return handler.getP2MHandler().dialedRecordSetDisposition(dispositionedRecord,
                        attachedCrmId,
                        number);
            }

            @Override
            public String wrapMessage(String action) {
                return "dialedRecordSetDisposition for " + dispositionedRecord + ", attachedCrmId=" + attachedCrmId + ", number" + number + ": " + action;
            }
        }.execute();
    }

    @Override
    public CRMRecordDialingRestriction getRecordRestrictionForPreview(final long campaignId, final long crmId,
                                                                      final int lastDialedNumberIdx,
                                                                      final long crmModificationTime) {
        // For example, a missing controller for the given campaignId yields a restriction with an
        // empty list and a null second argument instead of an exception.
        return new Action<CRMRecordDialingRestriction>(campaignId) {
            @Override
            public CRMRecordDialingRestriction createDefaultValue() {
                return new CRMRecordDialingRestriction(new ArrayList<>(), null);
            }

            @Override
            public CRMRecordDialingRestriction defineAction() throws Exception {
                return handler.getP2MHandler().getRecordRestrictionForPreview(campaignId, crmId,
                        lastDialedNumberIdx, crmModificationTime);
            }

            @Override
            public String wrapMessage(String action) {
                return "getRecordRestrictionForPreview campaignId=" + campaignId + ", crmId=" + crmId + ": " + action;
            }
        }.execute();
    }

    /**
     * Unlike the other notifications, this runs on the caller's thread and skips the local cache,
     * going straight to the registry. A creation failure is logged and leaves handler null, so the
     * records are not applied. A null dialedRecords or null recordsInfo only logs "No active
     * records."
     */
    @Override
    public void enterListeningState(final DialedRecords dialedRecords) {
        if (log.isDebugEnabled()) {
            log.debug("enterListeningState dialedRecords=" + dialedRecords);
        }

        if (dialedRecords != null && dialedRecords.recordsInfo != null) {
            try {
                CampaignSwithoverController handler = null;

                Releasable lock = environment.getCampaignSwitchoverControllers().getLock();
                try {
                    handler = environment.getCampaignSwitchoverControllers().getOrCreateCampaignSwithoverController(
                            dialedRecords.campaignId);
                } catch (Exception e) {
                    log.error("Can't create campaign " + dialedRecords.campaignId, e);
                } finally {
                    lock.release();
                }

                if (handler != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("Set dialed records " + dialedRecords);
                    }

                    handler.getP2MHandler().enterListeningState(dialedRecords.recordsInfo);
                }
            } catch (Throwable th) {
                log.error("Can't set dialed records list to campaign " + dialedRecords.campaignId, th);
            }
        } else {
            log.info("No active records.");
        }
    }

    @Override
    public void onAllDialedRecordStatesTransferred(final DbReplicationPosition replicationPos) {
        log.info("onAllDialedRecordStatesTransferred replicationPos=" + replicationPos);

        // The work runs on the pool because the replication wait can block.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Campaigns are notified only after this call returns. If it throws, the outer
                    // catch logs the error and nothing below runs, including removal of the
                    // restrictions.
                    environment.getDbReplicationHelper().waitForReplicationPosition(replicationPos);

                    // The registry lock is held while every created controller is notified, and a
                    // failure for one campaign is logged without stopping the loop.
                    Releasable lock = environment.getCampaignSwitchoverControllers().getLock();
                    try {
                        Set<CampaignSwithoverController> campaigns =
                                environment.getCampaignSwitchoverControllers().getAllCreatedCampaignSwithoverControllers();

                        for (CampaignSwithoverController campaign : campaigns) {
                            try {
                                campaign.getP2MHandler().onDialedRecordsAndListsStatesTransferred();
                            } catch (Throwable th) {
                                log.error("Can't notify campaign " + campaign.getCampaignId(), th);
                            }
                        }
                    } finally {
                        lock.release();
                    }

                    // Runs after the lock is released and only after all campaigns were notified,
                    // so restrictions are removed after every campaign has seen the transfer.
                    environment.getRestrictionControllersHelper().removeAllDialingControllerRestrictions();

                    log.info("onAllDialedRecordStatesTransferred handled");
                } catch (Throwable t) {
                    log.error("Error when process onAllDialedRecordStatesTransferred event", t);
                }
            }
        });
    }

    @Override
    public void onAllActiveRecordsDisposed(final long campaignId, final DbReplicationPosition replicationPos) {
        log.info("onAllActiveRecordsDisposed [" + campaignId + "] replicationPos=" + replicationPos);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same ordering as the transfer notification: the single campaign is told only
                    // after the replication wait returns.
                    environment.getDbReplicationHelper().waitForReplicationPosition(replicationPos);

                    // getHandler may create and cache a controller here, so the "not found" branch
                    // runs only when the registry returns null.
                    CampaignSwithoverController handler = getHandler(campaignId);
                    try {
                        if (handler != null) {
                            handler.getP2MHandler().onAllActiveRecordsDisposed();
                        } else {
                            log.info("Handler is not found for onAllActiveRecordsDisposed [" + campaignId + "]");
                        }
                    } catch (Throwable th) {
                        log.error("Can't notify campaign " + campaignId, th);
                    }

                    log.info("onAllActiveRecordsDisposed [" + campaignId + "] handled");
                } catch (Throwable t) {
                    log.error("Error when process onAllActiveRecordsDisposed [" + campaignId + "] event", t);
                }
            }
        });
    }
}
