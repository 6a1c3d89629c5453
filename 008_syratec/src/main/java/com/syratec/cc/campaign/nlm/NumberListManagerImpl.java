/*
 * Manages one campaign's number list: the constructor builds a shared record cache, a database
 * accessor, local and remote active-record sets and several controllers around one priority lock.
 * It then picks the initial switchover state from the switchover controller and starts in PASSIVE.
 * activate, deactivate, reset and the two switchover transitions each hold the lock while they
 * drive the controllers and cache in a set order. State changes go out through the event notifier.
 * An inner tracker combines "no available records" with "all queues empty" and sends an
 * OutOfNumbersEvent when that combined value changes on an update.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import com.syratec.cc.campaign.interfaces.ResourceRequestor;
import com.syratec.cc.campaign.nlm.cm.CacheManager;
import com.syratec.cc.campaign.nlm.db.DbAccessor;
import com.syratec.cc.campaign.nlm.events.OutOfNumbersEvent;
import com.syratec.cc.campaign.nlm.events.StateChanges;
import com.syratec.cc.campaign.nlm.interfaces.CachedDataProvider;
import com.syratec.cc.campaign.nlm.interfaces.CampaignStateController;
import com.syratec.cc.campaign.nlm.interfaces.DialedRecordInfo;
import com.syratec.cc.campaign.nlm.interfaces.DialingController;
import com.syratec.cc.campaign.nlm.interfaces.EventNotifier;
import com.syratec.cc.campaign.nlm.interfaces.NumberListManager;
import com.syratec.cc.campaign.nlm.interfaces.OnEnterProxyingStateResult;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticProvider;
import com.syratec.cc.campaign.nlm.interfaces.SwitchoverController;
import com.syratec.cc.campaign.nlm.queues.BufferStatus;
import com.syratec.concurrent.locks.ReentrantPriorityLock;
import com.syratec.util.LoggerDecorator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NumberListManagerImpl extends LoggerDecorator implements NumberListManager, ResourceRequestor {
    /**
     * Shared with the cache manager, database accessor and event notifier; state transitions below
     * run while holding it.
     */
    final ReentrantPriorityLock lock;
    /**
     * Only its long write lock is used here, handed to the cache manager.
     */
    final LongReadWritePriorityLock dbLock;
    final CampaignEnvironment campaignEnvironment;
    private final NlmServiceEnvironment nlmServiceEnvironment;
    final DbAccessor dbAccessor;
    final ActiveNlmRecordsSet activeSet;
    final RemoteActiveNlmRecordsSet remoteActiveSet;
    final RecordStateControllerImpl recordStateController;
    final CampaignStateControllerImpl campaignStateController;
    final SwitchoverController switchoverController;
    final RuntimeStatisticCalculator runtimeStatisticCalculator;
    final DialingControllerImpl dialingController;
    final EventNotifierImpl eventNotifier;
    /**
     * Cache of records keyed by record id. deactivate, reset and enterProxyingState flush it, and
     * it writes records in ascending CRM foreign key order.
     */
    final CacheManager<Long, NlmRecord> cm;
    /**
     * Volatile so isRunning, isSuspended and getState can read it without taking the lock.
     */
    private volatile State state;
    private StateCause stateCause;
    private String stateCauseDetails;
    private SwitchoverState switchoverState = SwitchoverState.REGULAR;
    private String switchoverStateCause;
    /**
     * Deadline in the same millisecond clock as campaignEnvironment.currentTimeMillis(); set only
     * by suspend.
     */
    private long suspendTill;
    private final CachedDataProviderImpl cachedDataProvider;
    private final OutOfNumbersAttrs outOfNumbersAttrs;

    public NumberListManagerImpl(
            final ReentrantPriorityLock lock,
            final LongReadWritePriorityLock dbLock,
            final CampaignEnvironment campaignEnvironment,
            final NlmServiceEnvironment nlmServiceEnvironment) throws Exception {
        this.campaignEnvironment = campaignEnvironment;
        this.nlmServiceEnvironment = nlmServiceEnvironment;
        setLogger(campaignEnvironment.getLogger());

        this.lock = lock;
        this.dbLock = dbLock;

        outOfNumbersAttrs = new OutOfNumbersAttrs();

        activeSet = new ActiveNlmRecordsSet();
        remoteActiveSet = new RemoteActiveNlmRecordsSet();
        // Built before the database accessor, because the accessor takes the cache's flush
        // candidates and a records factory wrapping this cache.
        cm = new CacheManager<>(
                new CachedObjectWriterImpl(this),
                new NlmRecordsWritingOrderComparator(),
                campaignEnvironment.getScheduledThreadPool(),
                lock,
                dbLock.longWriteLock(),
                campaignEnvironment.getLogger()
        );
        dbAccessor = new DbAccessor.Builder().campaignEnvironment(campaignEnvironment).
                lock(lock).
                activeRecordsSet(activeSet.getKeySet()).
                remoteActiveRecordsSet(remoteActiveSet.getKeySet()).
                logger(campaignEnvironment.getLogger()).
                recordsFactory(new RecordsFactoryImpl(cm)).
                nlmServiceEnvironment(this.nlmServiceEnvironment).
                cachedRecords(cm.getCandidatesForFlush()).
                build();
        recordStateController = new RecordStateControllerImpl(this.campaignEnvironment);
        campaignStateController = new CampaignStateControllerImpl(this);
        // Passing the queue-empty listener lets the dialing controller feed queue emptiness into
        // the out-of-numbers tracker.
        dialingController = new DialingControllerImpl(this, outOfNumbersAttrs.getAllQueuesEmptyStatusListener());
        switchoverController = new SwitchoverControllerImpl(this);
        runtimeStatisticCalculator = new RuntimeStatisticCalculator(this);
        // Must exist before the setState call below, since setState sends its StateChanges event
        // through this notifier.
        eventNotifier = new EventNotifierImpl(lock, campaignEnvironment.getScheduledThreadPool(), this);

        // A started maintenance controller wins and gives PROXYING; otherwise a non-primary host
        // gives LISTENING, and a primary gives REGULAR.
        if (switchoverController.getSwitchoverState().isMaintenanceCampaignControllerStarted()) {
            setSwitchoverState(SwitchoverState.PROXYING, StateCause.CREATE.toString());
        } else if (!switchoverController.getSwitchoverState().isPrimary()) {
            setSwitchoverState(SwitchoverState.LISTENING, StateCause.CREATE.toString());
        } else {
            setSwitchoverState(SwitchoverState.REGULAR, StateCause.CREATE.toString());
        }

        cachedDataProvider = new CachedDataProviderImpl(this);

        // state is still null here, so the comparison in setState fails and a CREATE StateChanges
        // event is always sent.
        setState(State.PASSIVE, StateCause.CREATE);
        info(this, " New instance created.");
    }

    /**
     * Sends the StateChanges event before assigning the fields; when the state is unchanged and
     * force is false, nothing is sent and the old cause and details stay.
     */
    private void setState(final State newState, final StateCause cause, final String causeDetails, boolean force) {
        if (force || newState != state) {
            eventNotifier.send(new StateChanges(cause));
            state = newState;
            stateCause = cause;
            stateCauseDetails = causeDetails;
        }
    }

    private void setState(final State newState, final StateCause cause, final String causeDetails) {
        setState(newState, cause, causeDetails, false);
    }

    private void setState(final State newState, final StateCause cause) {
        setState(newState, cause, cause.toString());
    }

    /**
     * Records the new switchover state together with its cause.
     */
    private void setSwitchoverState(final SwitchoverState newState, final String cause) {
        switchoverState = newState;
        switchoverStateCause = cause;
    }

    public SwitchoverState getSwitchoverState() {
        return switchoverState;
    }

    /**
     * Running means any state other than PASSIVE or INTERNAL_ERROR, for example ACTIVE or
     * SUSPENDED.
     */
    boolean isRunning() {
        State curState = state;
        return curState != State.PASSIVE &&
                curState != State.INTERNAL_ERROR;
    }

    public boolean isSuspended() {
        return state == State.SUSPENDED;
    }

    /**
     * Has no effect unless running. A future deadline suspends, and a deadline at or before now
     * reactivates, e.g. now=1000 with untill=5000 gives SUSPENDED, untill=1000 gives ACTIVE.
     */
    void suspend(final long untill) {
        if (isRunning()) {
            final long now = campaignEnvironment.currentTimeMillis();
            if (now < untill) {
                // Forcing when the deadline differs re-sends the event even though the state stays
                // SUSPENDED, so a moved deadline is announced.
                boolean force = suspendTill != untill;
                suspendTill = untill;
                setState(State.SUSPENDED, StateCause.NO_RECORDS, "No records untill " + Utils.getHumanDateTime(untill), force);
            } else {
                setState(State.ACTIVE, StateCause.UNCLASSIFIED, "Activated by event at " + Utils.getHumanDateTime(now));
            }
        }
    }

    void onInternalError(final StateCause cause, final String causeDetails) {
        setState(State.INTERNAL_ERROR, cause, causeDetails);
    }

    /**
     * Reacts to the available-record count moving from one value to another: reaching 0 may report
     * out of records, and leaving 0 reports records available again.
     */
    void onAvailableRuntimeStatChanged(final long from, final long to, boolean isStatReliable) {
        if (to == 0) {
            // Records still in the active set or buffers mean the campaign is not out of numbers,
            // whatever the statistic says.
            if (!dialingController.doesNlmHaveRecords()) {
                if (isStatReliable) {
                    debug("Send notification totalAvailable=0");
                    outOfNumbersAttrs.getNoAvailableRecordsListener().onChanged(Boolean.TRUE, ObservablePropertyListener.Reason.ON_UPDATE);
                } else {
                    debug("Skip notification totalAvailable=0 because stat is not reliable");

                    // An unreliable zero is not reported; a fresh out-of-numbers check is
                    // requested instead.
                    runtimeStatisticCalculator.checkOutOfNumbers();
                }
            } else {
                debug("Skip notification totalAvailable=0 because active set/buffers are not empty");
            }
        } else if ((from == 0) || ((from < 0) && (to > 0))) {

            // Fires for from=0, to=5 and for from=-1, to=3, but not for from=5, to=3, so only a
            // change out of an empty or unknown count clears the flag.
            outOfNumbersAttrs.getNoAvailableRecordsListener().onChanged(Boolean.FALSE, ObservablePropertyListener.Reason.ON_UPDATE);
        }
    }

    @Override
    public void activate() {
        // Activation is only accepted from PASSIVE; any other state logs a warning and returns.
        lock.lock();
        try {
            // check preconditions
            if (!state.equals(State.PASSIVE)) {
                warn(this, " Could not activate, just skip the request");
                return;
            }


            if (campaignStateController.needToCheckCampaignDbTables()) {
                // Runtime statistics are paused while the tables are checked and resumed in
                // finally even if the check throws.
                runtimeStatisticCalculator.suspend();
                try {
                    //check and create structures
                    campaignStateController.checkCampaignDbTables();
                } finally {
                    runtimeStatisticCalculator.resume();
                }
            }

            recordStateController.onUpdateDialSettings(campaignEnvironment.getCampaignDialSettings());

            //reset available records status
            outOfNumbersAttrs.resetAvailableRecords();

            // Dialing starts only after record-state settings are applied and the
            // available-records status is reset to undefined.
            dialingController.init(campaignEnvironment.getCampaignDialSettings());

            // set state
            setState(State.ACTIVE, StateCause.ACTIVATE);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void deactivate() {
        // Order: drop queues, stop statistics, mark PASSIVE, flush the cache, then drop training
        // tables unless switchover was started on the primary.
        lock.lock();
        try {
            // check preconditions
            if (!isRunning()) {
                warn(this, " Could not deactivate, because is not active, just skip the request");
                return;
            }

            dialingController.dropAllQueues();

            runtimeStatisticCalculator.deactivate();

            runtimeStatisticCalculator.suspend();
            try {
                setState(State.PASSIVE, StateCause.DEACTIVATE);//new state is set before the cache flush

                cm.flush();


                if (!getSwitchoverController().isSwitchoverStartedOnPrimary()) {
                    //drop training tables
                    campaignStateController.dropTrainingDbTAbles();
                }
            } finally {
                runtimeStatisticCalculator.resume();
            }

            //reset available records status
            outOfNumbersAttrs.resetAvailableRecords();
        }//try
        catch (final Throwable t) {
            // Any Throwable from the steps above ends in INTERNAL_ERROR and is not rethrown; the
            // finally block still releases the lock.
            setState(State.INTERNAL_ERROR, StateCause.ERROR_IN_DEACTIVATE);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void reset() {
        // Unlike deactivate there is no precondition; the active set is cleared and queues dropped
        // before the cache is flushed.
        lock.lock();
        try {
            activeSet.clear();

            dialingController.dropAllQueues();

            runtimeStatisticCalculator.suspend();
            try {
                try {
                    cm.flush();
                } finally {
                    // The cache is reset even when the flush throws; that exception still
                    // propagates, and then the state is not set to PASSIVE.
                    cm.reset();
                }
            } finally {
                runtimeStatisticCalculator.resume();
            }

            // set state
            setState(State.PASSIVE, StateCause.RESET);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public long suspendTill() {
        return suspendTill;
    }

    @Override
    public String toString() {
        return "NLM: {" + state + ", cause: \"" + stateCause + ", cause details: \"" + stateCauseDetails
                + ", minorState: \"" + switchoverState + ", minorCause: \"" + switchoverStateCause + "\"} ";
    }

    @Override
    public DialingController getDialingController() {
        // Returns null while PASSIVE or INTERNAL_ERROR; getRemoteDialingController below returns
        // the same controller without this check.
        if (isRunning()) {
            return dialingController;
        }

        return null;
    }

    @Override
    public DialingController getRemoteDialingController() {
        return dialingController;
    }

    @Override
    public CampaignStateController getCampaignStateController() {
        return campaignStateController;
    }

    @Override
    public RuntimeStatisticProvider getRuntimeStatisticProvider() {
        return runtimeStatisticCalculator;
    }

    @Override
    public SwitchoverController getSwitchoverController() {
        return switchoverController;
    }

    @Override
    public EventNotifier getEventNotifier() {
        return eventNotifier;
    }

    @Override
    public Set<Long> getActiveRecords() {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new HashSet<>(activeSet.getKeySet());
    }

    @Override
    public boolean onUpdateDialSettings() {
        lock.lock();

        try {
            CampaignDialSettings newDialSettings = campaignEnvironment.getCampaignDialSettings();
            // Record-state settings are always updated; the rest runs only when the dialing
            // controller reports a change.
            recordStateController.onUpdateDialSettings(newDialSettings);

            boolean dialSettingsChanged = dialingController.updateDialSettings(newDialSettings);
            if (dialSettingsChanged) {
                // A running manager reloads its queues; otherwise the database accessor and
                // runtime statistics are reloaded with the new settings.
                if (isRunning()) {
                    info("Updating dial settings and reload queues", this);
                    dialingController.reloadQueues();
                } else {
                    dbAccessor.reloadSettings(newDialSettings);
                    // reload all structures of runtime stat
                    runtimeStatisticCalculator.loadCampaignLists(false);
                }
            }

            return dialSettingsChanged;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getCacheSize() {
        return cm.size();
    }

    @Override
    public int getMaximumBuffersSize() {
        return dialingController.maxBuffersSize;
    }

    @Override
    public void setBuffersLifeTime(long lifeTimeMs) {
        try {
            lock.lock();

            // Applies the new lifetime to every buffer status the dialing controller holds, under
            // the lock.
            if (dialingController.buffersStatuses.size() > 0) {
                for (BufferStatus bs : dialingController.buffersStatuses) {
                    bs.setLifeTime(lifeTimeMs);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getBuffersCount() {
        return dialingController.buffersStatuses.size();
    }

    @Override
    public OnEnterProxyingStateResult enterProxyingState() {
        lock.lock();

        try {
            debug(this, " start entering state: " + SwitchoverState.PROXYING);

            // Collects dialed info for each active record found in the cache; ids missing from the
            // cache are logged and skipped, so they are neither reported nor watched.
            List<DialedRecordInfo> recordsInfo = new ArrayList<>(activeSet.size());
            Set<Long> activeCrmIds = new HashSet<>();
            for (Long recordId : activeSet.getKeySet()) {
                NlmRecord record = cm.get(recordId);
                if (record != null) {
                    recordsInfo.add(record.generateDialedRecordInfo());
                    activeCrmIds.add(recordId);
                } else {
                    error("NlmRecord is not found in cache. Skip it. crmId=", recordId);
                }
            }

            // notify the switchover controller once all active records are disposed
            if (!recordsInfo.isEmpty()) {
                // Registered only when some record was found; with an empty result this method
                // never triggers onAllActiveRecordsDisposed.
                cm.registerOnRemoveTask(activeCrmIds, new Runnable() {
                    @Override
                    public void run() {
                        switchoverController.onAllActiveRecordsDisposed(true);
                    }
                });
            }

            // Queues are destroyed and the cache flushed before PROXYING is recorded; the result
            // carries the collected info and whether dial lists changed.
            boolean isDialListsStateModified = dialingController.destroyQueues();

            cm.flush();
            setSwitchoverState(SwitchoverState.PROXYING, "Proxying requests to the maintenance host");
            debug(this, " successfully entered state: ", SwitchoverState.PROXYING);

            return OnEnterProxyingStateResult.create(recordsInfo, isDialListsStateModified);
        } finally {
            lock.unlock();
        }
    }

    public void enterListeningState(Collection<DialedRecordInfo> recordsInfo) {
        lock.lock();

        try {
            debug(this, " start entering minor state: " + SwitchoverState.LISTENING);

            // Each received record is added to the remote active set, whose key set the database
            // accessor received at construction; existing entries are not cleared first.
            for (DialedRecordInfo recordInfo : recordsInfo) {
                remoteActiveSet.add(recordInfo);
            }
            setSwitchoverState(SwitchoverState.LISTENING, "Accepting requests from primary host");
            debug(this, " successfully entered minor state: ", SwitchoverState.LISTENING);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public CachedDataProvider getCache() {
        return cachedDataProvider;
    }

    ReentrantPriorityLock getLock() {
        return lock;
    }

    CampaignEnvironment getCampaignEnvironment() {
        return campaignEnvironment;
    }

    /**
     * Orders records for cache writing by ascending CRM foreign key using explicit comparisons
     * rather than subtraction; equal keys compare as 0.
     */
    private static class NlmRecordsWritingOrderComparator implements Comparator<NlmRecord> , Serializable {

        @Override
        public int compare(final NlmRecord o1, final NlmRecord o2) {
            if (o1.getCrmFk() == o2.getCrmFk()) {
                return 0;
            }
            return o1.getCrmFk() < o2.getCrmFk() ? -1 : 1;
        }

    }

    /**
     * Tri-state out-of-numbers tracker: oonStatus is null while availability is undefined, TRUE
     * when there are no available records and all queues are empty, otherwise FALSE.
     */
    private class OutOfNumbersAttrs implements ObservablePropertyListener<Boolean> {
        /**
         * null sentinel for "undefined"; the == comparisons against it are null checks.
         */
        private final Boolean udefined = null;
        private Boolean noAvailableRecords = udefined;//available records i.e. CRMs in available records table
        private boolean areQueuesEmpty;
        /**
         * Declared after the two fields above, so its constructor sees noAvailableRecords still
         * null, gets null from getState and the ON_INIT call sends no event.
         */
        private final ObservableProperty<Boolean> oonStatus = new ObservableProperty<>(this::getState, this);

        /**
         * Stores the new availability and recomputes oonStatus, which notifies onChanged only if
         * the combined value changed.
         */
        private final ObservablePropertyListener<Boolean> noAvailableRecordsListener = (status, reason) -> {
            if (status == udefined) {
                debug("OON attrs: available records status undefined");
            } else {
                debug("OON attrs: there are " + (status ? "NO " : "") + "available records");
            }

            noAvailableRecords = status;
            oonStatus.refresh();
        };

        private final ObservablePropertyListener<Boolean> allQueuesEmptyStatusListener = (status, reason) -> {
            debug("OON attrs: all queues are " + (!status ? "NOT " : "") + "empty");
            areQueuesEmpty = status;

            Boolean prevStatus = oonStatus.get();
            oonStatus.refresh();
            // When queues refill after an out-of-numbers state (TRUE to FALSE), availability is
            // reset to undefined, so a fresh statistic must report zero again before another TRUE.
            if (Boolean.TRUE.equals(prevStatus) && Boolean.FALSE.equals(oonStatus.get())) {
                resetAvailableRecords();
            }
        };

        private Boolean getState() {
            if (noAvailableRecords == udefined) {
                return null;
            }

            // Example: noAvailableRecords=TRUE and areQueuesEmpty=false gives FALSE; both true
            // gives TRUE.
            if (noAvailableRecords && areQueuesEmpty) {
                return Boolean.TRUE;
            }

            return Boolean.FALSE;
        }

        void resetAvailableRecords() {
            info("OON attrs: reset available records status");
            // The ON_INIT reason here is ignored by the listener, which calls refresh; that turns
            // a defined status into null, and onChanged sends no event for null.
            noAvailableRecordsListener.onChanged(udefined, ObservablePropertyListener.Reason.ON_INIT);
        }

        @Override
        public void onChanged(Boolean status, Reason reason) {
            debug("OON status changed: status=", status, " reason=", reason);
            // Only defined values reached by an update are published, so initialisation and resets
            // to undefined stay silent.
            if (status != null && reason == Reason.ON_UPDATE) {
                info("OON status changed: status=", status);
                eventNotifier.send(new OutOfNumbersEvent(status));
            }
        }

        public ObservablePropertyListener<Boolean> getNoAvailableRecordsListener() {
            return noAvailableRecordsListener;
        }

        public ObservablePropertyListener<Boolean> getAllQueuesEmptyStatusListener() {
            return allQueuesEmptyStatusListener;
        }
    }
}
