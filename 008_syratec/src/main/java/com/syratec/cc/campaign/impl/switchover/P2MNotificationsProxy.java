/*
 * Forwards switchover notifications and disposition requests from the primary host to a remote
 * P2MNotifications proxy obtained from the maintenance manager. init builds the barrier, the
 * executor and the remote proxy and registers this object as a DC listener; shutdown undoes this,
 * and the request methods rely on init having run first. Each request is wrapped in an Action
 * whose constructor may wait on the barrier for its campaign id. Its execute then runs the remote
 * call on the executor and falls back to a default value on failure. enterListeningState releases
 * the barrier for one campaign and onAllDialedRecordStatesTransferred releases it for all, so
 * per-campaign requests are held until that notice is sent or their wait times out.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.cc.campaign.impl.switchover.interfaces.DbReplicationPosition;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.nlm.interfaces.DispositionedRecord;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;
import com.syratec.inf.dc.CRMRecordsResource;
import com.syratec.inf.dc.DCListener;
import com.syratec.inf.dc.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

/*
 * P2M - Primary to Maintenance Host.
 * Прокси используется для отправки сообщений на Maintenance Host.
 */
class P2MNotificationsProxy implements P2MNotifications, AbstractController, DCListener {

    private final Logger log;
    private final SwitchoverEnvironment environment;
    /**
     * Remote proxy for the maintenance host, null before init and after shutdown; readers copy it
     * to a local first, so the null check and the call use the same reference even if shutdown
     * clears it meanwhile.
     */
    private volatile P2MNotifications interHostCommunicationProxy;
    private volatile boolean initialized;
    private volatile Executor executor;
    /**
     * Keyed by campaign id: Action constructors wait on it, and enterListeningState,
     * onAllDialedRecordStatesTransferred and shutdown release it.
     */
    private Barrier <Long> barrier;

    P2MNotificationsProxy(SwitchoverEnvironment environment) {
        // The category comes from the environment logger's name with the P2mProxy suffix, so these
        // messages are grouped under the switchover logger.
        log = Logger.getLogger(environment.getLogger().getName(), "P2mProxy");
        this.environment = environment;
        interHostCommunicationProxy = null;
    }

    @Override
    public void init() {
        // Synchronized with shutdown and guarded by initialized, so a repeated init does nothing,
        // and an init after shutdown builds a fresh barrier, executor and proxy.
        synchronized (this) {
            if (!initialized) {
                barrier = new Barrier<>();
                executor = new ExecutorImpl(1000, 3, environment.getNewThreadFactory("P2mProxy"), 5, log);
                interHostCommunicationProxy = environment
                        .getCcsEnvironment()
                        .getMaintenanceManager()
                        .createRemoteServiceProxy(
                                environment.getInterHostCommunicationsIdGenerator().getProxyId(true),
                                P2MNotifications.class
                        );
                // A failure to register as listener is only logged; init still completes and marks
                // itself initialized.
                try {
                    environment.getCcsEnvironment().getDCSubscriber().addListener(environment.getPartitionId(), this);
                } catch (Exception e) {
                    log.error("Can't set DCListener to DCSubscriber ", e);
                }
                log.info("Register proxy for sending notification from primary host " + environment.getDomainId());
                initialized = true;
            }
        }
    }

    @Override
    public void shutdown() {
        synchronized (this) {
            if (initialized) {
                try {
                    environment.getCcsEnvironment().getDCSubscriber().removeListener(environment.getPartitionId(), this);
                } catch (Exception e) {
                    environment.getLogger().error("Can't remove DCListener from DCSubscriber ", e);
                }
                log.debug("Going to shutdown executor");
                // Waiters are released before the executor stops, so callers blocked in Action
                // constructors go on at once instead of sitting out their 4000 ms timeout.
                barrier.activateAll();
                executor.shutdown();
                try {
                    log.debug("Wait for task completion");
                    // Waits up to 60 seconds for queued requests; a timeout or interrupt is only
                    // logged, and the proxy is cleared either way.
                    if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                        log.warn("Some requests not completed but timeout expired");
                    }
                } catch (InterruptedException ie) {
                    log.warn("Interrupted when wait requests completion");
                }
                // After this, any task that still runs finds null and takes the
                // IllegalStateException branch in Action.execute.
                interHostCommunicationProxy = null;
                log.info("Unregister proxy for sending notification from primary host " + environment.getDomainId());
                initialized = false;
            }
        }
    }

    /**
     * Template for one remote request: a subclass supplies the remote call, a log prefix and the
     * value returned when the call cannot be made.
     */
    abstract class Action<T> {

        abstract public T defineAction(P2MNotifications interHostCommunicationProxy) throws Exception;

        abstract public String wrapMessage(String message);

        abstract public T createDefaultValue();

        /**
         * Runs in the caller's thread when the action is constructed. With a non-null id it blocks
         * up to 4000 ms on the barrier for that id; a false result or any exception is only logged
         * and the request goes ahead. A null id skips the wait.
         */
        Action(final Long id) {
            if (id != null) {
                try {
                    if (!barrier.await(id, 4000, TimeUnit.MILLISECONDS)) {
                        log.warn("Execute request without waiting barrier");
                    }
                } catch (Exception e) {
                    log.warn("Execute request without waiting barrier", e);
                }
            }
        }

        public T execute() {
            if (log.isDebugEnabled()) {
                log.debug(wrapMessage("entered"));
            }
            try {
                // The remote call runs on the executor, and whatever executor.execute returns is
                // handed straight back to the caller.
                return executor.execute(new Callable<T>() {
                    @Override
                    public T call() throws Exception {
                        final P2MNotifications interHostCommunicationProxy = P2MNotificationsProxy.this.interHostCommunicationProxy;
                        if (interHostCommunicationProxy != null) {
                            if (log.isDebugEnabled()) {
                                log.debug(wrapMessage("send to maintenance host"));
                            }
                            final T result = defineAction(interHostCommunicationProxy);
                            if (log.isDebugEnabled()) {
                                log.debug(wrapMessage("sent to maintenance host, result: " + result));
                            }
                            return result;
                        } else {
                            final String warnMsg = wrapMessage("Can't send to maintenance host, illegal state of SO");
                            log.warn(warnMsg);
                            throw new IllegalStateException(warnMsg);
                        }
                    }
                });
            } catch (final Exception e) {
                // Exceptions from the executor path are logged, not rethrown, so a failure reaches
                // the caller only as the subclass's createDefaultValue().
                log.error(wrapMessage("failed to process request: "), e);
            }
            return createDefaultValue();
        }
    }

    /**
     * Base for the disposition requests: it waits on the barrier for the record's campaign id and
     * yields an empty DispositionResult on failure.
     */
    abstract class SetDisposition extends Action<DispositionResult> {
        public SetDisposition(final Long id) {
            super(id);
        }

        @Override
        public DispositionResult createDefaultValue() {
            return new DispositionResult();
        }
    }

    @Override
    public void enterListeningState(final DialedRecords dialedRecords) {
        // A null argument returns before the try, so no campaign is released on the barrier in
        // that case.
        if(dialedRecords == null) {
            log.warn("enterListeningState: Ignore notification because dialed records is null");
            return;
        }
        try{
            // A null or empty record list sends nothing, but the finally below still releases the
            // campaign.
            if(dialedRecords.recordsInfo != null && dialedRecords.recordsInfo.size() > 0) {
                // Null id: this notice must not wait on the barrier that it releases itself.
                new Action<Integer>(null) {
                    @Override
                    public Integer createDefaultValue() {
                        return 0;
                    }

                    @Override
                    public Integer defineAction(final P2MNotifications interHostCommunicationProxy) throws Exception {
                        interHostCommunicationProxy.enterListeningState(dialedRecords);
                        return 0;
                    }

                    @Override
                    public String wrapMessage(final String message) {
                        return "enterListeningState: " + message;
                    }
                }.execute();
            }
        } finally {
            // In finally, so requests waiting on this campaign are released even when the send
            // fails or throws.
            barrier.activate(dialedRecords.campaignId);
        }
    }

    @Override
    public void onAllDialedRecordStatesTransferred(final DbReplicationPosition replicationPos) {
        new Action<Integer>(null) {
            @Override
            public Integer createDefaultValue() {
                return 0;
            }

            @Override
            public Integer defineAction(final P2MNotifications interHostCommunicationProxy) throws Exception {
                interHostCommunicationProxy.onAllDialedRecordStatesTransferred(replicationPos);
                return 0;
            }

            @Override
            public String wrapMessage(final String message) {
                return "onAllDialedRecordStatesTransferred: " + message;
            }
        }.execute();
        // Releases every campaign after the transfer notice, including campaigns that never got an
        // enterListeningState notice.
        barrier.activateAll();
    }

    @Override
    public void onAllActiveRecordsDisposed(final long campaignId, final DbReplicationPosition replicationPos) {
        // Waits on the barrier for campaignId before the notice is sent.
        new Action<Integer>(campaignId) {
            @Override
            public Integer createDefaultValue() {
                return 0;
            }

            @Override
            public Integer defineAction(final P2MNotifications interHostCommunicationProxy) throws Exception {
                interHostCommunicationProxy.onAllActiveRecordsDisposed(campaignId, replicationPos);
                return 0;
            }

            @Override
            public String wrapMessage(String message) {
                return "onAllActiveRecordsDisposed of [" + campaignId + "]: " + message;
            }
        }.execute();
        // Runs even when the send failed, because execute() reports failure only through its
        // default value.
        environment.getSwitchoverState().setAllRecordsFlushedOnPrimary();
    }

    @Override
    public DispositionResult setDisposition(final DispositionedRecord dispositionedRecord) {
        // This method and the next four differ only in the remote method called and the log
        // prefix; dispositionedRecord must be non-null, since its campaignId is read here before
        // anything else.
        return new SetDisposition(dispositionedRecord.campaignId) {
            @Override
            public DispositionResult defineAction(final P2MNotifications interHostCommunicationProxy) throws Exception {
                return interHostCommunicationProxy.setDisposition(dispositionedRecord);
            }

            @Override
            public String wrapMessage(String message) {
                return "setDisposition for " + dispositionedRecord + ": " + message;
            }
        }.execute();
    }

    @Override
    public DispositionResult dialedRecordUpdateRecordState(final DispositionedRecord dispositionedRecord) {
        return new SetDisposition(dispositionedRecord.campaignId) {
            @Override
            public DispositionResult defineAction(final P2MNotifications interHostCommunicationProxy) throws Exception {
                return interHostCommunicationProxy.dialedRecordUpdateRecordState(dispositionedRecord);
            }

            @Override
            public String wrapMessage(String message) {
                return "dialedRecordUpdateRecordState for " + dispositionedRecord + ": " + message;
            }
        }.execute();
    }

    @Override
    public DispositionResult dialedRecordFree(final DispositionedRecord dispositionedRecord) {
        return new SetDisposition(dispositionedRecord.campaignId) {
            @Override
            public DispositionResult defineAction(final P2MNotifications interHostCommunicationProxy) throws Exception {
                return interHostCommunicationProxy.dialedRecordFree(dispositionedRecord);
            }

            @Override
            public String wrapMessage(String message) {
                return "dialedRecordFree for " + dispositionedRecord + ": " + message;
            }
        }.execute();
    }

    @Override
    public DispositionResult dialedRecordSetDisposition(final DispositionedRecord dispositionedRecord) {
        return new SetDisposition(dispositionedRecord.campaignId) {
            @Override
            public DispositionResult defineAction(final P2MNotifications interHostCommunicationProxy) throws Exception {
                return interHostCommunicationProxy.dialedRecordSetDisposition(dispositionedRecord);
            }

            @Override
            public String wrapMessage(String message) {
                return "dialedRecordSetDisposition for " + dispositionedRecord + ": " + message;
            }
        }.execute();
    }

    @Override
    public DispositionResult dialedRecordSetDisposition(final DispositionedRecord dispositionedRecord, final long attachedCrmId, final String number) {
        return new SetDisposition(dispositionedRecord.campaignId) {
            @Override
            public DispositionResult defineAction(final P2MNotifications interHostCommunicationProxy) throws Exception {
                return interHostCommunicationProxy.dialedRecordSetDisposition(dispositionedRecord, attachedCrmId, number);
            }

            @Override
            public String wrapMessage(String message) {
                return "dialedRecordSetDisposition for " + dispositionedRecord + ", attachedCrmId=" + attachedCrmId +", number="+number+ ": " + message;
            }
        }.execute();
    }


    @Override
    public CRMRecordDialingRestriction getRecordRestrictionForPreview(final long campaignId, final long crmId, final int lastDialedNumberIdx, final long crmModificationTime) {
        // On failure the caller gets a restriction built from an empty list and null.
        return new Action<CRMRecordDialingRestriction>(campaignId) {

            @Override
            public CRMRecordDialingRestriction createDefaultValue() {
                return new CRMRecordDialingRestriction(new ArrayList<>(), null);
            }

            @Override
            public CRMRecordDialingRestriction defineAction(final P2MNotifications interHostCommunicationProxy) throws Exception {
                return interHostCommunicationProxy.getRecordRestrictionForPreview(campaignId, crmId, lastDialedNumberIdx, crmModificationTime);
            }

            @Override
            public String wrapMessage(String message) {
                return "getRecordRestrictionForPreview campaignId=" + campaignId + ", crmId=" + crmId + ": " + message;
            }
        }.execute();
    }

    @Override
    public void onCrmRecordsChanged(final CRMRecordsResource crmRecordResource) {
        // Unlike the Action-based methods, this calls the remote proxy directly on the caller's
        // thread with no barrier wait, so an exception from the remote call reaches the caller.
        final P2MNotifications interHostCommunicationProxy = P2MNotificationsProxy.this.interHostCommunicationProxy;
        if (interHostCommunicationProxy != null) {
            if (log.isDebugEnabled()) {
                log.debug("send onCrmRecordsChanged: crmRecordResource " + crmRecordResource);
            }
            interHostCommunicationProxy.onCrmRecordsChanged(crmRecordResource);
            if (log.isDebugEnabled()) {
                log.debug("onCrmRecordsChanged: crmRecordResource " + crmRecordResource + " sended");
            }
        } else  {
            if (log.isDebugEnabled()) {
                log.debug("Can't send onCrmRecordsChanged: crmRecordResource " + crmRecordResource);
            }
        }
    }

    @Override
    public void onDataModificationStarted(final Long partitionId, final List<? extends Resource> resources) {
        // Nothing to do.
    }

    /**
     * Only CRMRecordsResource entries are forwarded, one remote call each; the partition id is not
     * used.
     */
    @Override
    public void onDataModificationCompleted(final Long partititionId, final List<? extends Resource> resources) {
        try {
            if (interHostCommunicationProxy != null) {
                for (Resource resource : resources) {
                    if (resource instanceof CRMRecordsResource) {
                        if (log.isDebugEnabled()) {
                            log.debug("Notify maintenance host about crm record changed. resource=" + resource);
                        }
                        // Per-resource failures are logged at debug level only, so one failed send
                        // does not stop the rest of the list.
                        try {
                            onCrmRecordsChanged((CRMRecordsResource) resource);
                        } catch (Throwable th) {
                            if (log.isDebugEnabled()) {
                                log.debug("Can't send notification", th);
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // Catches anything else, such as a null resources list, so no exception leaves this
            // listener callback.
            log.warn("Can't process notification", th);
        }
    }
}
