/*
 * Tracks the migration of one domain inside a batch with a finite state machine fed by status
 * polls, core-server replies, timers and operator commands. Public entry points post events to an
 * MclFsm, and each State constant hands them to a StateHandler that reads and updates the
 * monitor's fields and returns the next state. Entering a state schedules its TIMEOUT and leaving
 * it cancels that timer. Outcomes go through markFailed, markCompleted or deleteFromBatch, which
 * record the batch state, publish an IDLE status to the SAT hosts and drop the poll subscription.
 * Nothing happens until start() posts START, and CHECK events only arrive after subscribeForState
 * registers the domain with the poller.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.cc.spi.DomainState;
import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComProvider;
import com.syratec.ha.MgrReplyMsg;
import com.syratec.ha.OperationType;
import com.syratec.ha.batchprocessing.logger.IBatchLoggerService;
import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.ha.migration.DomainMigrationRejectCause;
import com.syratec.ha.migration.HaLmManager;
import com.syratec.ha.migration.HaLmProcessor;
import com.syratec.ha.migration.HaLmRequest;
import com.syratec.ha.migration.HaLmUtils;
import com.syratec.ha.migration.MigrDbDependentEventMsg;
import com.syratec.ha.migration.MigrationBatchDomainFailedReason;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.ha.migration.MigrationBatchUnitState;
import com.syratec.mcl.fsm.MclContext;
import com.syratec.mcl.fsm.MclFsm;
import com.syratec.mcl.fsm.MclState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import org.jboss.logging.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as the MclContext of its own state machine: lock() supplies the lock around shared
 * fields, and the State handlers receive this object as ctx for every event.
 */
public class HaMigrationMonitor implements MclContext {
    /**
     * Property key. Its value, 300000 ms by default, is added to half the failover timeout when
     * MGR_FAILOVER arms its timer.
     */
    private static final String MGR_FAILOVER_STATE_TIMEOUT_FACTOR = "com.syratec.sat.batchproperties.mgr.failover_state.timeout_factor";
    /**
     * Property key. Its value, 300000 ms by default, is added to the announcement and maximum
     * switchover time to size the MGR_PROGRESS budget.
     */
    static final String MGR_PROGRESS_STATE_TIMEOUT_FACTOR = "com.syratec.sat.batchproperties.mgr.progress_state.timeout_factor";

    /**
     * Property key for the whole MGR_WAIT_RESPONSE timeout, 60000 ms by default, counted from
     * entry into the state.
     */
    private static final String MGR_WAIT_RESPONSE_STATE_TIMEOUT_FACTOR = "com.syratec.sat.batchproperties.mgr.wait_response_state.timeout_factor";

    /**
     * Property key for the MM_WAIT_COMPLETION timeout, 600000 ms by default.
     */
    static final String MM_COMPLETION_STATE_TIMEOUT_FACTOR = "com.syratec.sat.batchproperties.mm.completion_state.timeout_factor";

    /**
     * Property key. Its value, 300000 ms by default, is the slack added to the LM_PROGRESS budget.
     */
    static final String LM_PROGRESS_STATE_TIMEOUT_FACTOR = "com.syratec.sat.batchproperties.lm.progress_state.timeout_factor";

    /**
     * Property defaults in milliseconds: forced 360000, canceled 10000, failed-canceled 20000 and
     * reanimation 40000.
     */
    private static final String CHECK_FORCED_STATE_TIMEOUT_FACTOR = "com.syratec.sat.batchproperties.check_forced_state.timeout_factor";
    private static final String CHECK_CANCELED_STATE_TIMEOUT_FACTOR = "com.syratec.sat.batchproperties.check_canceled_state.timeout_factor";
    private static final String CHECK_FAILED_CANCELED_STATE_TIMEOUT_FACTOR = "com.syratec.sat.batchproperties.check_failed_canceled_state.timeout_factor";
    private static final String WAIT_REANIMATION_STATE_TIMEOUT_FACTOR = "com.syratec.sat.batchproperties.wait_reanimation_state.timeout_factor";

    /**
     * Starts in INIT and runs handlers on the context executor. Scheduled events such as TIMEOUT
     * go through the context timer, or through sharedTimer when none is given.
     */
    final MclFsm<HaMigrationMonitor, Event, Params, StateHandler> fsm;


    /**
     * ON_ENTER and ON_LEAVE are produced by State.onEnter and onLeave. The other events are posted
     * by this class's entry points, by poll callbacks or by LmDbUpdater.
     */
    enum Event {
        START, REMOVED, CANCEL, FORCE, ON_ENTER, CHECK, TIMEOUT, ON_LEAVE, STOP, HOST_UNREACHABLE, MGR_REPLY, HA_LM_SW_STARTED, HA_LM_SW_MOVED_IN, SEND_DB_UPDATED_MSG
    }

    private static final Logger LOG = Logger.getLogger(HaMigrationMonitor.class);
    /**
     * Taken only through lock(), which bounds the wait to 60 seconds.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Static, so every monitor built without its own timer shares this one Timer thread.
     */
    private static final Timer sharedTimer = new Timer();

    /**
     * Stored in mgrReplies for a reply that carries no error message. MGR_WAIT_RESPONSE counts
     * these entries to decide success.
     */
    private static final String SUCCESS = "success";

    HaLmUtils utils;

    /**
     * Host names are the keys used for poller subscriptions and for mgrReplies.
     */
    final String sourceHost, destHost;

    /**
     * Zero when params gives no announcement. It is multiplied by 1000 in every deadline and
     * timeout.
     */
    private final int announcementSec;

    final int maxSwitchoverTimeMins;

    private final long migrId;

    final long domainId, destHostId, sourceHostId;

    /**
     * Epoch milliseconds when the migration counts as started. Timeout budgets subtract the time
     * elapsed since it, and markCompleted reports the duration from it.
     */
    long scheduledTime;

    /**
     * The JSON last published to the SAT hosts. sendSatState compares each new message with it as
     * text, so an unchanged status is not sent twice.
     */
    volatile JSONObject lastState = null;

    /**
     * Set by LM_PROGRESS when the destination reports FAILED. The failure is only recorded once
     * the LM state returns to IDLE.
     */
    DomainMigrationMsg.MigrationFailReason failReason = null;

    /**
     * Set when an LM cancel is accepted or reported. The next IDLE poll then removes the domain
     * from the batch instead of completing it.
     */
    boolean canceled = false;
    private final long batchId;
    private final BatchService batchSrv;

    private final IBatchLoggerService.IBatchLogger logger;

    final DomainStatusPoller poller;

    private final boolean failover;
    private final DomainMigrationMsg.MigrationType type;

    private final OperationType failoverOperationType;
    private final long failoverTimeout;

    /**
     * The latest polled states. They are written under the lock by handleDomainState and read by
     * cancel() and getNasesToWait.
     */
    HaDomainState sourceState, destState;

    /**
     * Epoch milliseconds sent as NEXT_STAE_TIME in every status message. It is recomputed at start
     * and, for LM, taken from the destination poll.
     */
    private long nextEventTime = 0;

    private final MigrParams params;
    /**
     * Set right after START is posted, so it can turn true before the START handler has run.
     */
    private volatile boolean started = false;

    /**
     * sendSatState includes the pair of batch states only when the two differ, and then copies
     * newMBDState into oldMBDState. Each transition is therefore reported once. A null newMBDState
     * means the domain left the batch.
     */
    MigrationBatchUnitState oldMBDState = null;
    MigrationBatchUnitState newMBDState = MigrationBatchUnitState.COMMITTED;

    /**
     * Time of construction. The INPROGRESS record reports seconds since this moment.
     */
    private final long committedAt;

    /**
     * No-op until addStateConsumer replaces it. It is invoked on notificationExecutor with every
     * batch state recorded.
     */
    Consumer<MigrationBatchUnitState> stateCons = s -> {
    };

    /**
     * Number of consecutive polls that lacked a source or destination state.
     */
    int hostUnreachableCount = 0;
    public final ExecutorService executor;

    private final ExecutorService notificationExecutor;

    /**
     * At most one entry per host name, holding SUCCESS or the error text. A repeated reply from
     * the same host overwrites its entry.
     */
    final Map<String, String> mgrReplies = new HashMap<>();

    /**
     * Status published by MGR_PROGRESS on each CHECK. It is SCHEDULED or IN_PROGRESS at START and
     * switches to IN_PROGRESS once the source stage passes 2.
     */
    DomainMigrationMsg.MigrationState migrState = DomainMigrationMsg.MigrationState.SCHEDULED;

    /**
     * Local migration request returned by startLocalDomainMigration for this domain. LmDbUpdater
     * uses it for the DB update and for the target host name.
     */
    private HaLmRequest request = null;

    private final LmDbUpdater lmDbUpdater = new LmDbUpdater();

    /**
     * Volatile so that a factory swapped by setRequestMsgFactory is seen by executor threads. The
     * default builds a plain MigrDbDependentEventMsg.
     */
    private volatile HaLmDbDependentEventFactory eventMsgFactory = (domId, migId, eventName, eventData) -> new MigrDbDependentEventMsg(domId, migId, eventName, eventData);

    @FunctionalInterface
    public interface HaLmDbDependentEventFactory {
        MigrDbDependentEventMsg create(long domainId, long migrationId, String eventName, String eventData);
    }



    /**
     * Bundles the collaborators handed to the constructor. A null timer makes the FSM use
     * sharedTimer. The constructor takes its poller from its own argument, not from this bundle.
     */
    @Data
    public static class HaMigrationMonitorContext {
        private ExecutorService executor;
        private ExecutorService notificationExecutor;
        private Timer timer;
        private DomainStatusPoller poller;
        private HaLmUtils utils;

        public ExecutorService getExecutor() {
            return this.executor;
        }

        public ExecutorService getNotificationExecutor() {
            return this.notificationExecutor;
        }

        public Timer getTimer() {
            return this.timer;
        }

        public DomainStatusPoller getPoller() {
            return this.poller;
        }

        public HaLmUtils getUtils() {
            return this.utils;
        }

        public void setExecutor(ExecutorService executor) {
            this.executor = executor;
        }

        public void setNotificationExecutor(ExecutorService notificationExecutor) {
            this.notificationExecutor = notificationExecutor;
        }

        public void setTimer(Timer timer) {
            this.timer = timer;
        }

        public void setPoller(DomainStatusPoller poller) {
            this.poller = poller;
        }

        public void setUtils(HaLmUtils utils) {
            this.utils = utils;
        }

        /**
         * Two bundles are equal when all five fields are equal by equals, with null matching only
         * null.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof HaMigrationMonitorContext)) return false;
            final HaMigrationMonitorContext other = (HaMigrationMonitorContext) o;
            if (!other.canEqual(this)) return false;
            final Object this$executor = this.getExecutor();
            final Object other$executor = other.getExecutor();
            if (this$executor == null ? other$executor != null : !this$executor.equals(other$executor)) return false;
            final Object this$notificationExecutor = this.getNotificationExecutor();
            final Object other$notificationExecutor = other.getNotificationExecutor();
            if (this$notificationExecutor == null ? other$notificationExecutor != null : !this$notificationExecutor.equals(other$notificationExecutor))
                return false;
            final Object this$timer = this.getTimer();
            final Object other$timer = other.getTimer();
            if (this$timer == null ? other$timer != null : !this$timer.equals(other$timer)) return false;
            final Object this$poller = this.getPoller();
            final Object other$poller = other.getPoller();
            if (this$poller == null ? other$poller != null : !this$poller.equals(other$poller)) return false;
            final Object this$utils = this.getUtils();
            final Object other$utils = other.getUtils();
            if (this$utils == null ? other$utils != null : !this$utils.equals(other$utils)) return false;
            return true;
        }

        /**
         * Lets a subclass refuse equality, so equals stays symmetric when subclasses are compared.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof HaMigrationMonitorContext;
        }

        /**
         * Folds each field with the multiplier 59, counting a null field as 43. With all fields
         * null the result is 1*59+43, repeated five times.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $executor = this.getExecutor();
            result = result * PRIME + ($executor == null ? 43 : $executor.hashCode());
            final Object $notificationExecutor = this.getNotificationExecutor();
            result = result * PRIME + ($notificationExecutor == null ? 43 : $notificationExecutor.hashCode());
            final Object $timer = this.getTimer();
            result = result * PRIME + ($timer == null ? 43 : $timer.hashCode());
            final Object $poller = this.getPoller();
            result = result * PRIME + ($poller == null ? 43 : $poller.hashCode());
            final Object $utils = this.getUtils();
            result = result * PRIME + ($utils == null ? 43 : $utils.hashCode());
            return result;
        }

        public String toString() {
            return "HaMigrationMonitor.HaMigrationMonitorContext(executor=" + this.getExecutor() + ", notificationExecutor=" + this.getNotificationExecutor() + ", timer=" + this.getTimer() + ", poller=" + this.getPoller() + ", utils=" + this.getUtils() + ")";
        }
    }

    /**
     * Copies identity and timing from params and builds the FSM in INIT. For a fresh unit it logs
     * the entry into the batch; for a recovered one it rebuilds the expected status and deadline
     * without publishing anything.
     */
    public HaMigrationMonitor(MigrParams params, HaMigrationMonitorContext context, DomainStatusPoller poller) {
        LOG.debug("init " + params);
        this.params = params;
        this.migrId = params.getMigrId();
        this.batchId = params.getBatchId();
        this.domainId = params.getDomainId();
        this.sourceHostId = params.getSourceHost().getHostId();
        this.sourceHost = params.getSourceHost().getHostName();
        this.destHostId = params.getTargetHost().getHostId();
        this.destHost = params.getTargetHost().getHostName();
        this.utils = context.getUtils();
        this.batchSrv = utils.getHaContext().getServiceUtil().getBatchService();
        // A null announcement becomes 0, so later arithmetic never unboxes null.
        this.announcementSec = params.getAnnouncementSec() == null ? 0 : params.getAnnouncementSec().intValue();
        this.maxSwitchoverTimeMins = params.getMaxSwitchoverTimeMins();
        this.type = convert(params.getType());
        this.failover = params.isFailover();
        this.failoverOperationType = params.getFailoverOperationType();
        this.failoverTimeout = params.getFailoverTimeout();
        lastState = HaLmUtils.getIdleMigrationState(domainId);
        // A positive id is mapped through getByState. An id with no matching state makes
        // Optional.get throw and aborts construction.
        oldMBDState = params.getOldMigrStateId() > 0 ? MigrationBatchUnitState.getByState(params.getOldMigrStateId()).get() : null;
        Timer timer = context.getTimer();
        // The FSM is created before the logger, poller and executors are assigned, so it must not
        // deliver events during construction.
        fsm = new MclFsm<HaMigrationMonitor, Event, Params, StateHandler>(State.INIT, this, context.getExecutor(), Event.class, timer == null ? sharedTimer : timer);
        this.logger = this.utils.getBatchLoggerService().domainMessage(batchId, domainId);
        this.poller = poller;
        this.executor = context.getExecutor();
        this.notificationExecutor = context.getNotificationExecutor();
        // Reference point for the INPROGRESS duration that the START handler reports.
        this.committedAt = utils.currentTimeMillis();
        if (!params.isRecovered()) {
            if (oldMBDState != null) {
                logger.info("Added to the batch. Domain was already in the batch in state:" + oldMBDState);
                // newMBDState is still COMMITTED, so this IDLE message carries the transition from
                // the earlier batch state to COMMITTED.
                sendSatState(DomainMigrationMsg.MigrationState.IDLE);
            } else {
                logger.info("added to the batch");
                // Making old equal to new keeps the first status message free of a batch
                // transition.
                oldMBDState = MigrationBatchUnitState.COMMITTED;
            }
        } else {
            // Deadline equals commit time plus announcement plus maximum switchover. For example,
            // committedAt 1,000,000 with 30 s and 5 min gives 1,000,000 + 30,000 + 300,000 =
            // 1,330,000.
            nextEventTime = params.getCommittedAt() + (long) announcementSec * 1000 + (long) maxSwitchoverTimeMins * 60L * 1000L;
            createRecoveredState();
        }
    }

    /**
     * Package-level hook that replaces how SW_DB_UPDATED messages are built.
     */
    void setRequestMsgFactory(HaLmDbDependentEventFactory eventMsgFactory) {
        this.eventMsgFactory = eventMsgFactory;
    }

    /**
     * Sets lastState to the status the SAT hosts are expected to hold without sending it: FORCED
     * when forcedAt is positive, else IN_PROGRESS. A later sendSatState with identical content is
     * then suppressed.
     */
    void createRecoveredState() {
        lastState = HaLmUtils.wrapException(() -> {
            return (new JSONObject()).put(DomainMigrationMsg.Attributes.BATCH_ID.name(), this.batchId).put(DomainMigrationMsg.Attributes.UNIT_ID.name(), this.domainId).put(DomainMigrationMsg.Attributes.NEXT_STAE_TIME.name(), this.nextEventTime).put(DomainMigrationMsg.Attributes.STATE.name(), this.params.getForcedAt() > 0L ? DomainMigrationMsg.MigrationState.FORCED : DomainMigrationMsg.MigrationState.IN_PROGRESS).put(DomainMigrationMsg.Attributes.SOURCE_SERVER_ID.name(), this.sourceHostId).put(DomainMigrationMsg.Attributes.TARGET_SERVER_ID.name(), this.destHostId).put(DomainMigrationMsg.Attributes.TYPE.name(), this.type);
        });
    }

    /**
     * Keeps a single consumer; a new call replaces the previous one. The swap happens under the
     * lock so it does not interleave with handlers.
     */
    public void addStateConsumer(Consumer<MigrationBatchUnitState> stateCons) {
        Lock lck = lock();
        try {
            this.stateCons = stateCons;
        } finally {
            lck.unlock();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public MigrParams getMigrParams() {
        return params;
    }


    public long getMigrId() {
        return migrId;
    }

    public boolean isFailover() {
        return failover;
    }

    public OperationType getFailoverOperationType() {
        return failoverOperationType;
    }

    public long getFailoverTimeout() {
        return failoverTimeout;
    }

    /**
     * MGR maps to MGR_MIGRATION and MM to MM_MIGRATION. Any other value, including null, falls
     * back to LOCAL_MIGRATION, since equals is called on the constant.
     */
    private static DomainMigrationMsg.MigrationType convert(MigrationBatchType type) {
        if (MigrationBatchType.MGR.equals(type)) {
            return DomainMigrationMsg.MigrationType.MGR_MIGRATION;
        }
        if (MigrationBatchType.MM.equals(type)) {
            return DomainMigrationMsg.MigrationType.MM_MIGRATION;
        }
        return DomainMigrationMsg.MigrationType.LOCAL_MIGRATION;
    }


    /**
     * Each handler learns its own State through the back-reference set by the State constructor.
     * Returning that state keeps the FSM where it is.
     */
    abstract static class StateHandler {
        State state;

        public StateHandler() {
        }

        public abstract State onEvent(HaMigrationMonitor ctx, Event event, Params obj);

    }

    /**
     * Begins the lifecycle: INIT handles START by choosing the monitoring path for the migration
     * type.
     */
    public void start() {
        fsm.onAsyncEvent(Event.START, null);
        started = true;
    }

    /**
     * Only INIT reacts, publishing IDLE with a null new batch state. Other states fall to
     * handleDefault and ignore it.
     */
    public void removed() {
        fsm.onAsyncEvent(Event.REMOVED, null);
    }

    /**
     * STOP without params makes handleDefault cancel timers, unsubscribe and return to INIT
     * without recording a failure.
     */
    public void stop() {
        fsm.onAsyncEvent(Event.STOP, null);
    }

    /**
     * STOP with params also marks the unit failed with FAILED_TO_START and the given message.
     */
    public void handleFailoverErr(String msg) {
        fsm.onAsyncEvent(Event.STOP, new Params(null, null, MigrationBatchDomainFailedReason.FAILED_TO_START, "Failed to start failover operation:" + msg));
    }

    /**
     * Accepts only while a source state has been polled and its mmStage is exactly 2. The check
     * runs under the lock, while CANCEL is posted after release. True means the event was posted;
     * the current state's handler decides whether it has any effect.
     */
    public boolean cancel() {
        Lock lck = lock();
        try {
            if (sourceState == null || sourceState.getMmStage() != 2) {
                logger.info("Migration already started and cannot be canceled at this stage");
                return false;
            }
        } finally {
            lck.unlock();
        }

        fsm.onAsyncEvent(Event.CANCEL, null);
        return true;
    }

    /**
     * Only MGR_PROGRESS and LM_PROGRESS act on FORCE. Other states log that it cannot be
     * processed.
     */
    public void forceComplete() {
        fsm.onAsyncEvent(Event.FORCE, null);
    }

    /**
     * Carries the polled source and destination, either of which may be null for an unreachable
     * host, plus a failure reason and message that only STOP and HOST_UNREACHABLE use.
     */
    @Data
    static class Params {
        HaDomainState source, dest;

        MigrationBatchDomainFailedReason reason;
        String reasonMsg;

        public Params(HaDomainState source, HaDomainState dest, MigrationBatchDomainFailedReason reason, String reasonMsg) {
            this.source = source;
            this.dest = dest;
            this.reason = reason;
            this.reasonMsg = reasonMsg;
        }
    }


    /**
     * Runs on the executor so the caller's thread is not blocked. The reply is stored and
     * MGR_REPLY is delivered synchronously while the lock is held, so the handler sees the updated
     * map.
     */
    public void handleMgrReplyMsg(String hostname, MgrReplyMsg msg) {
        executor.execute(() -> {
            Lock lck = lock();
            try {
                mgrReplies.put(hostname,
                        msg.getErrorMessage() == null ? SUCCESS
                                : msg.getErrorMessage());
                fsm.onEvent(Event.MGR_REPLY, null);
            } finally {
                lck.unlock();
            }
        });
    }

    /**
     * Stores the poll result and delivers CHECK synchronously under the lock. HOST_UNREACHABLE is
     * posted asynchronously, so it is handled after this CHECK.
     */
    public void handleDomainState(HaDomainState source, HaDomainState dest) {
        executor.execute(() -> {
            Lock lck = lock();
            try {
                if (source == null || dest == null) {
                    ++hostUnreachableCount;
                    // The counter goes up for each poll with a missing state and is reset by a
                    // complete poll. HOST_UNREACHABLE is posted from the fourth consecutive such
                    // poll onward, possibly more than once.
                    if (hostUnreachableCount > 3) {
                        fsm.onAsyncEvent(Event.HOST_UNREACHABLE, new Params(source, dest, null, null));
                    }
                } else {
                    hostUnreachableCount = 0;
                }
                // Stored before CHECK so cancel() and getNasesToWait see the same states the
                // handler is judging, including nulls.
                sourceState = source;
                destState = dest;
                fsm.onEvent(Event.CHECK, new Params(source, dest, null, null));
            } finally {
                lck.unlock();
            }
        });
    }

    /**
     * Builds the full status JSON for this unit. putOpt leaves out null values such as a missing
     * NAS list, no fail reason or an unchanged batch state. Hosts are notified only when the text
     * differs from lastState. For example, old COMMITTED and new INPROGRESS put both states into
     * one message, and a repeat call omits them.
     */
    void sendSatState(DomainMigrationMsg.MigrationState mState) {
        LOG.debug(this + " sendSatState " + mState + " " + lastState);
        JSONObject satState = HaLmUtils.wrapException(() -> new JSONObject()
                .putOpt(DomainMigrationMsg.Attributes.BYTES_COUNT.name(), getNasesToWait())
                .put(DomainMigrationMsg.Attributes.BATCH_ID.name(), batchId).put(DomainMigrationMsg.Attributes.UNIT_ID.name(), domainId)
                .putOpt(DomainMigrationMsg.Attributes.FAIL_REASON.name(), failReason)
                .put(DomainMigrationMsg.Attributes.NEXT_STAE_TIME.name(), nextEventTime)
                .put(DomainMigrationMsg.Attributes.STATE.name(), mState)
                .put(DomainMigrationMsg.Attributes.SOURCE_SERVER_ID.name(), sourceHostId)
                .put(DomainMigrationMsg.Attributes.TARGET_SERVER_ID.name(), destHostId)
                .put(DomainMigrationMsg.Attributes.TYPE.name(), type)
                .putOpt(DomainMigrationMsg.Attributes.BATCH_OLD_STATE.name(), (newMBDState != oldMBDState) ? oldMBDState : null)
                .putOpt(DomainMigrationMsg.Attributes.BATCH_NEW_STATE.name(), (newMBDState != oldMBDState) ? newMBDState : null));
        // Runs whether or not a notification goes out, so a transition is attached to at most one
        // message.
        oldMBDState = newMBDState;
        if (!satState.toString().equals(lastState.toString())) {
            lastState = satState;
            utils.getHaContext().getSatNotifier().notifySatHosts(new DomainMigrationMsg(satState.toString()));
        }
    }

    /**
     * True only when both states are known, the source is UNDEPLOYED with mmStage -2 and the
     * destination is DEPLOYED.
     */
    boolean isAlreadyMoved(HaDomainState source, HaDomainState dest) {
        if (source == null || dest == null) {
            return false;
        }
        return source.domainState == DomainState.UNDEPLOYED && dest.domainState == DomainState.DEPLOYED && source.getMmStage() == -2;
    }

    /**
     * Undoes subscribeForState with the same three keys.
     */
    private void unsubscribe() {
        poller.remove(sourceHost, destHost, domainId);
    }

    /**
     * Evaluates one MGR poll. Missing hosts keep waiting. An already-moved domain completes.
     * mmStage -1 on either side fails. A source stage of 2 or less republishes migrState. A higher
     * stage sets the deadline and switches to IN_PROGRESS.
     */
    State processMgrState(HaDomainState source, HaDomainState dest) {
        if (dest == null || source == null) {
            return State.MGR_PROGRESS;
        }
        if (isAlreadyMoved(source, dest)) {
            markCompleted();
            return State.INIT;
        }
        if (dest.mmStage == -1 || source.mmStage == -1) {
            markFailed(MigrationBatchDomainFailedReason.UNKNOWN, "Migration failed for unknown reason");
            return State.INIT;
        }
        if (source.mmStage <= 2) {
            sendSatState(migrState);
            return State.MGR_PROGRESS;
        }
        // For example, scheduledTime 1,000,000 with 5 min and 30 s gives 1,000,000 + 300,000 +
        // 30,000 = 1,330,000.
        nextEventTime = scheduledTime + maxSwitchoverTimeMins * 60L * 1000L + announcementSec * 1000;
        migrState = DomainMigrationMsg.MigrationState.IN_PROGRESS;
        sendSatState(migrState);
        return State.MGR_PROGRESS;
    }


    /**
     * Each constant owns one handler instance built when the enum loads, and every monitor shares
     * it. Handlers therefore keep only their state back-reference, and all per-migration data
     * lives in ctx.
     */
    enum State implements MclState<HaMigrationMonitor, Event, Params, StateHandler> {
        INIT(new InitStateHandler()),
        MGR_PROGRESS(new MgrProgressStateHandler()),

        MGR_WAIT_RESPONSE(new MgrWaitResponseStateHandler()),
        MGR_FAILOVER(new MgrFailoverStateHandler()),

        LM_PROGRESS(new LmProgressStateHandler()),

        WAIT_REANIMATION(new WaitReanimationStateHandler()),

        CHECK_FAILED_CANCELED(new CheckFailedCanceledStateHandler()),

        CHECK_CANCELED(new CheckCanceledStateHandler()),

        CHECK_FORCED(new CheckForcedStateHandler()),

        MM_WAIT_COMPLETION(new MMCompletionStateHandler());

        /**
         * Idle state, both before START and after any outcome. It ignores polls, starts the
         * migration on START and reports removal from the batch.
         */
        static class InitStateHandler extends StateHandler {
            public InitStateHandler() {
            }

            public InitStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(HaMigrationMonitor ctx, Event event, Params obj) {
                switch (event) {
                    case CHECK:
                        return state;
                    case START:
                        // Recovery with a previous batch state: the start time is rebuilt as
                        // commit time plus the stored duration. LM and non-failover MGR resume
                        // monitoring without issuing new commands. MM and failover MGR fall
                        // through to the fresh-start path below.
                        if (ctx.params.isRecovered() && ctx.params.getOldMigrStateId() != 0) {
                            // For example, committedAt 1,000,000 and duration 120 s give
                            // scheduledTime 1,120,000, and a 30 s announcement then gives
                            // nextEventTime 1,150,000.
                            ctx.scheduledTime = ctx.params.getCommittedAt() + ctx.params.getDuration() * 1000;
                            ctx.oldMBDState = MigrationBatchUnitState.INPROGRESS;
                            ctx.newMBDState = MigrationBatchUnitState.INPROGRESS;
                            ctx.nextEventTime = ctx.scheduledTime + (long) ctx.announcementSec * 1000;
                            ctx.createRecoveredState();
                            if (ctx.type == DomainMigrationMsg.MigrationType.LOCAL_MIGRATION) {
                                ctx.subscribeForState();
                                return LM_PROGRESS;
                            } else if (ctx.type == DomainMigrationMsg.MigrationType.MGR_MIGRATION && !ctx.params.isFailover()) {
                                ctx.subscribeForState();
                                // A recorded forcedAt means a force was already sent before
                                // recovery, so only its outcome is awaited.
                                if (ctx.params.getForcedAt() > 0L) {
                                    return CHECK_FORCED;
                                }
                                return MGR_PROGRESS;
                            }
                        } else {
                            ctx.scheduledTime = ctx.utils.currentTimeMillis();
                        }
                        // MM units skip the INPROGRESS record. Others report seconds since commit,
                        // for example committedAt 1,000,000 and now 1,045,500 give 45.
                        if (ctx.type != DomainMigrationMsg.MigrationType.MM_MIGRATION) {
                            ctx.setDomainMigrationBatchState(MigrationBatchUnitState.INPROGRESS, Long.valueOf((ctx.utils.currentTimeMillis() - ctx.committedAt) / 1000L).intValue());
                            ctx.sendSatState(DomainMigrationMsg.MigrationState.INITIALIZATION);
                        }

                        State ret;
                        if (ctx.type == DomainMigrationMsg.MigrationType.LOCAL_MIGRATION) {
                            ret = LM_PROGRESS;
                            MigrParams migrParams = ctx.getMigrParams();
                            Map<Long, Long> domainMigrMap = new ConcurrentHashMap<>();
                            domainMigrMap.put(migrParams.getDomainId(), migrParams.getMigrId());
                            // Starts a one-domain local migration. A null backup host is passed as
                            // null, and the announcement is treated as 0 when absent, as in the
                            // constructor.
                            HaLmManager.StartLmResult result = ctx.utils.getHaContext().getHaLmManager().startLocalDomainMigration(domainMigrMap, migrParams.getBatchId(), migrParams.getPrimaryTargetDomainHost().getHostId(), migrParams.getBackupTargetDomainHost() == null ? null : migrParams.getBackupTargetDomainHost().getHostId(), migrParams.getTargetFarmId(), migrParams.getTargetPdcNvoipFarmId(), migrParams.getTargetBdcNvoipFarmId(), migrParams.getNasMigrationTimeoutMins(), migrParams.getAnnouncementSec() == null ? 0 : migrParams.getAnnouncementSec().intValue(), migrParams.getMaxSwitchoverTimeMins(), 1);
                            // Fetched before the rejection check, so it can be null when the start
                            // was rejected.
                            ctx.request = result.getRequestMap().get(migrParams.getDomainId());
                            LOG.info(ctx + "startLocalDomainMigration result" + result);
                            // Any reject cause fails the unit. Only the first cause from the map
                            // is put into the message.
                            if (!result.getRejectCauseMap().isEmpty()) {
                                DomainMigrationRejectCause cause = result.getRejectCauseMap().values().iterator().next();
                                ctx.markFailed(MigrationBatchDomainFailedReason.FAILED_TO_START, "Fail to start local migration cause=" + cause);
                                return INIT;
                            }
                            // Polls begin only after the start was accepted, so a rejected start
                            // never reaches LM_PROGRESS CHECKs.
                            ctx.subscribeForState();
                        } else if (ctx.type == DomainMigrationMsg.MigrationType.MM_MIGRATION) {
                            // A disabled MM or failover unit is recorded as completed at once,
                            // with no polling.
                            if (!ctx.getMigrParams().isEnabled()) {
                                ctx.markCompleted();
                                return INIT;
                            }
                            ctx.subscribeForState();
                            ret = MM_WAIT_COMPLETION;
                        } else if (ctx.isFailover()) {
                            if (!ctx.getMigrParams().isEnabled()) {
                                ctx.markCompleted();
                                return INIT;
                            }
                            ret = MGR_FAILOVER;
                            ctx.subscribeForState();
                        } else {
                            // A plain MGR migration with no announcement is shown as IN_PROGRESS
                            // at once. Polling starts only after both core servers accept the
                            // schedule in MGR_WAIT_RESPONSE.
                            ctx.migrState = ctx.announcementSec == 0 ? DomainMigrationMsg.MigrationState.IN_PROGRESS : DomainMigrationMsg.MigrationState.SCHEDULED;
                            ctx.utils.getHaManager().domainMgrSchedule(ctx.domainId, ctx.announcementSec, ctx.maxSwitchoverTimeMins, ctx.params.getPrimaryHost(), ctx.params.getPrimaryDC(), ctx.params.getBackupHost(), ctx.params.getBackupDc());
                            ctx.nextEventTime = ctx.utils.currentTimeMillis() + ctx.announcementSec * 1000;
                            ret = MGR_WAIT_RESPONSE;
                        }
                        return ret;
                    // newMBDState becomes null, so this IDLE message carries only the old batch
                    // state.
                    case REMOVED:
                        ctx.logger.info("removed from batch");
                        ctx.newMBDState = null;
                        ctx.sendSatState(DomainMigrationMsg.MigrationState.IDLE);
                        return state;
                    default:
                        return ctx.handleDefault(event, obj);
                }
            }
        }

        /**
         * Watches a scheduled MGR migration until it completes, fails, times out, or is forced or
         * canceled.
         */
        static class MgrProgressStateHandler extends StateHandler {
            public MgrProgressStateHandler() {
            }

            public MgrProgressStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(HaMigrationMonitor ctx, Event event, Params obj) {
                switch (event) {
                    case CHECK:
                        return ctx.processMgrState(obj.getSource(), obj.getDest());

                    case ON_ENTER:
                        // Remaining budget equals announcement + max switchover + factor − time
                        // since scheduledTime, with at least 1 ms so an exhausted budget fires at
                        // once. For example, 30 s, 5 min, factor 300000 and 200000 elapsed give
                        // 30000 + 300000 + 300000 − 200000 = 430000.
                        long timeoutFactor = ctx.batchSrv.readProperty(MGR_PROGRESS_STATE_TIMEOUT_FACTOR, 300000L);
                        long timeout = ctx.announcementSec * 1000 + ctx.maxSwitchoverTimeMins * 60 * 1000 + timeoutFactor - (ctx.utils.currentTimeMillis() - ctx.scheduledTime);
                        ctx.fsm.scheduleEvent(Event.TIMEOUT, null, timeout > 0L ? timeout : 1L);
                        return state;

                    case TIMEOUT:
                        ctx.logger.error("Timeout");
                        ctx.markFailed(MigrationBatchDomainFailedReason.MIGRATION_TIEMED_OUT, "Migration is too long, give up");
                        return INIT;

                    case FORCE:
                        // Storing forcedAt lets a recovered monitor resume in CHECK_FORCED instead
                        // of MGR_PROGRESS.
                        ctx.batchSrv.setForcedAt(ctx.getMigrId(), ctx.utils.currentTimeMillis());
                        ctx.sendSatState(DomainMigrationMsg.MigrationState.FORCED);
                        ctx.utils.getHaManager().domainMgrCompleteByFailover(ctx.domainId, ctx.params.getPrimaryHost(), ctx.params.getPrimaryDC(), ctx.params.getBackupHost(), ctx.params.getBackupDc());
                        ctx.logger.info("send force complete");
                        return CHECK_FORCED;
                    case CANCEL:
                        // CANCELING is published before the cancel is sent. CHECK_CANCELED then
                        // waits for the rollback to show up in polls.
                        ctx.sendSatState(DomainMigrationMsg.MigrationState.CANCELING);
                        ctx.utils.getHaManager().domainMgrCancel(ctx.domainId, ctx.params.getPrimaryHost(), ctx.params.getPrimaryDC(), ctx.params.getBackupHost(), ctx.params.getBackupDc());
                        ctx.logger.info("send cancel");
                        return CHECK_CANCELED;
                    default:
                        return ctx.handleDefault(event, obj);
                }
            }

        }

        /**
         * Waits after domainMgrSchedule for both core servers to answer, with a fixed timeout
         * counted from entry.
         */
        static class MgrWaitResponseStateHandler extends StateHandler {
            public MgrWaitResponseStateHandler() {
            }

            public MgrWaitResponseStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(HaMigrationMonitor ctx, Event event, Params obj) {

                switch (event) {
                    case ON_ENTER:
                        ctx.fsm.scheduleEvent(Event.TIMEOUT, null, ctx.batchSrv.readProperty(MGR_WAIT_RESPONSE_STATE_TIMEOUT_FACTOR, 60000L));
                        return state;
                    case TIMEOUT:
                        // Names the hosts that never replied, checking destination then source
                        // against mgrReplies.
                        ctx.markFailed(MigrationBatchDomainFailedReason.FAILED_TO_START, "No response from core servers: " + Stream.of(ctx.destHost, ctx.sourceHost).filter(h -> !ctx.mgrReplies.containsKey(h)).collect(Collectors.toList()));
                        if (!ctx.mgrReplies.isEmpty()) {
                            ctx.logger.info("replies: " + ctx.mgrReplies);
                        }
                        return INIT;
                    case MGR_REPLY:
                        // Decides only once two hosts have replied. Any reply other than SUCCESS
                        // fails with the whole reply map, for example {hostA=success, hostB=error
                        // text}.
                        if (ctx.mgrReplies.size() == 2) {
                            if (ctx.mgrReplies.values().stream().filter(replyMsg -> replyMsg.equals(SUCCESS)).count() != 2L) {
                                LOG.error(this + "Core server returned error");
                                ctx.markFailed(MigrationBatchDomainFailedReason.FAILED_TO_START, ctx.mgrReplies.toString());
                                return INIT;
                            } else {
                                ctx.subscribeForState();
                                return MGR_PROGRESS;
                            }
                        }
                        return state;

                    default:
                        return ctx.handleDefault(event, obj);
                }
            }
        }

        /**
         * Follows a local migration through the LM state of the destination poll and also
         * coordinates the DB update with the switchover events.
         */
        static class LmProgressStateHandler extends StateHandler {
            public LmProgressStateHandler() {
            }

            public LmProgressStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(HaMigrationMonitor ctx, Event event, Params obj) {

                switch (event) {
                    case CHECK:
                        // An unreachable destination only logs here. The unreachable counter in
                        // handleDomainState escalates to HOST_UNREACHABLE later.
                        if (obj.dest == null) {
                            ctx.logger.error(ctx.destHost + " unreachable");
                            return state;
                        }
                        ctx.nextEventTime = obj.dest.getNextStateTime();
                        DomainMigrationMsg.MigrationState satState = obj.dest.getLmMigrState();
                        switch (satState) {
                            // At IDLE a stored failure wins over a cancel, and a cancel wins over
                            // completion. If none applies, the unit keeps waiting.
                            case IDLE:
                                if (ctx.failReason != null) {
                                    ctx.markFailed(ctx.getMigrFailReason(), "migration failed cause = " + ctx.failReason);
                                    return INIT;
                                }
                                if (ctx.canceled) {
                                    ctx.deleteFromBatch();
                                    return INIT;
                                }
                                if (ctx.isAlreadyMoved(obj.source, obj.dest)) {
                                    ctx.markCompleted();
                                    return INIT;
                                }
                                break;
                            case FAILED:
                                // Only remembered here. Failure is recorded at the later IDLE,
                                // after the cancel request has been sent.
                                ctx.failReason = obj.dest.getFailReason();
                                ctx.utils.getHaManager().cancelDomainMigration(Arrays.asList(ctx.domainId));
                                break;
                            case CANCELING:
                                // The flag makes the following IDLE remove the domain from the
                                // batch rather than complete it.
                                ctx.canceled = true;
                                ctx.sendSatState(satState);
                                break;
                            default:
                                ctx.sendSatState(satState);
                        }
                        return state;
                    case ON_ENTER:
                        long timeoutFactor = ctx.batchSrv.readProperty(LM_PROGRESS_STATE_TIMEOUT_FACTOR, 300000L);
                        // Like MGR_PROGRESS, plus the NAS migration timeout. For example, 30 s, 10
                        // min NAS, 5 min, factor 300000 and 100000 elapsed give 30000 + 600000 +
                        // 300000 + 300000 − 100000 = 1,130,000.
                        long timeout = ctx.announcementSec * 1000 + ctx.params.getNasMigrationTimeoutMins() * 60 * 1000 + ctx.maxSwitchoverTimeMins * 60 * 1000 + timeoutFactor - (ctx.utils.currentTimeMillis() - ctx.scheduledTime);
                        ctx.fsm.scheduleEvent(Event.TIMEOUT, null, timeout > 0L ? timeout : 1L);
                        return state;
                    case TIMEOUT:
                        ctx.markFailed(MigrationBatchDomainFailedReason.MIGRATION_TIEMED_OUT, "Migration is too long, give up");
                        return INIT;
                    case FORCE:
                        // An empty reject map means the force was accepted. Only then is forcedAt
                        // stored, and the unit stays here until polls show the outcome.
                        Map<Long, DomainMigrationRejectCause> forceCause = ctx.utils.getHaManager().forceCompleteDomainMigration(Arrays.asList(ctx.domainId));
                        if (!forceCause.isEmpty()) {
                            ctx.logger.info("cannot force LM migration " + forceCause);
                        } else {
                            ctx.logger.info("send force complete");
                            ctx.batchSrv.setForcedAt(ctx.getMigrId(), ctx.utils.currentTimeMillis());
                        }
                        return state;

                    case CANCEL:
                        // The unit is not removed here. Removal waits for the destination to
                        // report IDLE with canceled set.
                        Map<Long, DomainMigrationRejectCause> cause = ctx.utils.getHaManager().cancelDomainMigration(Arrays.asList(ctx.domainId));
                        if (cause.isEmpty()) {
                            ctx.logger.info("send cancel");
                            ctx.canceled = true;
                        } else {
                            ctx.logger.info("cannot cancel LM migration " + cause);
                        }
                        return state;
                    case HOST_UNREACHABLE:
                        // The message comes from the posted Params: null for poll-driven posts and
                        // a text when LmDbUpdater failed to send.
                        ctx.markFailed(MigrationBatchDomainFailedReason.CONNECTIVITY, obj.getReasonMsg());
                        return INIT;
                    case HA_LM_SW_STARTED:
                        // LM switchover started: the DB update runs in the background.
                        // SW_DB_UPDATED is sent only once the switchover has also moved in.
                        ctx.lmDbUpdater.updateDbAsync();
                        return state;
                    case HA_LM_SW_MOVED_IN:
                        ctx.lmDbUpdater.movedIn();
                        return state;
                    case SEND_DB_UPDATED_MSG:
                        ctx.lmDbUpdater.sendDbUpdatedMsg();
                        return state;
                    default:
                        return ctx.handleDefault(event, obj);
                }
            }
        }


        /**
         * Waits for an MM migration, judged by deployment states alone: source UNDEPLOYED and
         * destination DEPLOYED, whatever their mmStage.
         */
        static class MMCompletionStateHandler extends StateHandler {
            public MMCompletionStateHandler() {
            }

            public MMCompletionStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(HaMigrationMonitor ctx, Event event, Params obj) {

                switch (event) {
                    case CHECK:
                        if (obj.dest == null || obj.source == null) {
                            return state;
                        }
                        if (obj.source.domainState == DomainState.UNDEPLOYED && obj.dest.domainState == DomainState.DEPLOYED) {
                            ctx.markCompleted();
                            return INIT;
                        }
                        return state;
                    case ON_ENTER:
                        ctx.fsm.scheduleEvent(Event.TIMEOUT, null, ctx.batchSrv.readProperty(MM_COMPLETION_STATE_TIMEOUT_FACTOR, 600000L));
                        return state;
                    case TIMEOUT:
                        ctx.logger.error("Timeout on waiting domain quiesced");
                        ctx.markFailed(MigrationBatchDomainFailedReason.MIGRATION_TIEMED_OUT, "Migration is too long, give up");
                        return INIT;
                    default:
                        return ctx.handleDefault(event, obj);
                }
            }
        }

        /**
         * Within this state an already-moved domain is recorded as failed with the timed-out
         * reason, the same result as its timer expiring.
         */
        static class WaitReanimationStateHandler extends StateHandler {
            public WaitReanimationStateHandler() {
            }

            public WaitReanimationStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(HaMigrationMonitor ctx, Event event, Params obj) {

                switch (event) {
                    case CHECK:
                        if (ctx.isAlreadyMoved(obj.source, obj.dest)) {
                            ctx.markFailed(MigrationBatchDomainFailedReason.MIGRATION_TIEMED_OUT, "Migration is too long, give up");
                            return INIT;
                        }
                        return state;
                    case ON_ENTER:
                        ctx.fsm.scheduleEvent(Event.TIMEOUT, null, ctx.batchSrv.readProperty(WAIT_REANIMATION_STATE_TIMEOUT_FACTOR, 40000L));
                        return state;
                    case TIMEOUT:
                        ctx.logger.error("Timeout on waiting domain quiesced");
                        ctx.markFailed(MigrationBatchDomainFailedReason.MIGRATION_TIEMED_OUT, "Migration is too long, give up");
                        return INIT;
                    default:
                        return ctx.handleDefault(event, obj);
                }
            }
        }


        /**
         * Fails the unit once the destination reports mmStage -2, or when its timer expires.
         */
        static class CheckFailedCanceledStateHandler extends StateHandler {
            public CheckFailedCanceledStateHandler() {
            }

            public CheckFailedCanceledStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(HaMigrationMonitor ctx, Event event, Params obj) {

                switch (event) {
                    case CHECK:
                        if (obj.dest.mmStage == -2) {
                            ctx.markFailed(MigrationBatchDomainFailedReason.MIGRATION_TIEMED_OUT, "Migration is too long, give up");
                            return INIT;
                        }
                        return state;
                    case ON_ENTER:
                        ctx.fsm.scheduleEvent(Event.TIMEOUT, null, ctx.batchSrv.readProperty(CHECK_FAILED_CANCELED_STATE_TIMEOUT_FACTOR, 20000L));
                        return state;
                    case TIMEOUT:
                        ctx.markFailed(MigrationBatchDomainFailedReason.MIGRATION_TIEMED_OUT, "Migration is too long, give up");
                        return INIT;

                    default:
                        return ctx.handleDefault(event, obj);
                }
            }
        }

        /**
         * Waits for proof of rollback: source DEPLOYED at stage 0 and destination UNDEPLOYED at
         * stage -2.
         */
        static class CheckCanceledStateHandler extends StateHandler {
            public CheckCanceledStateHandler() {
            }

            public CheckCanceledStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(HaMigrationMonitor ctx, Event event, Params obj) {

                switch (event) {
                    case CHECK:
                        if (obj.source != null && obj.source.domainState == DomainState.DEPLOYED && obj.source.mmStage == 0 && obj.dest != null && obj.dest.domainState == DomainState.UNDEPLOYED && obj.dest.mmStage == -2) {
                            ctx.deleteFromBatch();
                            // deleteFromBatch has already published this same IDLE status, so the
                            // repeat is suppressed as unchanged.
                            ctx.sendSatState(DomainMigrationMsg.MigrationState.IDLE);
                            return INIT;
                        } else {
                            // Repeated on each poll while waiting. Identical messages are
                            // suppressed by the lastState comparison.
                            ctx.sendSatState(DomainMigrationMsg.MigrationState.CANCELING);
                            return state;
                        }
                    case ON_ENTER:
                        ctx.fsm.scheduleEvent(Event.TIMEOUT, null, ctx.batchSrv.readProperty(CHECK_CANCELED_STATE_TIMEOUT_FACTOR, 10000L));
                        return state;
                    // When the cancel window passes, monitoring goes back to MGR_PROGRESS, whose
                    // ON_ENTER arms a new timer from the remaining budget.
                    case TIMEOUT:
                        ctx.logger.error("Migration already started and cannot be canceled at this stage");
                        ctx.sendSatState(DomainMigrationMsg.MigrationState.IN_PROGRESS);
                        return MGR_PROGRESS;

                    default:
                        return ctx.handleDefault(event, obj);
                }
            }
        }


        /**
         * Watches a failover MGR migration. It completes when the destination is DEPLOYED at stage
         * 0 and the source is either unreachable or UNDEPLOYED at stage -2. Otherwise it keeps
         * publishing FORCED.
         */
        static class MgrFailoverStateHandler extends StateHandler {
            public MgrFailoverStateHandler() {
            }

            public MgrFailoverStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(HaMigrationMonitor ctx, Event event, Params obj) {

                switch (event) {
                    case CHECK:
                        if (obj.dest == null || obj.dest.domainState != DomainState.DEPLOYED || obj.dest.mmStage != 0) {
                            ctx.sendSatState(DomainMigrationMsg.MigrationState.FORCED);
                            return state;
                        } else {
                            // && binds tighter than ||, so a null source alone is enough once the
                            // destination condition holds.
                            if (obj.source == null || obj.source.domainState == DomainState.UNDEPLOYED && obj.source.mmStage == -2) {
                                ctx.markCompleted();
                                ctx.logger.info("Failover completed");
                                return INIT;
                            } else {
                                ctx.sendSatState(DomainMigrationMsg.MigrationState.FORCED);
                                return state;
                            }
                        }

                    case ON_ENTER:
                        long timeoutFactor = ctx.batchSrv.readProperty(MGR_FAILOVER_STATE_TIMEOUT_FACTOR, 300000L);
                        // For example, a failover timeout of 600000 with the default factor gives
                        // 300000 + 300000 = 600000 ms.
                        ctx.fsm.scheduleEvent(Event.TIMEOUT, null, ctx.getFailoverTimeout() / 2 + timeoutFactor);
                        return state;

                    case TIMEOUT:
                        ctx.logger.error("MGR failover failed: timeout");
                        ctx.markFailed(MigrationBatchDomainFailedReason.MIGRATION_TIEMED_OUT, "Migration is too long, give up");
                        return INIT;
                    case HOST_UNREACHABLE:
                        // Only a missing destination fails. A missing source is tolerated because
                        // CHECK counts a null source toward completion.
                        if (obj.getDest() == null) {
                            ctx.markFailed(MigrationBatchDomainFailedReason.CONNECTIVITY, ctx.destHost + " unreachable");
                            return INIT;
                        } else {
                            return state;
                        }

                    default:
                        return ctx.handleDefault(event, obj);
                }
            }
        }


        /**
         * After a force, waits for the source to be UNDEPLOYED at stage -2 and the destination
         * DEPLOYED at stage 0, or for the timer to expire.
         */
        static class CheckForcedStateHandler extends StateHandler {
            public CheckForcedStateHandler() {
            }

            public CheckForcedStateHandler(State state) {
                this.state = state;
            }

            @Override
            public State onEvent(HaMigrationMonitor ctx, Event event, Params obj) {

                switch (event) {
                    case CHECK:
                        if (obj.source != null && obj.source.domainState == DomainState.UNDEPLOYED && obj.source.mmStage == -2 && obj.dest != null && obj.dest.domainState == DomainState.DEPLOYED && obj.dest.mmStage == 0) {
                            ctx.markCompleted();
                            ctx.logger.info("MGR was completed forcibly");
                            return INIT;
                        } else {
                            return state;
                        }

                    case ON_ENTER:
                        ctx.fsm.scheduleEvent(Event.TIMEOUT, null, ctx.batchSrv.readProperty(CHECK_FORCED_STATE_TIMEOUT_FACTOR, 360000L));
                        return state;
                    case TIMEOUT:
                        ctx.logger.error("MGR failed on complete by failover: timeout");
                        ctx.markFailed(MigrationBatchDomainFailedReason.MIGRATION_TIEMED_OUT, "Migration is too long, give up");
                        return INIT;
                    default:
                        return ctx.handleDefault(event, obj);
                }
            }
        }


        /**
         * Shared by every monitor, since enum constants are singletons.
         */
        private final StateHandler handler;

        private State(StateHandler hdlr) {
            handler = hdlr;
            // Gives the handler the State it returns to stay put.
            handler.state = this;
        }


        /**
         * Common dispatch for every state. An exception thrown by a handler is logged and the
         * current state is kept, so a failed step never moves the FSM. ON_ENTER and ON_LEAVE are
         * left out of the debug and info logs.
         */
        @Override
        public MclState<HaMigrationMonitor, Event, Params, StateHandler> onEvent(
                HaMigrationMonitor ctx, Event ev, Params data) {
            if (ev != Event.ON_ENTER && ev != Event.ON_LEAVE) {
                LOG.debug(ctx + " onEvent " + ev + " " + data);
            }
            State state = this;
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

        @Override
        public void onEnter(HaMigrationMonitor ctx) {
            onEvent(ctx, Event.ON_ENTER, null);
        }

        @Override
        public void onLeave(HaMigrationMonitor ctx) {
            // No handler treats ON_LEAVE itself, so handleDefault cancels the pending TIMEOUT on
            // every state change.
            onEvent(ctx, Event.ON_LEAVE, null);
        }

        @Override
        public StateHandler getHandler() {
            return handler;
        }

    }

    /**
     * Waits up to 60 seconds. A timeout or interruption is logged and turned into a
     * RuntimeException. Callers must unlock the returned lock, and because it is reentrant, code
     * already holding it can call this again.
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

    protected void markFailed(MigrationBatchDomainFailedReason reason, String msg) {
        // Stops the remote side first: MGR without failover through domainMgrCancel, local
        // migrations through cancelDomainMigration. MM and failover units send no cancel.
        if (type == DomainMigrationMsg.MigrationType.MGR_MIGRATION && !params.isFailover()) {
            utils.getHaManager().domainMgrCancel(domainId, params.getPrimaryHost(), params.getPrimaryDC(), params.getBackupHost(), params.getBackupDc());
        } else if (type == DomainMigrationMsg.MigrationType.LOCAL_MIGRATION) {
            utils.getHaManager().cancelDomainMigration(Arrays.asList(domainId));
        }
        // Recorded before publishing, so the IDLE message below carries the transition to FAILED.
        setDomainMigrationBatchState(MigrationBatchUnitState.FAILED, reason, msg);
        logger.error("Migration failed: " + reason + " " + msg);
        sendSatState(DomainMigrationMsg.MigrationState.IDLE);
        unsubscribe();
    }

    /**
     * Reports seconds since scheduledTime. A negative value is clamped to 0 by the overload.
     */
    protected void markCompleted() {
        setDomainMigrationBatchState(MigrationBatchUnitState.COMPLETED, Long.valueOf((utils.currentTimeMillis() - scheduledTime) / 1000L).intValue());
        sendSatState(DomainMigrationMsg.MigrationState.IDLE);
        unsubscribe();
    }

    /**
     * The batch service removes the migration, and newMBDState becomes null so the IDLE message
     * reports only the old batch state.
     */
    protected void deleteFromBatch() {
        batchSrv.removeCanceledDomainFromMgrBatch(migrId);
        newMBDState = null;

        logger.info(type + " was canceled");
        sendSatState(DomainMigrationMsg.MigrationState.IDLE);
        unsubscribe();
    }

    /**
     * Fallback for events a state does not handle. FORCE and CANCEL are logged and ignored.
     * HOST_UNREACHABLE fails naming the destination when it is missing, otherwise the source.
     * ON_LEAVE cancels the timer. STOP resets to INIT. Anything else leaves the state unchanged.
     */
    protected State handleDefault(Event event, Params prm) {
        // The current state comes from the FSM, because the default path is shared by all
        // handlers.
        State state = fsm.getState().getHandler().state;
        switch (event) {
            case FORCE:
            case CANCEL:
                logger.info("Cannot process " + event + " in state " + state + "" + (prm == null ? "" : prm.toString()));
                return state;
            case HOST_UNREACHABLE:
                markFailed(MigrationBatchDomainFailedReason.CONNECTIVITY, prm.getDest() == null ? destHost + " unreachable" : sourceHost + " unreachable");
                return State.INIT;
            case ON_LEAVE:
                fsm.cancelEvent(Event.TIMEOUT);
                return state;
            case STOP:
                // Clears TIMEOUT and any other scheduled events so nothing fires after the reset.
                fsm.cancelAllEvents();
                unsubscribe();
                // Failure is recorded only when STOP carried params, as from handleFailoverErr.
                Optional.ofNullable(prm).ifPresent(p -> markFailed(p.getReason(), prm.getReasonMsg()));
                return State.INIT;
            default:
                return state;
        }
    }

    @Override
    public String toString() {
        // Includes the current FSM state, which the handlers' log lines rely on.
        return "HaMigrationMonitor/" + domainId
                + "/ " + fsm.getState()
                + " ";
    }

    public long getBatchId() {
        return batchId;
    }

    public long getDomainId() {
        return domainId;
    }

    public String getMigrationState() {
        // The lock keeps sendSatState from replacing lastState during the read.
        Lock lck = lock();
        try {
            JSONObject obj = new JSONObject(lastState);
            HaLmUtils.wrapException(() -> {
                obj.remove(DomainMigrationMsg.Attributes.BATCH_NEW_STATE.name());
                obj.remove(DomainMigrationMsg.Attributes.BATCH_OLD_STATE.name());
            });
            return lastState.toString();
        } finally {
            lck.unlock();
        }
    }

    /**
     * Clamps a negative duration to 0. For example, a clock step that makes elapsed −3 s records
     * 0.
     */
    void setDomainMigrationBatchState(MigrationBatchUnitState mbdState, int duration) {
        setDomainMigrationBatchState(mbdState, null, null, duration < 0 ? 0 : duration);
    }

    void setDomainMigrationBatchState(MigrationBatchUnitState mbdState, MigrationBatchDomainFailedReason failReason, String failMsg) {
        setDomainMigrationBatchState(mbdState, failReason, failMsg, 0);
    }

    void setDomainMigrationBatchState(MigrationBatchUnitState mbdState, MigrationBatchDomainFailedReason failReason, String failMsg, int duration) {
        // Set before persisting, so the next sendSatState reports this transition.
        newMBDState = mbdState;
        batchSrv.setDomainMigrationBatchStateLocal(batchId, getMigrId(), type, mbdState, failReason, failMsg, duration);
        // The consumer runs on notificationExecutor, after this call returns and outside the FSM
        // thread.
        notificationExecutor.execute(() -> stateCons.accept(mbdState));
    }

    /**
     * Maps the LM fail reason to the batch reason with the same enum name. A null reason or a name
     * with no match ends in the catch and gives UNKNOWN.
     */
    MigrationBatchDomainFailedReason getMigrFailReason() {
        try {
            return MigrationBatchDomainFailedReason.valueOf(failReason.name());
        } catch (Exception e) {
            return MigrationBatchDomainFailedReason.UNKNOWN;
        }
    }


    public void setLastState(JSONObject lastState) {
        this.lastState = lastState;
    }

    /**
     * Parses the NAS list from the latest destination poll. It returns null when there is no
     * destination state or no list, and putOpt then leaves BYTES_COUNT out.
     */
    private JSONObject getNasesToWait() {
        return Optional.ofNullable(destState)
                .map(HaDomainState::getJsonNasesToWait)
                .map(json -> HaLmUtils.wrapException(() -> new JSONObject(new JSONTokener(json))))
                .orElse(null);
    }

    void subscribeForState() {
        poller.add(sourceHost, destHost, domainId);
    }

    /**
     * Only logs the error. The state machine is not notified.
     */
    public void handleErrorMessage(String hostname, HaNotificationMsg msg) {
        LOG.info("handleErrorMessage " + msg + " from host " + hostname);
        logger.error(msg.getMessage());
    }


    /**
     * Turns LM processor notifications into FSM events. Only SW_STARTED and SW_MOVED_IN are acted
     * on; other names are just logged.
     */
    public void handleHaLmEvent(String eventName) {
        LOG.info("handleHaLmEvent " + eventName);
        if (HaLmProcessor.Event.SW_STARTED.name().equals(eventName)) {
            fsm.onAsyncEvent(Event.HA_LM_SW_STARTED, null);
        } else if (HaLmProcessor.Event.SW_MOVED_IN.name().equals(eventName)) {
            fsm.onAsyncEvent(Event.HA_LM_SW_MOVED_IN, null);
        }
    }

    /**
     * Sends SW_DB_UPDATED only after both the DB update has finished and the switchover has moved
     * in, in either order. Whichever of the two finishes second posts SEND_DB_UPDATED_MSG.
     */
    private class LmDbUpdater {

        private boolean updatedDb = false;
        private boolean updateDbResult = false;
        private boolean movedIn = false;

        public void updateDbAsync() {
            executor.execute(() -> {
                LOG.info("updateDB started " + request);
                boolean updated = false;
                try {
                    // A RuntimeException counts as an update that did not happen, so the message
                    // later reports false.
                    updated = utils.updateDB(request);
                } catch (RuntimeException e) {
                    LOG.error("updateDB failed", e);
                }
                LOG.info("updateDB completed " + request + " updated=" + updated);
                Lock lck = lock();
                try {
                    updatedDb = true;
                    updateDbResult = updated;
                } finally {
                    lck.unlock();
                }
                // The update finished second, so it triggers sending.
                if (movedIn) {
                    fsm.onAsyncEvent(Event.SEND_DB_UPDATED_MSG, null);
                }
            });
        }

        public void movedIn() {
            Lock lck = lock();
            try {
                movedIn = true;
            } finally {
                lck.unlock();
            }
            // The move-in arrived after the update completed, so it triggers sending.
            if (updatedDb) {
                fsm.onAsyncEvent(Event.SEND_DB_UPDATED_MSG, null);
            }
        }


        public void sendDbUpdatedMsg() {
            // The payload is the update result as the text true or false. It goes to the request's
            // target host in every datacenter.
            MigrDbDependentEventMsg msg = eventMsgFactory.create(domainId, migrId, HaLmProcessor.Event.SW_DB_UPDATED.name(), Boolean.valueOf(updateDbResult).toString());
            try {
                utils.getHaContext().getServiceUtil().getDCComProviderThis().sendMessage(DCComProvider.DATACENTER_ALL, request.getTargetHostName(), msg);
            } catch (DCComException e) {
                LOG.error("Cannot send msg " + msg, e);
                // A send failure becomes HOST_UNREACHABLE with a reason message. In LM_PROGRESS
                // that fails the unit with CONNECTIVITY.
                fsm.onAsyncEvent(Event.HOST_UNREACHABLE, new Params(null, null, MigrationBatchDomainFailedReason.FAILED_TO_START, "Failed to send message about database update:" + msg));
            }
        }
    }
}
