/*
 * Runs one maintenance-mode group migration as a finite state machine: the public commands (start,
 * stop, removed, cancel, forceComplete) and the group state reports passed to handleGroupState are
 * posted as asynchronous events to an MclFsm. Each State enum constant passes its events to a
 * handler, which calls the source host's switchover MBean, records batch state through
 * BatchService and broadcasts JSON status. The usual path is INIT, VERSION_CHECK, PROGRESS,
 * WAIT_DOMAINS and back to INIT once every per-domain HaMigrationMonitor has completed or failed;
 * a cancel goes through WAIT_CANELATION. All handlers share this object's mutable fields, and
 * events a handler does not process fall through to handleDefault.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.cc.spi.DomainState;
import com.syratec.dccom.DCComProvider;
import com.syratec.ha.batchprocessing.api.MmGroupMigrationMsg;
import com.syratec.ha.batchprocessing.logger.IBatchLoggerService;
import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.ha.migration.DomainMigrationMsg.Attributes;
import com.syratec.ha.migration.DomainMigrationMsg.MigrationFailReason;
import com.syratec.ha.migration.DomainMigrationMsg.MigrationState;
import com.syratec.ha.migration.DomainMigrationMsg.MigrationType;
import com.syratec.ha.migration.HaLmUtils;
import com.syratec.ha.migration.MigrationBatchDomainFailedReason;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.ha.migration.MigrationBatchUnitState;
import com.syratec.inf.DomainsSyncMessage;
import com.syratec.inf.maintenance.MaintenanceStage;
import com.syratec.inf.maintenance.MaintenanceStatus;
import com.syratec.inf.maintenance.jmx.MaintenanceSwitchoverServiceMBean;
import com.syratec.jmx.MBeanUtils;
import com.syratec.mcl.fsm.MclContext;
import com.syratec.mcl.fsm.MclFsm;
import com.syratec.mcl.fsm.MclState;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.jboss.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Monitor and control maintenance mode group migrations
 *
 */
public class HaMMGroupMonitor implements MclContext {
    /**
     * Property keys read through batchSrv.readProperty with a default in milliseconds. The
     * announcement and progress values are added on top of the computed deadlines, while the
     * cancel, wait-domain timeout and wait-domain check values are used as the whole delay.
     */
    static final String WAIT_DOMAIN_STATE_CHECK_TIMEOUT_FACTOR =
            "com.syratec.sat.batchproperties.wait_domain_state.check.timeout_factor";
    static final String WAIT_DOMAIN_STATE_TIMEOUT_TIMEOUT_FACTOR =
            "com.syratec.sat.batchproperties.wait_domain_state.timeout.timeout_factor";
    static final String CANCEL_STATE_TIMEOUT_FACTOR = "com.syratec.sat.batchproperties.cancel_state.timeout_factor";
    static final String PROGRESS_STATE_TIMEOUT_FACTOR = "com.syratec.sat.batchproperties.progress_state.timeout_factor";
    static final String ANNOUNCEMENT_STATE_TIMEOUT_FACTOR = "com.syratec.sat.batchproperties.announcement_state.timeout_factor";

    /**
     * START, STOP, REMOVED, CANCEL and FORCE come from the public methods, ON_ENTER and ON_LEAVE
     * from State.onEnter/onLeave, and CHECK and TIMEOUT are scheduled by the handlers. The SW_*
     * events arrive through handleGroupState, which maps them by name, so those names must match
     * the event names of HaMMGroupState.
     */
    enum Event {
        START, REMOVED, STOP, CANCEL, FORCE, ON_ENTER, CHECK, TIMEOUT, ON_LEAVE,
        SW_STARTED, SW_READY, SW_CANCELED, SW_COMPLETED, DOMAIN_STAE
    }

    private static final Logger LOG = Logger.getLogger(HaMMGroupMonitor.class);
    /**
     * Returned by lock() for the MclContext contract; guards updates of monitors and failReason
     * from domain state consumers, and the copy taken in getMigrationState.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Static, so every instance built without a context timer shares this single Timer for its
     * scheduled events.
     */
    private static final Timer sharedTimer = new Timer();

    HaLmUtils utils;
    final MclFsm<HaMMGroupMonitor, Event, HaMMGroupMonitor.Params, StateHandler> fsm;
    final String sourceHost;
    final String destHost;
    private final int announcementSec;
    final int maxSwitchoverTimeMins;
    private final long migrId;
    final long destHostId;
    final long sourceHostId;
    /**
     * Start time in epoch milliseconds, used by markCompleted to compute the duration; START sets
     * it to now, or on recovery to committedAt plus the stored duration.
     */
    long scheduledTime;
    /**
     * Latest status JSON. It starts as the idle state of this group and is replaced by
     * sendSatState or createRecoveredState; getMigrationState returns a copy of it.
     */
    JSONObject lastState;
    /**
     * Set when any domain monitor reports FAILED; the WAIT_DOMAINS CHECK uses it to choose failure
     * over completion. sendSatState adds it with putOpt, so it is left out while null.
     */
    DomainMigrationMsg.MigrationFailReason failReason = null;
    boolean canceled = false;
    private final long batchId;
    private final BatchService batchSrv;
    /**
     * Private copy of the caller's set. Entries are removed as domains finish and the set is
     * cleared on completion, failure or cancel; an empty set is the completion signal in
     * WAIT_DOMAINS.
     */
    final Set<HaMigrationMonitor> monitors;
    /**
     * Fixed at construction from the original monitors, so later removals from monitors do not
     * change the domains named in the sync message.
     */
    final Set<Long> domainIds;
    private final IBatchLoggerService.IBatchLogger logger;
    private final DomainMigrationMsg.MigrationType type;

    /**
     * Epoch milliseconds reported as NEXT_STAE_TIME; it stays 0 until a recovery or a switchover
     * event sets a deadline.
     */
    private long nextEventTime = 0;
    private final MigrParams params;
    final Long maintenanceFarmId;
    private volatile boolean started = false;
    /**
     * sendSatState adds both batch states only when old and new differ, then copies new into old,
     * so each transition is broadcast once. A null newMBDState marks removal from the batch.
     */
    MigrationBatchUnitState oldMBDState = null;
    MigrationBatchUnitState newMBDState = MigrationBatchUnitState.COMMITTED;
    private final long groupId;
    private String boardName;
    /**
     * Creation time; the START handler reports the seconds between this and the successful
     * scheduling as the duration of the INPROGRESS state.
     */
    private final long committedAt;

    @Data
    public static class HaMigrationMonitorContext {
        private HaLmUtils utils;
        private ExecutorService executor;
        private Timer timer;
    }

    /**
     * constructor
     *
     * @param params   - migration params
     * @param context  - migration context (utils, executor, timer)
     * @param monitors - collections of monitors to be controlled
     */
    public HaMMGroupMonitor(final MigrParams params, final HaMigrationMonitorContext context,
                            final Set<HaMigrationMonitor> monitors) {
        LOG.debug("init " + params);
        this.groupId = params.getGroupId();
        this.boardName = params.getBoardName();
        this.maintenanceFarmId = params.getTargetFarmId();
        // The set is copied so that removals made while waiting for domains do not change the
        // caller's collection.
        this.monitors = new HashSet<>(monitors);
        this.params = params;
        this.migrId = params.getMigrId();
        this.batchId = params.getBatchId();
        sourceHostId = params.getSourceHost().getHostId();
        this.sourceHost = params.getSourceHost().getHostName();
        destHostId = params.getTargetHost().getHostId();
        this.destHost = params.getTargetHost().getHostName();
        this.utils = context.getUtils();
        batchSrv = utils.getHaContext().getServiceUtil().getBatchService();
        // A missing announcement period counts as 0 seconds, so every deadline below is built from
        // the switchover limit and the timeout factors alone.
        this.announcementSec = params.getAnnouncementSec() == null ? 0 : params.getAnnouncementSec().intValue();
        this.maxSwitchoverTimeMins = params.getMaxSwitchoverTimeMins();
        type = convert(params.getType());
        this.domainIds = monitors.stream().map(HaMigrationMonitor::getDomainId).collect(Collectors.toSet());
        this.lastState = HaLmUtils.getIdleMigrationState(groupId);
        Timer timer = context.getTimer();
        // The machine starts in INIT and does nothing until start() posts START.
        fsm = new MclFsm<>(State.INIT, this, context.getExecutor(), Event.class, timer == null ? sharedTimer : timer);
        // A positive stored state id is looked up; Optional.get throws NoSuchElementException when
        // the id matches no MigrationBatchUnitState.
        this.oldMBDState = params.getOldMigrStateId() > 0 ?
                MigrationBatchUnitState.getByState(params.getOldMigrStateId()).get() : null;
        // Needs batchId and groupId, which are assigned above, to tag every batch log line with
        // this group.
        logger = utils.getBatchLoggerService().groupMessage(batchId, groupId);
        this.committedAt = utils.currentTimeMillis();
        // A fresh group logs its addition; a recovered one rebuilds its status from the stored
        // timing instead of broadcasting.
        if (!params.isRecovered()) {
            if (oldMBDState != null) {
                logger.info("added to the batch. group was already in the batch in state:" + oldMBDState);
                // oldMBDState differs from the initial COMMITTED newMBDState here, so this IDLE
                // broadcast carries the old/new pair and tells hosts the group's batch state
                // changed.
                sendSatState(MigrationState.IDLE);
            } else {
                logger.info("added to the batch");
                // With old and new both COMMITTED, later broadcasts omit the batch states until
                // setMmMigrationBatchState changes newMBDState.
                oldMBDState = MigrationBatchUnitState.COMMITTED;
            }
        } else {
            // Deadline of commit plus announcement plus switchover limit, e.g. committedAt
            // 1,000,000 ms, 60 s and 10 min give 1,000,000 + 60,000 + 600,000 = 1,660,000 ms.
            nextEventTime = params.getCommittedAt() + announcementSec * 1000L + (maxSwitchoverTimeMins * 60L * 1000L);
            createRecoveredState(MigrationState.IN_PROGRESS);
        }

    }

    /**
     * Builds a machine configured like the one the constructor builds: INIT start state, the
     * context executor, and the context timer or sharedTimer when it is null.
     */
    MclFsm<HaMMGroupMonitor, Event, Params, StateHandler> initMclFsm(HaMigrationMonitorContext context, Timer timer) {
        return new MclFsm<>(State.INIT, this, context.getExecutor(), Event.class, timer == null ? sharedTimer : timer);
    }

    /**
     * Rebuilds lastState after recovery without broadcasting it; a positive forcedAt overrides the
     * given state with FORCED, which ties in with the FORCE handler saving forcedAt. Host ids go
     * under SOURCE_SERVER_ID/TARGET_SERVER_ID here rather than the keys sendSatState uses.
     */
    void createRecoveredState(MigrationState state) {
        lastState = HaLmUtils.wrapException(() ->
                new JSONObject()
                        .put(Attributes.BATCH_ID.name(), batchId)
                        .put(Attributes.UNIT_ID.name(), groupId)
                        .put(Attributes.NEXT_STAE_TIME.name(), nextEventTime)
                        .put(Attributes.STATE.name(),
                                params.getForcedAt() > 0 ? MigrationState.FORCED : state)

                        .put(Attributes.SOURCE_SERVER_ID.name(), sourceHostId)
                        .put(Attributes.TARGET_SERVER_ID.name(), destHostId)
                        .put(Attributes.TYPE.name(), type)
        );
    }

    /**
     * Becomes true right after START is queued, so it means start was requested, not that the
     * START event has been processed.
     */
    public boolean isStarted() {
        return started;
    }

    public MigrParams getMigrParams() {
        return params;
    }

    public long getMigrId() {
        return migrId;
    }

    /**
     * Maps the batch type to the message type: MGR gives MGR_MIGRATION, MM gives MM_MIGRATION, and
     * any other value, null included, gives LOCAL_MIGRATION.
     */
    private static MigrationType convert(MigrationBatchType type) {
        if (MigrationBatchType.MGR.equals(type)) return MigrationType.MGR_MIGRATION;
        else if (MigrationBatchType.MM.equals(type)) return MigrationType.MM_MIGRATION;
        else return MigrationType.LOCAL_MIGRATION;
    }


    /**
     * Base for the per-state handlers. State's constructor sets the state back-reference, so a
     * handler returns state to stay where it is and returns another constant to move.
     */
    static abstract class StateHandler {
        State state;

        public abstract State onEvent(HaMMGroupMonitor ctx, Event event, HaMMGroupMonitor.Params prm);
    }

    /**
     * The event is processed later on the executor; start() does not wait for the MBean call or
     * report its result.
     */
    public void start() {
        fsm.onAsyncEvent(Event.START, null);
        started = true;
    }

    public void stop() {
        fsm.onAsyncEvent(Event.STOP, null);
    }

    public void removed() {
        fsm.onAsyncEvent(Event.REMOVED, null);
    }

    /**
     * Returns true without waiting; whether the cancel takes effect depends on the current state
     * and is seen only in the logs and the broadcast status.
     */
    public boolean cancel() {
        fsm.onAsyncEvent(Event.CANCEL, null);
        return true;
    }

    public void forceComplete() {
        fsm.onAsyncEvent(Event.FORCE, null);
    }

    /**
     * state machine event paramaters
     */
    @Data
    @AllArgsConstructor
    static class Params {
        HaMMGroupState state;
    }

    /**
     * The event is chosen by matching the name in the reported group state; a name with no
     * matching Event makes valueOf throw, which wrapException rethrows, so nothing is posted.
     */
    public void handleGroupState(HaMMGroupState state) {
        Event event = HaLmUtils.wrapException(() -> Event.valueOf(state.event.name()));
        fsm.onAsyncEvent(event, new Params(state));
    }


    /**
     * Builds the group status JSON and broadcasts it as MmGroupMigrationMsg. It then broadcasts
     * one DomainMigrationMsg whose STATES array holds a copy per monitor, each with UNIT_ID
     * replaced by that monitor's domain id.
     */
    void sendSatState(MigrationState mState) {
        LOG.debug(this + " sendSatState " + mState);
        lastState = HaLmUtils.wrapException(() -> new JSONObject()
                .put(Attributes.UNIT_ID.name(), groupId)
                .put(Attributes.BATCH_ID.name(), batchId)
                .putOpt(Attributes.FAIL_REASON.name(), failReason)
                .put(Attributes.HOST_ID.name(), sourceHostId)
                .put(Attributes.NEXT_STAE_TIME.name(), nextEventTime)
                .put(Attributes.STATE.name(), mState)
                .put(Attributes.TARGET_HOST_ID.name(), destHostId)
                .put(Attributes.TYPE.name(), type)
                .putOpt(Attributes.BATCH_OLD_STATE.name(), newMBDState != oldMBDState ? oldMBDState : null)
                .putOpt(Attributes.BATCH_NEW_STATE.name(), newMBDState != oldMBDState ? newMBDState : null)
        );
        utils.getHaContext().getSatNotifier().notifySatHosts(new MmGroupMigrationMsg(lastState.toString()));
        // Each copy is built by reparsing lastState, so changing UNIT_ID for one domain does not
        // change lastState or another monitor's object; each copy is also stored on its monitor.
        JSONArray states = new JSONArray(monitors.stream().map(mon -> {
                    JSONObject state = HaLmUtils.wrapException(() -> new JSONObject(new JSONTokener(lastState.toString()))
                            .put(Attributes.UNIT_ID.name(), mon.getDomainId()));
                    mon.setLastState(state);
                    return state;
                }
        ).collect(Collectors.toList()));
        JSONObject obj = new JSONObject();
        HaLmUtils.wrapException(() -> obj.put(DomainMigrationMsg.Attributes.STATES.name(), states));
        utils.getHaContext().getSatNotifier().notifySatHosts(new DomainMigrationMsg(obj.toString()));
        // After this, later broadcasts omit the batch states until newMBDState changes again.
        oldMBDState = newMBDState;
    }

    /**
     * Treats a domain that is deploying or already deployed as moving; any other domain state
     * returns false.
     */
    boolean isMoving(HaDomainState dest) {
        return dest.domainState == DomainState.DEPLOYING || dest.domainState == DomainState.DEPLOYED;
    }

    /**
     * Proxy to the switchover MBean on the source host; the handlers catch RuntimeExceptions from
     * calls made through it.
     */
    MaintenanceSwitchoverServiceMBean getMMPrimService() {
        return MBeanUtils.getInterface(sourceHost,
                "five9.inf:service=MaintenanceSwitchover", MaintenanceSwitchoverServiceMBean.class);
    }

    /**
     * States we use in HaMMGroupMonitor
     */
    enum State implements MclState<HaMMGroupMonitor, Event, Params, StateHandler> {
        /**
         * Idle state: processes START and REMOVED, and is the state returned to after completion,
         * failure, cancel or STOP.
         */
        INIT(new InitStateHandler()),
        /**
         * Waits for the announcement period after scheduling, until the switchover reports that it
         * started, was canceled or timed out.
         */
        VERSION_CHECK(new AnnouncementStateHandler()),
        PROGRESS(new ProgressStateHandler()),
        WAIT_CANELATION(new WaitCancelStateHandler()),
        WAIT_DOMAINS(new WaitDomainsStateHandler());

        static class InitStateHandler extends StateHandler {

            public InitStateHandler() {
            }

            public InitStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(HaMMGroupMonitor ctx, Event event, Params prm) {
                switch (event) {
                    case START:
                        // The current maintenance status of the source host decides between
                        // failing, resuming a recovered migration, and scheduling a new
                        // switchover.
                        MaintenanceSwitchoverServiceMBean service = ctx.getMMPrimService();
                        MaintenanceStatus status = HaLmUtils.wrapException(() -> service.getMaintenanceStatus());
                        // A null status fails the group but keeps it in INIT, adding a note when
                        // this happens after recovery.
                        if (status == null) {
                            ctx.markFailed(MigrationBatchDomainFailedReason.FAILED_TO_START,
                                    "MM not initialized on " + ctx.sourceHost + (ctx.params.isRecovered() ? " after recovery" : ""));
                            return state;
                        }
                        // Recovery of a group whose batch state was stored: the stage reported by
                        // the source host decides which state to resume in, and both batch states
                        // are set to INPROGRESS so the next broadcast carries no transition.
                        if (ctx.params.isRecovered() && ctx.params.getOldMigrStateId() != 0) {
                            // getDuration is multiplied by 1000 before being added to the commit
                            // time, e.g. committedAt 1,000,000 ms and duration 30 give 1,030,000
                            // ms.
                            ctx.scheduledTime = ctx.params.getCommittedAt() + ctx.params.getDuration() * 1000;
                            ctx.oldMBDState = MigrationBatchUnitState.INPROGRESS;
                            ctx.newMBDState = MigrationBatchUnitState.INPROGRESS;
                            // Stage -1 fails the group, 1 resumes waiting for domains, 2 resumes
                            // the announcement wait with the deadline scheduledTime plus the
                            // announcement period, and any other stage resumes PROGRESS with the
                            // switchover limit added.
                            switch (status.getStage()) {
                                case -1:
                                    ctx.markFailed(MigrationBatchDomainFailedReason.UNKNOWN, "Migration failed during recovery");
                                    return INIT;
                                case 1:
                                    ctx.createRecoveredState(MigrationState.IN_PROGRESS);
                                    return WAIT_DOMAINS;
                                case 2:
                                    ctx.nextEventTime = ctx.scheduledTime + ctx.announcementSec * 1000L;
                                    ctx.createRecoveredState(MigrationState.SCHEDULED);
                                    return VERSION_CHECK;
                                default:
                                    ctx.nextEventTime = ctx.scheduledTime + ctx.announcementSec * 1000L +
                                            (ctx.maxSwitchoverTimeMins * 60L * 1000L);
                                    ctx.createRecoveredState(MigrationState.IN_PROGRESS);
                                    return PROGRESS;
                            }
                        }
                        // New start: the schedule time is now, and only stage 1 is accepted before
                        // the switchover is requested.
                        ctx.scheduledTime = ctx.utils.currentTimeMillis();
                        if (status.getStage() != 1) {
                            ctx.markFailed(MigrationBatchDomainFailedReason.FAILED_TO_START,
                                    "Cannot start in state " + MaintenanceStage.getName(status.getStage()));
                            return state;
                        }
                        // Scheduling errors fail the group and leave it in INIT, so no INPROGRESS
                        // state is recorded.
                        try {
                            service.scheduleSwitchover(ctx.announcementSec, ctx.maxSwitchoverTimeMins, ctx.boardName, ctx.maintenanceFarmId);
                        } catch (RuntimeException e) {
                            LOG.error(this + " unable to start", e);
                            ctx.markFailed(MigrationBatchDomainFailedReason.FAILED_TO_START,
                                    "Cannot start switchover error = " + e.getMessage());
                            return state;
                        }
                        // Duration is whole seconds since construction, truncated, e.g. 4,500 ms
                        // gives 4.
                        ctx.setMmMigrationBatchState(MigrationBatchUnitState.INPROGRESS, null, null,
                                Long.valueOf((ctx.utils.currentTimeMillis() - ctx.committedAt) / 1000).intValue());
                        ctx.sendSatState(MigrationState.INITIALIZATION);
                        return VERSION_CHECK;

                    // newMBDState becomes null, so the IDLE broadcast includes the old batch state
                    // and leaves out the new one.
                    case REMOVED:
                        ctx.logger.info("removed from batch");
                        ctx.newMBDState = null;
                        ctx.sendSatState(MigrationState.IDLE);
                        return state;
                    // Ignored here; a CHECK scheduled in WAIT_DOMAINS can still be pending when a
                    // timeout has already returned the machine to INIT.
                    case CHECK:
                        return state;
                    default:
                        return ctx.handleDefault(event, prm);
                }
            }
        }

        static class AnnouncementStateHandler extends StateHandler {

            public AnnouncementStateHandler() {
            }

            public AnnouncementStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(final HaMMGroupMonitor ctx, Event event, Params prm) {
                switch (event) {
                    case ON_ENTER:
                        // The announcement deadline is the announcement period plus the factor,
                        // e.g. 60 s and the 120,000 ms default give 180,000 ms.
                        Long timeoutFactor = ctx.batchSrv.readProperty(HaMMGroupMonitor.ANNOUNCEMENT_STATE_TIMEOUT_FACTOR, 120000L);
                        ctx.fsm.scheduleEvent(Event.TIMEOUT, null, ctx.announcementSec * 1000 + timeoutFactor);
                        return state;
                    case TIMEOUT:
                        ctx.markFailed(MigrationBatchDomainFailedReason.MIGRATION_TIEMED_OUT,
                                "Migration is too long, give up");
                        return INIT;
                    // Reports the end of the announcement as the next event time, e.g. now
                    // 1,000,000 ms with 60 s gives 1,060,000 ms.
                    case SW_READY:
                        ctx.nextEventTime = ctx.utils.currentTimeMillis() + ctx.announcementSec * 1000L;
                        // Once the switchover is ready, the announcement deadline gives way to the
                        // remaining announcement period plus the switchover limit.
                        ctx.fsm.cancelEvent(Event.TIMEOUT);
                        ctx.fsm.scheduleEvent(Event.TIMEOUT, null,
                                ctx.announcementSec * 1000L + ctx.maxSwitchoverTimeMins * 60L * 1000L);
                        ctx.sendSatState(MigrationState.SCHEDULED);
                        return state;

                    // Reads the errors of the reported group state, so this event needs non-null
                    // params; the group fails back to INIT.
                    case SW_CANCELED:
                        ctx.markFailed(MigrationBatchDomainFailedReason.FAILED_TO_START,
                                prm.getState().getErrors().toString());
                        return INIT;
                    // Moving to PROGRESS runs ON_LEAVE first, which this switch passes to
                    // handleDefault, cancelling the announcement TIMEOUT before PROGRESS schedules
                    // its own.
                    case SW_STARTED:
                        ctx.nextEventTime = ctx.utils.currentTimeMillis() + (ctx.maxSwitchoverTimeMins * 60L * 1000L);
                        ctx.sendSatState(MigrationState.IN_PROGRESS);
                        return PROGRESS;
                    // If the MBean cancel call fails, the state stays unchanged and only the error
                    // is logged; otherwise the group reports CANCELING and waits for the
                    // switchover's answer.
                    case CANCEL:
                        try {
                            ctx.getMMPrimService().cancelSwitchover();
                        } catch (RuntimeException e) {
                            LOG.error(ctx + " unable to cancel", e);
                            ctx.logger.error("unable to cancel" + e.getMessage());
                            return state;
                        }
                        ctx.sendSatState(MigrationState.CANCELING);
                        return WAIT_CANELATION;
                }
                return ctx.handleDefault(event, prm);
            }
        }

        static class ProgressStateHandler extends StateHandler {

            public ProgressStateHandler() {
            }

            public ProgressStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(final HaMMGroupMonitor ctx, Event event, Params prm) {
                switch (event) {
                    case ON_ENTER:
                        // The progress deadline covers the whole migration plus the factor, e.g.
                        // 60 s, 10 min and the 300,000 ms default give 60,000 + 600,000 + 300,000
                        // = 960,000 ms.
                        Long timeoutFactor = ctx.batchSrv.readProperty(HaMMGroupMonitor.PROGRESS_STATE_TIMEOUT_FACTOR, 300000L);
                        long timeout = ctx.announcementSec * 1000 + ctx.maxSwitchoverTimeMins * 60 * 1000 + timeoutFactor;
                        ctx.fsm.scheduleEvent(Event.TIMEOUT, null, timeout);
                        return state;
                    case TIMEOUT:
                        ctx.markFailed(MigrationBatchDomainFailedReason.MIGRATION_TIEMED_OUT,
                                "Migration is too long, give up");
                        return INIT;
                    // After a successful force, the forced time is saved through the batch
                    // service, which makes a recovered monitor report FORCED through
                    // createRecoveredState.
                    case FORCE:
                        try {
                            ctx.getMMPrimService().forceSwitchoverComplete();
                        } catch (RuntimeException ex) {
                            LOG.error(ctx + " cannot force", ex);
                            ctx.logger.error("error on complete switchover:" + ex.getMessage());
                            return state;
                        }
                        ctx.batchSrv.setMmForcedAt(ctx.getMigrId(), ctx.utils.currentTimeMillis());
                        ctx.sendSatState(MigrationState.FORCED);
                        ctx.logger.info("send force complete"); //then we waiting Hamonitor events
                        return WAIT_DOMAINS;
                    // Completion moves to waiting for domains without a broadcast; the status
                    // stays IN_PROGRESS from SW_STARTED.
                    case SW_COMPLETED:
                        return WAIT_DOMAINS;
                    default:
                        return ctx.handleDefault(event, prm);
                }
            }
        }

        static class WaitCancelStateHandler extends StateHandler {

            public WaitCancelStateHandler() {
            }

            public WaitCancelStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(final HaMMGroupMonitor ctx, Event event, Params prm) {
                switch (event) {
                    // Whole cancel deadline from the property, 20,000 ms by default.
                    case ON_ENTER:
                        ctx.fsm.scheduleEvent(Event.TIMEOUT, null,
                                ctx.batchSrv.readProperty(HaMMGroupMonitor.CANCEL_STATE_TIMEOUT_FACTOR,
                                        20000L));
                        return state;
                    // With no cancel answer in time, the switchover is treated as still running:
                    // IN_PROGRESS is reported and PROGRESS starts a fresh deadline.
                    case TIMEOUT:
                        ctx.logger.error("Timeout on cancel request");
                        ctx.sendSatState(MigrationState.IN_PROGRESS);
                        return PROGRESS;

                    // The switchover confirmed the cancel, so the group is removed from the batch
                    // and returns to INIT.
                    case SW_CANCELED:
                        ctx.logger.info("Switchover was canceled");
                        ctx.deleteFromBatch();
                        return INIT;
                    // The switchover finished before the cancel took effect, so the group carries
                    // on as a normal completion.
                    case SW_COMPLETED:
                        ctx.sendSatState(MigrationState.IN_PROGRESS);
                        return WAIT_DOMAINS;
                    default:
                        return ctx.handleDefault(event, prm);
                }
            }
        }

        static class WaitDomainsStateHandler extends StateHandler {

            public WaitDomainsStateHandler() {
            }

            public WaitDomainsStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(final HaMMGroupMonitor ctx, Event event, Params prm) {
                switch (event) {
                    // Polls every 5,000 ms until every monitor has reported a final state; the
                    // first poll uses the delay from the property, later ones are fixed.
                    case CHECK:
                        if (ctx.monitors.isEmpty()) {
                            if (ctx.failReason == null) {
                                ctx.markCompleted();
                                return INIT;
                            } else {
                                ctx.markFailed(MigrationBatchDomainFailedReason.UNKNOWN, "Some domains are failed");
                                return INIT;
                            }
                        } else {
                            ctx.fsm.scheduleEvent(Event.CHECK, null, 5000L);
                            return state;
                        }
                    // Sets the whole wait deadline, then registers a consumer on each domain
                    // monitor before starting it, so final states are seen from the start.
                    case ON_ENTER:
                        ctx.fsm.scheduleEvent(Event.TIMEOUT, null,
                                ctx.batchSrv.readProperty(HaMMGroupMonitor.WAIT_DOMAIN_STATE_TIMEOUT_TIMEOUT_FACTOR, 600000L));
                        ctx.monitors.forEach(mon -> {
                            mon.addStateConsumer(state -> {
                                // Takes the monitor lock, waiting up to 60 seconds, around changes
                                // to monitors and failReason; states other than COMPLETED and
                                // FAILED leave the monitor in the set.
                                Lock lck = ctx.lock();
                                try {
                                    if (state == MigrationBatchUnitState.COMPLETED) {
                                        ctx.monitors.remove(mon);
                                    } else if (state == MigrationBatchUnitState.FAILED) {
                                        ctx.monitors.remove(mon);
                                        ctx.failReason = MigrationFailReason.UNKNOWN;
                                    }
                                } finally {
                                    lck.unlock();
                                }
                            });
                            mon.start();
                        });
                        ctx.fsm.scheduleEvent(Event.CHECK, null,
                                ctx.batchSrv.readProperty(HaMMGroupMonitor.WAIT_DOMAIN_STATE_CHECK_TIMEOUT_FACTOR, 5000L));
                        return state;
                    // Domains did not all finish within the deadline; markFailed stops and clears
                    // any monitors still left.
                    case TIMEOUT:
                        ctx.markFailed(MigrationBatchDomainFailedReason.MIGRATION_TIEMED_OUT,
                                "Migration is too long, give up");
                        return INIT;
                    default:
                        return ctx.handleDefault(event, prm);
                }
            }
        }

        private final StateHandler handler;

        /**
         * Links the handler back to its constant so that returning handler.state means staying in
         * this state.
         */
        State(StateHandler hdlr) {
            handler = hdlr;
            handler.state = this;
        }

        /**
         * Exceptions thrown by a handler are logged and the machine stays in its current state;
         * ON_ENTER and ON_LEAVE are left out of the debug and info logs.
         */
        @Override
        public MclState<HaMMGroupMonitor, Event, HaMMGroupMonitor.Params, StateHandler> onEvent(HaMMGroupMonitor ctx,
                                                                                           Event ev, Params data) {
            if (ev != Event.ON_ENTER && ev != Event.ON_LEAVE) {
                LOG.debug(ctx + " onEvent " + ev + " " + data);
            }
            HaMMGroupMonitor.State state = this;
            try {
                state = handler.onEvent(ctx, ev, data);
            } catch (Exception e) {
                LOG.error(ctx + "Exception ", e);
            }
            if (ev != Event.ON_ENTER && ev != Event.ON_LEAVE) {
                LOG.info(ctx + " " + ev + "->" + state);
            }
            return state;
        }

        /**
         * Entry and exit go through the handler as ON_ENTER and ON_LEAVE events, so each handler
         * schedules its deadlines in ON_ENTER and handleDefault cancels them on leave.
         */
        @Override
        public void onEnter(HaMMGroupMonitor ctx) {
            onEvent(ctx, Event.ON_ENTER, null);
        }

        @Override
        public void onLeave(HaMMGroupMonitor ctx) {
            onEvent(ctx, Event.ON_LEAVE, null);
        }
        @Override
        public StateHandler getHandler() {
            return handler;
        }
    }

    /**
     * Waits up to 60 seconds; a timeout or an interrupt throws RuntimeException("could not lock").
     * The caller owns the returned lock and must unlock it, as the callers here do in finally.
     */
    @Override
    public Lock lock() {
        try {
            if (!lock.tryLock(60, TimeUnit.SECONDS)) {
                throw new RuntimeException("could not lock");
            }
        } catch (Exception e) {
            LOG.error(this + " could not lock" + lock, e);
            throw new RuntimeException("could not lock");
        }
        return lock;
    }

    /**
     * The batch state is recorded while monitors is still populated, so the domain migrations are
     * marked FAILED too; only then are the monitors stopped and cleared. Duration is recorded as
     * 0.
     */
    protected void markFailed(MigrationBatchDomainFailedReason reason, String msg) {
        setMmMigrationBatchState(MigrationBatchUnitState.FAILED, reason, msg, 0);
        logger.error("Migration failed: " + reason + " " + msg);
        sendSatState(MigrationState.IDLE);
        monitors.forEach(HaMigrationMonitor::stop);
        monitors.clear();
    }

    /**
     * Duration in whole seconds since scheduledTime, e.g. 1,000,000 to 1,125,500 ms gives 125.
     * When reached from WAIT_DOMAINS the monitor set is already empty, so the domain update
     * receives empty lists.
     */
    protected void markCompleted() {
        setMmMigrationBatchState(MigrationBatchUnitState.COMPLETED, null, null,
                Long.valueOf((utils.currentTimeMillis() - scheduledTime)/1000).intValue());
        sendSatState(MigrationState.IDLE);
        monitors.forEach(HaMigrationMonitor::stop);
        monitors.clear();
        //send remote domain maps to all hosts does not matter what they running MM or not
        DomainsSyncMessage msg = getDomainSyncMessage();
        LOG.info("send sync message " + msg);
        HaLmUtils.wrapException(() -> {
            batchSrv.getDccomProvider().sendMessage(DCComProvider.DATACENTER_ALL, DCComProvider.HOST_ALL, msg);
        });

    }

    /**
     * Built from domainIds rather than monitors, so it names every domain of the group even after
     * monitors was emptied.
     */
    DomainsSyncMessage getDomainSyncMessage() {
        return new DomainsSyncMessage("MM", domainIds);
    }
    /**
     * The canceled group is removed from the batch before the IDLE broadcast; newMBDState null
     * leaves only the old batch state in it.
     */
    protected void deleteFromBatch() {
        batchSrv.removeCanceledMmGroupFromMgrBatch(migrId);
        newMBDState = null;
        sendSatState(MigrationState.IDLE);
        monitors.clear();
    }

    /*
     * handle events the state handlers do not process
     */
    protected State handleDefault(Event event, Params prm) {
        // Takes the current state from the machine, so returning it leaves the state unchanged.
        State state = fsm.getState().getHandler().state;
        switch (event) {
            case CANCEL:
            case FORCE:
                logger.info("Cannot process " + event + " in state " + state + "" + (prm == null ? "" : prm.toString()));
                return state;
            // Cancels the leaving state's TIMEOUT so a deadline set in one state cannot fire in
            // the next.
            case ON_LEAVE:
                fsm.cancelEvent(Event.TIMEOUT);
                return state;
            // Drops every pending TIMEOUT and CHECK and returns to INIT without changing the batch
            // state or broadcasting.
            case STOP:
                fsm.cancelAllEvents();
                return State.INIT;
            default:
                return state;
        }
    }


    public String toString() {
        return "HaMMGroupMonitor/" + groupId + "/ " + fsm.getState() + " ";
    }

    public long getBatchId() {
        return batchId;
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * Returns a copy of the last status without the batch state pair, which only matters for
     * transition broadcasts; the lock keeps the copy from being taken during a change.
     */
    public String getMigrationState() {
        Lock lck = lock();
        try {
            JSONObject obj = HaLmUtils.wrapException(() -> new JSONObject(new JSONTokener(lastState.toString())));
            HaLmUtils.wrapException(() -> {
                obj.remove(Attributes.BATCH_NEW_STATE.name());
                obj.remove(Attributes.BATCH_OLD_STATE.name());
            });
            return obj.toString();
        } finally {
            lck.unlock();
        }
    }

    /**
     * save batch state of the group and of the domain migrations of all monitors
     * @param mbdState - new batch state
     * @param failReason - failure reason
     * @param failMsg - failure message
     * @param duration - migration duration in seconds
     */
    void setMmMigrationBatchState(MigrationBatchUnitState mbdState, MigrationBatchDomainFailedReason failReason,
                                  String failMsg, int duration) {
        // newMBDState is set before anything else so the next sendSatState reports this
        // transition; the group row and the rows of all current monitors get the same state,
        // reason, message and duration.
        this.newMBDState = mbdState;
        batchSrv.setGroupMigrationBatchStateLocal(batchId, migrId, mbdState, failReason, failMsg, duration);
        List<Long> migrations = monitors.stream().map(HaMigrationMonitor::getMigrId).collect(Collectors.toList());
        List<Long> domains = monitors.stream().map(HaMigrationMonitor::getDomainId).collect(Collectors.toList());
        batchSrv.setDomainMigrationsBatchStateForMM(migrations, domains, mbdState, failReason, failMsg, duration);

    }

}
