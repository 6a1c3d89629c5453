/*
 * Models one contact-centre agent as a message-driven state machine that decides whether routed
 * tasks (calls, previews, voicemails) may be queued on, offered to and accepted by the agent.
 * Public methods only post a Message through sendMessage; the ones that need an answer block on an
 * FsmReply for up to waitForReplyTimeoutMsec and fall back to a default on timeout. The agent
 * starts in Initial, moves to Idle on LoggedIn, and from Idle offers the best queued task. It goes
 * through DialingQueued or DialingNotQueued when a station is needed, then WaitAccept, and back to
 * Idle on accept, reject or timeout; LoggedOut ends in Terminal. All states share assignedTasks
 * (queued), inProgressTasks (offered plus accepted), offeredTask, the capacity model's presence
 * and availability, and the active skills by level. Changes are pushed to the router through
 * updateAgent, to the AgentStateListener through before/after snapshots, and to
 * RouterAgentListeners through a serialized notification queue.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdAgentAvailability;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.AgentStateListener;
import com.syratec.cc.acd.AgentStateListenerASyncProxy;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.acd.RouterAgentListener;
import com.syratec.cc.acd.SkillTransferAlgorithmTimeWindow;
import com.syratec.cc.acd.impl.AgentTask.ReturnReason;
import com.syratec.cc.acd.impl.capacity.CapacityModel;
import com.syratec.cc.acd.impl.capacity.CapacityModelImpl;
import com.syratec.cc.acd.impl.fsm.FsmContext;
import com.syratec.cc.acd.impl.fsm.FsmOptions;
import com.syratec.cc.acd.impl.fsm.FsmQuiet;
import com.syratec.cc.acd.impl.fsm.FsmReply;
import com.syratec.cc.acd.impl.fsm.FsmSchema;
import com.syratec.cc.acd.impl.fsm.FsmState;
import com.syratec.cc.acd.impl.fsm.MessageWithReply;
import com.syratec.cc.interfaces.ActiveCallInfo;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.RecordingInfo;
import com.syratec.cc.interfaces.StateUpdateSource;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.AgentTaskSnapshotValue;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.MediaType;
import com.syratec.inf.interfaces.SccUserConfigValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.resources.ResourceType;
import com.syratec.inf.station.StationListener;
import com.syratec.time.SystemTime;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Value;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.syratec.cc.acd.AcdTaskType.CALL;
import static com.syratec.cc.acd.AcdTaskType.PREVIEW;
import static com.syratec.cc.acd.AcdTaskType.VOICEMAIL;
import static com.syratec.cc.acd.impl.AgentTask.ReturnReason.REJECTED;
import static com.syratec.cc.acd.impl.AgentTask.ReturnReason.SWITCHED_NOT_READY;
import static com.syratec.inf.maintenance.resources.ResourceType.AGENT;

/**
 * The FSM context is typed with its own messages, its own state base class and itself, so every
 * state handler receives the AgentImpl as the self argument and reaches its private fields
 * directly.
 */
public class AgentImpl extends FsmContext<AgentImpl.Message, AgentImpl.State, AgentImpl>
        implements StationAdaptorListener, StationListener {

    /**
     * After dialFailureCounter reports repeated dial failures, isStationReady stops counting on a
     * station reconnect until this many milliseconds have passed, so only an already connected
     * station qualifies during the ban.
     */
    static final long STATION_RECONNECT_BAN_PERIOD = 3000L; // msec

    /**
     * Default timeout for replies on assignTask, acceptTask, updateCallFilter,
     * getAvailability and takeSkillSnapshot operations, overridable by a system property
     */
    private static final long WAIT_FOR_REPLY_TIMEOUT_DEFAULT_MSEC = 20000L;
    /**
     * Read once per instance; Long.getLong returns the 20000 ms default when the property is
     * absent or not a valid long. The same limit bounds every blocking call that waits on an
     * FsmReply.
     */
    private final long waitForReplyTimeoutMsec = Long.getLong(
            "com.syratec.cc.acd.impl.AgentImpl.wait.for.reply.timeout",
            WAIT_FOR_REPLY_TIMEOUT_DEFAULT_MSEC);

    /**
     * One slot per task type, used until applyConfig replaces it through updateCapacityModel with
     * values derived from the user configuration.
     */
    private static final ImmutableMap<AcdTaskType, Integer> DEFAULT_CAPACITY =
            ImmutableMap.of(CALL, 1, PREVIEW, 1, VOICEMAIL, 1);

    /**
     * The schema lists every message class the FSM dispatches to State.onMessage overloads, the
     * base state class, the starting state Initial and the concrete states that may be entered.
     * The abstract helpers LogoutMixin, Working and Dialing are not listed because only their
     * concrete subclasses are ever current.
     */
    private static final FsmSchema<Message, State, AgentImpl> FSM =
            FsmSchema.of(ImmutableSet.of(
                    Message.LoggedIn.class,
                    Message.PresenceChanged.class,
                    Message.ConfigUpdated.class,
                    Message.ActiveSkillsUpdated.class,
                    Message.UpdateCallFilter.class,
                    Message.ForceAutoAnswer.class,

                    Message.AssignTask.class,
                    Message.StationReserved.class,
                    Message.StationAcquired.class,
                    Message.StationUnavailable.class,
                    Message.StationDisconnected.class,
                    Message.AcceptTask.class,
                    Message.TaskRejected.class,
                    Message.TaskDisposed.class,
                    Message.StateTimeout.class,
                    Message.TaskTerminated.class,
                    Message.TaskUpdated.class,
                    Message.CallbackDialingFailed.class,
                    Message.TaskWrapped.class,

                    Message.ParkedCallAdded.class,
                    Message.ParkedCallRemoved.class,

                    Message.LoggedOut.class,
                    Message.SwitchoverStarted.class,
                    Message.DomainMigrated.class,
                    Message.SkillTaskNotFound.class,

                    Message.GetAvailability.class,
                    Message.GetSkillSnapshot.class
            ),
                    State.class,
                    State.Initial.class,
                    ImmutableSet.of(
                            State.Idle.class,
                            State.DialingQueued.class,
                            State.DialingNotQueued.class,
                            State.WaitAccept.class,
                            State.WaitLogout.class,
                            State.Terminal.class
                    ),
                    AgentImpl.class);

    /**
     * Counter shared by all agents. Each WaitAccept entry takes a fresh value into stateIndex, so
     * a StateTimeout scheduled by an earlier entry carries an older index and is treated as
     * unexpected instead of cancelling the new offer.
     */
    private static final AtomicInteger lastStateIndex = new AtomicInteger();

    private static final Logger log = LoggerFactory.getLogger(AgentImpl.class);

    //
    // Agent properties and task management
    //

    @NotNull private final Long id;
    @NotNull private final String username;
    /**
     * Tasks queued on this agent but not yet offered. It is a TreeSet in reverse natural order, so
     * obtainAssignedTask tries the task that AgentTask's ordering ranks highest first; tasks
     * comparing equal under that ordering occupy one slot.
     */
    @NotNull private final Set<AgentTask> assignedTasks;
    /**
     * Keyed by task id. It holds the currently offered task as well as accepted ones;
     * getAcceptedTasks subtracts offeredTask to tell them apart. Entries leave only through
     * purgeInProgressTask, which also frees capacity.
     */
    @NotNull private final Map<String, AgentTask> inProgressTasks;
    /**
     * Ids of in-progress tasks reported wrapped; purgeInProgressTask drops the id, and logout
     * disposes wrapped tasks with the logout disposition id.
     */
    @NotNull private final Set<String> wrappedTasks;
    /**
     * Consulted on each StationUnavailable; when onDialFailed returns true the station reconnect
     * ban starts.
     */
    @NotNull private final SingleSecondSlot dialFailureCounter = new SingleSecondSlot();
    /**
     * Used only to schedule the WaitAccept answer timeout; the timeout callback then hops to
     * executor before posting StateTimeout.
     */
    @NotNull private final ScheduledExecutorService scheduler;
    /**
     * Runs the async listener proxy and the RouterAgentListener notification drain.
     */
    @NotNull private final Executor executor;

    /**
     * Per task type and per time window running sums of handling time; the constructor fills every
     * cell with zero so later get calls never return null, incrementStats adds to all windows and
     * resetStat zeroes one window.
     */
    @NotNull
    private final EnumMap<AcdTaskType, EnumMap<SkillTransferAlgorithmTimeWindow, Long>> handledTaskTimes;
    /**
     * Per task type and per time window counts of handled tasks, kept in step with
     * handledTaskTimes by incrementStats and resetStat.
     */
    @NotNull
    private final EnumMap<AcdTaskType, EnumMap<SkillTransferAlgorithmTimeWindow, Integer>> handledTaskCounts;


    //
    // Agent capacity and state
    //

    @NotNull private final CapacityModel capacityModel;
    /**
     * Outbound channel for presence changes, offers, dialing progress, revokes and personal-queue
     * updates about this agent.
     */
    @NotNull private final AgentMessenger messenger;

    //
    // Agent skills management
    //

    /**
     * Agent active skills grouped by skill level
     */
    @NotNull private final Map<Long, SameLevelSkills> activeSkills = new TreeMap<>();

    //
    // Router stuff
    //

    @NotNull private final RouterImpl router;

    //
    // State change notifications
    //

    @NotNull private final AgentStateListener listener;
    /**
     * Ids of calls parked by this agent; a non-empty set blocks shouldSwitchOver, and removing an
     * id lets Idle try a new offer.
     */
    @NotNull private final Set<String> parkedCalls;

    /**
     * Passed to the state listener on first login and returned by getCreatedAt.
     */
    private final long createdAt = SystemTime.asMillis();
    /**
     * Fixed text returned by toString and used in every log line of this agent.
     */
    private final String alias;

    //
    // FSM data
    //

    @Nullable private volatile AgentTask offeredTask;
    /**
     * Set on WaitAccept entry and cancelled on its exit, so a pending answer timeout never
     * outlives the offer it guards.
     */
    @Nullable private Future<?> stateTimeoutFuture;
    /**
     * Pending presence request. It is written by PresenceChanged and by TaskDisposed with a
     * not-ready request, and applyDelayedPresence applies it only to task types not held by an
     * in-progress task. It is cleared only once the model presence equals it, so the rest is
     * retried on later Idle entries and assignments.
     */
    @Nullable private EnumSet<AcdTaskType> delayedPresence;
    /**
     * Reason id paired with delayedPresence; applyDelayedPresence acts only when this and
     * delayedUpdatedBy are both non-null.
     */
    @Nullable private Long delayedReasonId;
    /**
     * Source recorded with delayedPresence and passed to processPresenceChanged when the request
     * is finally applied.
     */
    @Nullable private StateUpdateSource delayedUpdatedBy;

    /**
     * Set on login, swapped on relogin. The Dialing states acquire it on entry and release it on
     * exit, and its listener registration routes station events back as messages.
     */
    @NotNull private StationAdaptor station;
    /**
     * Availability last reported to the router; propagateAvailabilityChange compares against it to
     * decide on router updates and available/unavailable notifications, then overwrites it.
     */
    @NotNull private Set<AcdTaskType> prevAvailability;

    /**
     * Configured skill levels by skill id
     */
    @NotNull private ImmutableMap<Long, Long> configuredSkills;

    /**
     * Copy of the lastStateIndex value taken on the latest WaitAccept entry; compared with the
     * index carried by StateTimeout.
     */
    private int stateIndex;
    /**
     * When non-null it replaces the interrupt and capacity rules in canQueueTask and canOfferTask;
     * setTaskFilter decides whether a requested filter is kept.
     */
    private AgentTaskFilter taskFilter = null;
    /**
     * Copied into the offered CallInfo as autoAnswerForced each time WaitAccept is entered.
     */
    private boolean forceAutoAnswer = false;
    /**
     * False until the first _onSkillsUpdateFinished, which passes the negated old value to the
     * listener so only the first skills report is flagged as initial.
     */
    private boolean skillsInitialized = false;
    /**
     * Epoch milliseconds until which isStationReady ignores the reconnect option; zero means no
     * ban.
     */
    private long stationReconnectBanedTill = 0;
    /**
     * Set by purgeInProgressTask and cleared by the next propagateAvailabilityChange, which then
     * updates the router even when availability itself did not change, as long as it is non-empty.
     */
    private boolean taskJustCompleted;
    /**
     * Non-null once SwitchoverStarted arrives; its presence alone means migration has started, and
     * it releases the agent resource on logout or switchover.
     */
    private SwitchoverManager switchoverMgr;
    /**
     * Set by DomainMigrated; together with switchoverMgr it blocks queuing of non-CALL tasks in
     * canQueueTask.
     */
    private boolean domainMigrated = false;
    /**
     * Taken from user flag bit 53 on construction, login and config updates. When true, active
     * skills follow ActiveSkillsUpdated requests instead of mirroring all configured skills.
     */
    private volatile boolean canControlSkills;

    /**
     * Last snapshot reported to the state listener; volatile so getStateHolder called from other
     * threads sees the latest reference.
     */
    private volatile AgentStateHolder stateSnapshot;

    // Moment when the agent last became available
    private volatile long lastAvailMoment = 0L;

    // Moment when the agent last became available, not counting manual calls
    private volatile long lastAvailMomentExMc = 0L;
    /**
     * Current presence reason id, -1 until a presence change sets it; forced not-ready sets it to
     * -3.
     */
    private volatile long reasonId;
    /**
     * Whether the current offer is a confirmed callback, captured when the offer is made and
     * passed to taskCallRevoked if a CALL offer is revoked.
     */
    private boolean isCallbackOffered;

    //
    // Event listener notifications
    //

    private final Lock notificationsLock = new ReentrantLock();
    /**
     * Pending RouterAgentListener notifications in submission order, drained by
     * notificationsInvokerHandler.
     */
    private final Queue<Runnable> notificationsQueue = new ConcurrentLinkedQueue<Runnable>();
    /**
     * Number of queued notifications not yet run. The increment from 0 to 1 schedules the drain,
     * and the drain stops when its decrement reaches 0, so one drain is pending or running at a
     * time.
     */
    private final AtomicInteger notificationsCounter = new AtomicInteger(0);
    /**
     * Single reusable task handed to executor whenever queueNotification finds the counter went
     * from 0 to 1.
     */
    private final Runnable notificationsInvoker = new Runnable() {

        @Override
        public void run() {
            notificationsInvokerHandler();
        }

    };


    /**
     * Builds an agent in the Initial state with default capacity, empty skills and zeroed
     * statistics. Nothing is sent to the router or listeners until LoggedIn is processed.
     */
    public AgentImpl(@NotNull final RouterImpl router,
                     @NotNull final UserValue user,
                     @NotNull final AgentMessenger messenger,
                     @NotNull final ScheduledExecutorService scheduler,
                     @NotNull final Executor executor,
                     @NotNull AgentStateListener listener) {
        // When the supplied executor is a ScheduledExecutorService the FSM is given
        // CCACDManager.DIRECT_EXECUTOR instead. makeNewOfferIfIdle transitions from Idle to Idle
        // and relies on onEnter running again, which is what the loop option is requested for.
        super(FSM,
                executor instanceof ScheduledExecutorService
                        ? CCACDManager.DIRECT_EXECUTOR
                        : executor,
                EnumSet.of(FsmOptions.EXEC_ENTER_AND_EXIT_ON_LOOPS));

        this.messenger = messenger;
        this.scheduler = scheduler;
        this.executor = executor;
        // Create async proxy for listener
        this.listener = new AgentStateListenerASyncProxy(listener, executor);

        // prepare for stats
        handledTaskTimes = Maps.newEnumMap(AcdTaskType.class);
        handledTaskCounts = Maps.newEnumMap(AcdTaskType.class);

        // Fills every task type and window with zero so the get-then-put arithmetic in
        // incrementStats and the getters never meet a missing entry.
        for (AcdTaskType taskType : AcdTaskType.values()) {
            EnumMap<SkillTransferAlgorithmTimeWindow, Long> taskTimesByType = Maps.newEnumMap(SkillTransferAlgorithmTimeWindow.class);
            EnumMap<SkillTransferAlgorithmTimeWindow, Integer> taskCountsByType = Maps.newEnumMap(SkillTransferAlgorithmTimeWindow.class);
            for (SkillTransferAlgorithmTimeWindow statPeriod : SkillTransferAlgorithmTimeWindow.values()) {
                taskTimesByType.put(statPeriod, 0L);
                taskCountsByType.put(statPeriod, 0);
            }
            handledTaskTimes.put(taskType, taskTimesByType);
            handledTaskCounts.put(taskType, taskCountsByType);
        }
        // prepare capacity model
        this.capacityModel = new CapacityModelImpl(DEFAULT_CAPACITY);
        // Starting point for availability comparisons, so the first propagateAvailabilityChange
        // reports a difference only against the default capacity model.
        this.prevAvailability = capacityModel.getAvailability();
        this.reasonId = -1L;

        this.router = router;

        this.id = user.getId();
        this.username = user.getName();
        // For id 7 and username agent1 the alias is {A#7 "agent1"}.
        this.alias = "{A#" + this.id + " \"" + this.username + "\"}";

        this.canControlSkills = FlagsUtil.isSet(user.getFlags(), 53);
        // Empty until applyConfig collects the user's skill levels plus the default skill 0.
        this.configuredSkills = ImmutableMap.of();

        // Reverse ordering makes iteration start from the greatest task, which obtainAssignedTask
        // offers first.
        assignedTasks = Sets.newTreeSet(Collections.reverseOrder());
        // A concurrent map, because reader methods such as getAnyTaskOfType and getAcceptedTasks
        // may run outside the FSM and the logout loop removes entries while iterating.
        inProgressTasks = Maps.newConcurrentMap();
        offeredTask = null;
        isCallbackOffered = false;
        wrappedTasks = Sets.newHashSet();
        parkedCalls = Sets.newHashSet();
        // Initial snapshot so the first onSnapshotMightHaveChanged has something to compare
        // against.
        stateSnapshot = new AgentStateHolder(
                capacityModel.getPresence(), getReasonId(), offeredTask, getAcceptedTasks(), wrappedTasks);
    }

    @NotNull
    public String toString() {
        return alias;
    }

    @NotNull
    public Long getId() {
        return id;
    }

    /**
     * Updated when CALL presence is gained, or when finishing a task makes the agent newly
     * available for CALL or PREVIEW.
     */
    public long getLastAvailMoment() {
        return this.lastAvailMoment;
    }

    /**
     * Same moment as getLastAvailMoment, except that finishing a manual call does not advance it.
     */
    public long getLastAvailMomentExMc() {
        return lastAvailMomentExMc;
    }

    public long getReasonId() {
        return this.reasonId;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    @NotNull
    public AgentStateHolder getStateHolder() {
        return this.stateSnapshot;
    }

    /**
     * Union of skill ids across all levels, including the default skill 0 when it is active.
     */
    @NotNull
    public ImmutableSet<Long> getActiveSkillIds() {
        return activeSkills.values().stream()
                .flatMap(s -> s.getSkills().stream())
                .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Skill id to level; Collectors.toMap would throw on a repeated id, which updateActiveSkill
     * prevents by removing a skill from every level before adding it.
     */
    @NotNull
    public Map<Long, Long> getActiveSkillsUnordered() {
        return getActiveSkillsFlatStream()
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Entries are ordered by ascending level, as kept by the TreeMap, and within a level by
     * SameLevelSkills' own order, which rotateSkill changes after a task is handled; this is the
     * order the router receives.
     */
    public ImmutableList<Map.Entry<Long, Long>> getActiveSkillsOrdered() {
        return getActiveSkillsFlatStream().collect(ImmutableList.toImmutableList());
    }

    /**
     * Turns the level-to-skills map into (skillId, level) pairs, e.g. {1:[4,9], 3:[2]} gives
     * (4,1), (9,1), (2,3).
     */
    private Stream<Map.Entry<Long, Long>> getActiveSkillsFlatStream() {
        return activeSkills.entrySet().stream()
                .flatMap(e -> {
                    Long level = e.getKey();
                    SameLevelSkills skills = e.getValue();
                    return skills.getSkills().stream()
                            .map(s -> new AbstractMap.SimpleImmutableEntry<>(s, level));
                });
    }

    /**
     * Returns the live nested maps, so callers see later increments and resets.
     */
    @NotNull
    public Map<AcdTaskType, EnumMap<SkillTransferAlgorithmTimeWindow, Long>> getHandledTaskTimes() {
        return handledTaskTimes;
    }

    @NotNull
    public long getHandledTaskTimeSum(@NotNull AcdTaskType taskType,
                                      @NotNull SkillTransferAlgorithmTimeWindow period) {
        return handledTaskTimes.get(taskType).get(period);
    }

    @NotNull
    public Map<AcdTaskType, EnumMap<SkillTransferAlgorithmTimeWindow, Integer>> getHandledTaskCounts() {
        return handledTaskCounts;
    }

    @NotNull
    public int getHandledTaskNumber(@NotNull AcdTaskType taskType,
                                    @NotNull SkillTransferAlgorithmTimeWindow period) {
        return handledTaskCounts.get(taskType).get(period);
    }

    @NotNull
    public boolean canControlSkills() {
        return canControlSkills;
    }

    /**
     * Zeroes a single window for every task type, leaving the other windows' sums and counts
     * untouched.
     */
    public void resetStat(@NotNull SkillTransferAlgorithmTimeWindow period) {
        for (AcdTaskType taskType : AcdTaskType.values()) {
            handledTaskTimes.get(taskType).put(period, 0L);
            handledTaskCounts.get(taskType).put(period, 0);
        }
    }

    /**
     * Builds a fresh set of in-progress tasks minus the current offer, e.g. in-progress {A, B}
     * with B offered gives {A}.
     */
    @NotNull
    public Set<AgentTask> getAcceptedTasks() {
        Set<AgentTask> acceptedTasks = new HashSet<>();

        acceptedTasks.addAll(inProgressTasks.values());
        if (null != offeredTask) {
            acceptedTasks.remove(offeredTask);
        }

        return acceptedTasks;
    }

    /**
     * Returns the first match in the concurrent map's iteration order, which is unspecified when
     * several in-progress tasks share a type.
     */
    @Nullable
    public AgentTask getAnyTaskOfType(@NotNull AcdTaskType taskType) {
        for (AgentTask task : inProgressTasks.values()) {
            if (task.getAcdType() == taskType) {
                return task;
            }
        }
        return null;
    }


    public boolean hasActiveCall() {
        return inProgressTasks.values().stream()
                .anyMatch(task -> task.getAcdType().equals(CALL));
    }

    @NotNull
    public EnumSet<AcdTaskType> getInProgressTasksTypes() {
        EnumSet<AcdTaskType> result = EnumSet.noneOf(AcdTaskType.class);

        for (AgentTask task : inProgressTasks.values()) {
            result.add(task.getAcdType());
        }

        return result;
    }

    /**
     * Posts the filter to the FSM and waits. The reply is true only when a filter is set
     * afterwards, since setTaskFilter may discard it; a timeout yields false.
     */
    public boolean updateCallFilter(@Nullable AgentTaskFilter agentTaskFilter) {
        FsmReply<Boolean> futureReply = new FsmReply<>();
        sendMessage(new Message.UpdateCallFilter(agentTaskFilter, futureReply));
        try {
            return futureReply.get(waitForReplyTimeoutMsec, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            AgentImpl.log.warn("{} Timeout while updating call filter {}", this, agentTaskFilter, e);
            return false;
        }
    }

    /**
     * Fire-and-forget; only the Working states store the flag, other states log it as unexpected.
     */
    public void forceAutoAnswer(boolean enabled) {
        sendMessage(new Message.ForceAutoAnswer(enabled));
    }

    /**
     * Migration counts as started as soon as SwitchoverStarted delivered a manager.
     */
    private boolean domainMigrationHasStarted() {
        return null != switchoverMgr;
    }

    /**
     * True only after both SwitchoverStarted and DomainMigrated were processed.
     */
    private boolean domainHasBeenStartedOnBackup() {
        return null != switchoverMgr && domainMigrated;
    }


    //
    // Event handlers
    //

    public void onPresenceChanged(@NotNull final Set<AcdTaskType> maskedPresence,
                                  @NotNull final Set<AcdTaskType> mask,
                                  long reasonId,
                                  @NotNull final StateUpdateSource source) {
        // The mask selects which task types this change may touch; presence for types outside it
        // is kept.
        sendMessage(new Message.PresenceChanged(maskedPresence, mask, source, reasonId));
    }

    public void onLoggedIn(@NotNull final UserValue user,
                           @NotNull final StationAdaptor stationAdaptor,
                           @NotNull final AgentApplicationType applicationType) {
        sendMessage(new Message.LoggedIn(user, stationAdaptor, applicationType));
    }

    public void onConfigUpdated(@NotNull final UserValue user) {
        sendMessage(new Message.ConfigUpdated(user));
    }

    /**
     * Unlike the other request methods, it returns the pending reply without waiting, leaving the
     * timeout to the caller.
     */
    public FsmReply<Set<Long>> onActiveSkillsUpdated(@NotNull final Set<Long> activeSkillIds) {
        FsmReply<Set<Long>> futureReply = new FsmReply<>();
        sendMessage(new Message.ActiveSkillsUpdated(activeSkillIds, futureReply));
        return futureReply;
    }

    /**
     * Blocks until the FSM decides. A timeout is reported as AssignTaskFailure.all(), whereas a
     * state that does not handle assignment answers AssignTaskFailure.none().
     */
    @NotNull
    public AssignTaskResult assignTask(@NotNull final AgentTask task,
                                       @Nullable final Long selectedSkillId) {
        FsmReply<AssignTaskResult> futureReply = new FsmReply<>();
        sendMessage(new Message.AssignTask(task, selectedSkillId, futureReply));
        try {
            AssignTaskResult result = futureReply.get(waitForReplyTimeoutMsec, TimeUnit.MILLISECONDS);
            AgentImpl.log.debug("{}: assign task {} result {}", this, task, result);
            return result;
        } catch (TimeoutException e) {
            AgentImpl.log.error("Timout during assigning task " + task.toString()
                    + " to agent " + this, e);
            return AssignTaskFailure.all();
        }
    }

    //
    // StationAdaptorListener and StationListener implementations
    //

    public void onStationReserved() {
        // Relayed to the state machine; only the Dialing states react to it, by telling the
        // messenger dialing started.
        sendMessage(new Message.StationReserved());
    }

    public void onStationAcquired(boolean reconnected) {
        // The reconnected flag is passed on to prepareCallInfo when a CALL offer acquires the
        // station.
        sendMessage(new Message.StationAcquired(reconnected));
    }

    @Override
    public void onStationConnected() {

    }

    public void onStationUnavailable(@NotNull final StationResult reason) {
        // Handled by the Dialing states, where it cancels the offer and may force the agent not
        // ready and start the reconnect ban.
        sendMessage(new Message.StationUnavailable(reason));
    }

    public void onStationReleased() {

    }

    public boolean onShutdownRequest() {
        return false;
    }

    public void onStationDisconnect() {
        // Working states ignore it; WaitAccept cancels a pending CALL offer.
        sendMessage(new Message.StationDisconnected());
    }

    public boolean acceptTask(@NotNull final CCUserSessionImpl agentSession,
                              @NotNull final String taskId,
                              @NotNull final Long offerId,
                              final boolean playTone,
                              final boolean placeOnHold) {
        FsmReply<Boolean> futureReply = new FsmReply<>();
        // The FSM accepts only when both task id and offer id match the current offer, so a late
        // accept for an earlier offer of the same task is refused.
        sendMessage(new Message.AcceptTask(agentSession, taskId, offerId, playTone, placeOnHold, futureReply));
        try {
            return futureReply.get(waitForReplyTimeoutMsec, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            AgentImpl.log.warn("Timeout during task {} accept on agent {}", taskId, this, e);
            return false;
        }
    }

    public void onTaskRejected(@NotNull final String taskId,
                               @NotNull final Long offerId) {
        // Ignored with a warning unless task id and offer id match the current offer in
        // WaitAccept.
        sendMessage(new Message.TaskRejected(taskId, offerId));
    }

    public void onTaskDisposed(@NotNull final String taskId,
                               final StateUpdateSource makeAgentNotReady,
                               @Nullable Long dispositionId,
                               final long dispositionTimeout) {
        // A non-null makeAgentNotReady turns into an empty delayed presence with that source,
        // applied once the agent is free.
        sendMessage(new Message.TaskDisposed(taskId, makeAgentNotReady, dispositionId, dispositionTimeout));
    }

    public void onTaskTerminated(@NotNull final String taskId) {
        sendMessage(new Message.TaskTerminated(taskId));
    }

    public void onTaskUpdated(@NotNull final String taskId) {
        sendMessage(new Message.TaskUpdated(taskId));
    }

    public void onCallbackDialingFailed(@NotNull final String taskId,
                                        final boolean stationIssue) {
        sendMessage(new Message.CallbackDialingFailed(taskId, stationIssue));
    }

    public void onTaskWrapped(@NotNull final String taskId) {
        sendMessage(new Message.TaskWrapped(taskId));
    }

    public void onParkedCallAdded(@NotNull final String callId) {
        sendMessage(new Message.ParkedCallAdded(callId));
    }

    public void onParkedCallRemoved(@NotNull final String callId) {
        sendMessage(new Message.ParkedCallRemoved(callId));
    }

    public void onLoggedOut(long reasonId, long dispositionId) {
        sendMessage(new Message.LoggedOut(reasonId, dispositionId));
    }

    public void onSwitchoverStarted(@NotNull final SwitchoverManager switchoverMgr) {
        sendMessage(new Message.SwitchoverStarted(switchoverMgr));
    }

    public void onDomainMigrated() {
        sendMessage(new Message.DomainMigrated());
    }

    public void onSkillTaskNotFound() {
        sendMessage(new Message.SkillTaskNotFound());
    }

    /**
     * Timeout yields DOES_NOT_EXIST; the states answer LOGGED_OUT, ON_BREAK, BUSY or READY.
     */
    @NotNull
    public AcdAgentAvailability getAvailability() {
        FsmReply<AcdAgentAvailability> futureReply = new FsmReply<>();
        sendMessage(new Message.GetAvailability(futureReply));
        try {
            return futureReply.get(waitForReplyTimeoutMsec, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            AgentImpl.log.warn("Timeout during getting availability for agent {}", this, e);
            return AcdAgentAvailability.DOES_NOT_EXIST;
        }
    }

    /**
     * Reads the capacity model on the caller's thread rather than through the FSM, converting the
     * numeric type with AcdTaskType.valueOf.
     */
    public boolean isReadyFor(int taskType) {
        return capacityModel.isAvailableFor(AcdTaskType.valueOf(taskType));
    }

    /**
     * Timeout yields a snapshot with nothing ready and a queue time of 0, while states that cannot
     * answer use a null queue time.
     */
    @NotNull
    public SkillSnapshot takeSkillSnapshot(long skillId) {
        FsmReply<SkillSnapshot> futureReply = new FsmReply<>();

        sendMessage(new Message.GetSkillSnapshot(skillId, futureReply));
        try {
            return futureReply.get(waitForReplyTimeoutMsec, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            AgentImpl.log.warn("Timeout during getting skills snapshot for agent {}", this, e);
            return new SkillSnapshot(false, false, null, Integer.valueOf(0), false, null, null);
        }
    }

    public boolean isOnPreview() {
        return getAnyTaskOfType(AcdTaskType.PREVIEW) != null;
    }

    @Nullable
    public AgentTask getOfferedTask(@NotNull AcdTaskType type) {
        // Returns the offer only when its type matches, so asking for CALL while a PREVIEW is
        // offered gives null.
        return (this.offeredTask != null && this.offeredTask.getAcdType() == type) ? this.offeredTask : null;
    }

    /**
     * @param task Task as a candidate queued on agent
     * @return true if the task can be queued on this agent
     */
    private boolean canQueueTask(@NotNull final AgentTask task) {
        // CALL tasks are always approved here; other types are refused once the domain has been
        // started on the backup.
        boolean mmApproved = CALL == task.getAcdType()
                || !domainHasBeenStartedOnBackup();

        // Target-agent tasks bypass the filter and interrupt rules. If the task also cannot be
        // queued on the agent, it needs no active call and free capacity in addition to approval.
        if (task.getConfig().isTargetAgent()) {
            boolean cannotQueue = task.cannotBeQueuedOnAgent();
            boolean hasActiveCall = hasActiveCall();
            boolean hasCapacity = capacityModel.isAvailableFor(task.getAcdType());
            boolean assignResult = cannotQueue
                    ? mmApproved && !hasActiveCall && hasCapacity
                    : mmApproved;

            if (!assignResult) {
                log.debug("Maintenance mode: {} CannotBeQueued: {} HasActiveCall: {} HasCapacity: {}",
                        null == switchoverMgr, cannotQueue, hasActiveCall, hasCapacity);
            }

            return assignResult;
        }

        // With a filter set, the filter alone decides; a filter that throws counts as a refusal.
        if (null != taskFilter) {
            try {
                return taskFilter.accept(new AgentTaskFilterMatcher(task, inProgressTasks));
            } catch (Exception e) {
                return false;
            }
        }

        // Each in-progress task must be interruptible by the new task's type, and it still blocks
        // when both interrupt each other and the in-progress task is a voicemail. Example: a
        // VOICEMAIL in progress, interruptible by CALL, and a new CALL interruptible by VOICEMAIL
        // gives false.
        for (Map.Entry<String, AgentTask> entry : inProgressTasks.entrySet()) {
            final AgentTask inProgressTask = entry.getValue();

            if (inProgressTask.getConfig().isInterruptsBy(task.getAcdType())
                    && (!task.getConfig().isInterruptsBy(inProgressTask.getAcdType())
                    || VOICEMAIL != inProgressTask.getAcdType())) {
                continue;
            }

            return false;
        }

        // Capacity is checked only after the interrupt rules, so an in-progress task that allows
        // interruption still needs free capacity for the new type.
        if (!capacityModel.isAvailableFor(task.getAcdType())) {
            return false;
        }

        // An existing offer blocks the new task when it has the same type, or is not interruptible
        // by it, or, since && binds tighter than ||, when the new task is interruptible by the
        // offer and the offer is a voicemail.
        if (null != offeredTask
                && (offeredTask.getAcdType() == task.getAcdType()
                || !offeredTask.getConfig().isInterruptsBy(task.getAcdType())
                || task.getConfig().isInterruptsBy(offeredTask.getAcdType())
                && VOICEMAIL == offeredTask.getAcdType())) {
            return false;
        }

        return mmApproved;
    }

    /**
     *
     * @param task task assigned on agent
     * @return true if the task can be offered to the agent
     */
    private boolean canOfferTask(@NotNull final AgentTask task) {
        // The agent must have configured capacity for the type at all; presence is checked later.
        if (!capacityModel.isCapableFor(task.getAcdType())) {
            return false;
        }

        if (null != taskFilter) {
            try {
                // A filter match is enough, and tasks marked to ignore filtering pass even when
                // the filter rejects them.
                return taskFilter.accept(new AgentTaskFilterMatcher(task, inProgressTasks))
                        || task.getConfig().isIgnoreFiltering();

            } catch (Exception e) {
                return false;
            }
        }

        // Otherwise the agent must be available for the type, or the task ignores presence, or its
        // parent task is already in progress, e.g. a call spawned from an accepted preview.
        return capacityModel.isAvailableFor(task.getAcdType()) || task.getConfig().isIgnorePresence()
                || task.getParentTask() != null && inProgressTasks.containsKey(task.getParentTask().getId());
    }

    private boolean isStationReady(@NotNull final AgentTask task) {
        // Uses the shorter of the configured dial timeout and the task's remaining queue time,
        // e.g. 30000 and 1500 give 1500, which is too short for a reconnect.
        int dialTimeout = Math.min(task.getConfig().getDialTimeout(), (int) task.getLeftTimeInQueue());
        boolean isReconnectBanned = SystemTime.asMillis() < this.stationReconnectBanedTill; // Station is just lost
        boolean isReconnectPossible = dialTimeout > 2000;
        // Ready when a reconnect is allowed and has more than 2000 ms, or when the station is
        // already connected regardless of the ban.
        return !isReconnectBanned && isReconnectPossible || this.station.isConnected();
    }

    //
    // Common private methods
    //

    private boolean shouldSwitchOver() {
        // The agent may be switched over only after the domain runs on the backup and nothing
        // remains queued, in progress or parked, and the router reports no non-callback calls
        // waiting in its configured skills.
        return domainHasBeenStartedOnBackup() && assignedTasks.isEmpty() && inProgressTasks.isEmpty() && parkedCalls.isEmpty()
                && !router.hasCallsInSkillQueueExceptCallbacks(configuredSkills.keySet());
    }


    //
    // FSM messages
    //

    public interface Message {

        /**
         * Immutable message carrying the login's user, new station adaptor and application type;
         * Initial treats it as first login, Working states as a relogin.
         */
        @Value
        class LoggedIn implements Message {

            @NotNull
            private UserValue user;

            @NotNull
            private StationAdaptor stationAdaptor;

            @NotNull
            private AgentApplicationType applicationType;

        }

        /**
         * Presence request: mask selects the types to change and maskedPresence gives their new
         * values.
         */
        @Value
        class PresenceChanged implements Message {

            @NotNull
            private Set<AcdTaskType> maskedPresence;

            @NotNull
            private Set<AcdTaskType> mask;

            @NotNull
            private StateUpdateSource source;

            private long reasonId;

        }

        @Value
        class ConfigUpdated implements Message {

            @NotNull
            private UserValue user;

        }

        /**
         * Carries the requested skill ids; the reply receives the resulting active ids without the
         * default skill.
         */
        @Value
        @EqualsAndHashCode(callSuper = true)
        class ActiveSkillsUpdated extends MessageWithReply<Set<Long>>
                implements Message {

            @NotNull
            private Set<Long> activeSkillIds;

            public ActiveSkillsUpdated(@NotNull final Set<Long> activeSkillIds,
                                       FsmReply<Set<Long>> futureReply) {
                super(futureReply);
                this.activeSkillIds = activeSkillIds;
            }
        }

        /**
         * Filter may be null, which clears any current filter.
         */
        @Data
        @EqualsAndHashCode(callSuper = true)
        final class UpdateCallFilter extends MessageWithReply<Boolean> implements Message {

            private final AgentTaskFilter filter;

            public UpdateCallFilter(
                    AgentTaskFilter filter,
                    FsmReply<Boolean> futureReply) {

                super(futureReply);
                this.filter = filter;
            }

        }

        /**
         * Only Working states store the flag.
         */
        @Data
        final class ForceAutoAnswer implements Message {
            private final boolean enabled;
        }

        /**
         * The optional selected skill id is handed to task.assign.
         */
        @Data
        @EqualsAndHashCode(callSuper = true)
        final class AssignTask extends MessageWithReply<AssignTaskResult> implements Message {

            @NotNull
            private final AgentTask task;

            @Nullable
            private final Long selectedSkillId;

            public AssignTask(@NotNull final AgentTask task,
                              @Nullable final Long selectedSkillId,
                              FsmReply<AssignTaskResult> futureReply) {
                super(futureReply);
                this.task = task;
                this.selectedSkillId = selectedSkillId;
            }

        }

        @Data
        final class StationReserved implements Message {

        }

        @Data
        final class StationAcquired implements Message {

            private final boolean reconnected;

        }

        /**
         * Dialing states read the reason to tell NO_ANSWER apart from other station failures.
         */
        @Value
        class StationUnavailable implements Message {

            @NotNull
            private StationResult reason;

        }

        @Value
        class StationDisconnected implements Message {

        }

        @Data
        @EqualsAndHashCode(callSuper = true)
        final class AcceptTask extends MessageWithReply<Boolean> implements Message {

            @NotNull
            private final CCUserSessionImpl agentSession;

            @NotNull
            private final String taskId;

            private final long offerId;

            private final boolean playTone;

            private final boolean placeOnHold;

            public AcceptTask(@NotNull final CCUserSessionImpl agentSession,
                              @NotNull final String taskId,
                              final long offerId,
                              final boolean playTone,
                              final boolean placeOnHold,
                              FsmReply<Boolean> futureReply) {
                super(futureReply);
                this.agentSession = agentSession;
                this.taskId = taskId;
                this.offerId = offerId;
                this.playTone = playTone;
                this.placeOnHold = placeOnHold;
            }
        }

        @Value
        class TaskRejected implements Message {

            @NotNull
            private String taskId;

            private long offerId;

        }

        /**
         * Disposition id and timeout are forwarded to the task, and a non-null makeAgentNotReady
         * source requests not-ready presence.
         */
        @Value
        class TaskDisposed implements Message {

            @NotNull
            private String taskId;
            private StateUpdateSource makeAgentNotReady;
            @Nullable
            private Long dispositionId;
            private long dispositionTimeout;

        }

        /**
         * The index identifies which WaitAccept entry scheduled the timeout.
         */
        @Value
        class StateTimeout implements Message {

            private int stateIndex;

        }

        @Value
        class TaskTerminated implements Message {

            @NotNull
            private String taskId;

        }

        @Value
        class TaskUpdated implements Message {

            @NotNull
            private String taskId;

        }

        /**
         * stationIssue selects between forcing the agent not ready with a failed callback and
         * disposing the task.
         */
        @Value
        class CallbackDialingFailed implements Message {

            @NotNull
            private String taskId;

            private boolean stationIssue;

        }

        @Value
        class TaskWrapped implements Message {

            @NotNull
            private String taskId;

        }

        @Value
        class ParkedCallAdded implements Message {

            @NotNull
            private String callId;

        }

        @Value
        class ParkedCallRemoved implements Message {

            @NotNull
            private String callId;

        }

        @Value
        class LoggedOut implements Message {

            private long reasonId;
            private long dispositionId;

        }

        @Value
        class SwitchoverStarted implements Message {

            @NotNull
            private SwitchoverManager switchoverMgr;

        }

        @Value
        class DomainMigrated implements Message {

        }

        @Value
        class SkillTaskNotFound implements Message {

        }

        /**
         * Request whose reply the states fill with the agent's availability, or LOGGED_OUT where
         * not logged in.
         */
        @Data
        @EqualsAndHashCode(callSuper = true)
        final class GetAvailability extends MessageWithReply<AcdAgentAvailability> implements Message, FsmQuiet {
            public GetAvailability(FsmReply<AcdAgentAvailability> futureReply) {
                super(futureReply);
            }
        }

        /**
         * Request for the skill-specific view built in LogoutMixin.
         */
        @Data
        @EqualsAndHashCode(callSuper = true)
        final class GetSkillSnapshot extends MessageWithReply<SkillSnapshot> implements Message, FsmQuiet {

            private final long skillId;

            public GetSkillSnapshot(long skillId, FsmReply<SkillSnapshot> futureReply) {
                super(futureReply);
                this.skillId = skillId;
            }
        }

    }


    //
    // FSM states
    //

    public static abstract class State extends FsmState<Message, State, AgentImpl> {

        /**
         * LoggedIn message handler
         */
        public void onMessage(@NotNull final Message.LoggedIn msgLoggedIn,
                              @NotNull final AgentImpl self) {
            // Base handlers treat every message as unexpected; states override only what they
            // handle, and request messages still get a default reply here so waiting callers are
            // not left until the timeout.
            self.processUnexpectedMessage(msgLoggedIn, this);
        }

        /**
         * PresenceChanged message handler
         */
        public void onMessage(@NotNull final Message.PresenceChanged msgPresenceChanged,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgPresenceChanged, this);
        }

        /**
         * ConfigUpdated message handler
         */
        public void onMessage(@NotNull final Message.ConfigUpdated msgConfigUpdated,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgConfigUpdated, this);
        }

        /**
         * ActiveSkillsUpdated message handler
         */
        public void onMessage(@NotNull final Message.ActiveSkillsUpdated msgActiveSkillsUpdated,
                              @NotNull final AgentImpl self) {
            // An empty set is the reply wherever skills cannot be updated.
            msgActiveSkillsUpdated.getFutureReply().set(Collections.<Long>emptySet());
            self.processUnexpectedMessage(msgActiveSkillsUpdated, this);
        }

        /**
         * UpdateCallFilter message handler
         */
        public void onMessage(@NotNull final Message.UpdateCallFilter msgUpdateCallFilter,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgUpdateCallFilter, this);
            // A refused filter update replies false so updateCallFilter returns without waiting
            // for its timeout.
            msgUpdateCallFilter.getFutureReply().set(false);
        }

        /**
         * ForceAutoAnswer message handler
         */
        public void onMessage(@NotNull final Message.ForceAutoAnswer msgForceAutoAnswer,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgForceAutoAnswer, this);
        }

        /**
         * AssignTask message handler
         */
        public void onMessage(@NotNull final Message.AssignTask msgAssignTask,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgAssignTask, this);
            // The assign is answered with AssignTaskFailure.none() in states that cannot take
            // tasks.
            msgAssignTask.getFutureReply().set(AssignTaskFailure.none());
        }

        /**
         * StationReserved message handler
         */
        public void onMessage(@NotNull final Message.StationReserved msgStationReserved,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgStationReserved, this);
        }

        /**
         * StationAcquired message handler
         */
        public void onMessage(@NotNull final Message.StationAcquired msgStationAcquired,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgStationAcquired, this);
        }

        /**
         * StationUnavailable message handler
         */
        public void onMessage(@NotNull final Message.StationUnavailable msgStationUnavailable,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgStationUnavailable, this);
        }

        /**
         * StationDisconnected message handler
         */
        public void onMessage(@NotNull final Message.StationDisconnected msgStationDisconnected,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgStationDisconnected, this);
        }

        /**
         * AcceptTask message handler
         */
        public void onMessage(@NotNull final Message.AcceptTask msgAcceptTask,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgAcceptTask, this);
            // A state without an offer cannot accept, so the caller is told false.
            msgAcceptTask.getFutureReply().set(false);
        }

        /**
         * TaskRejected message handler
         */
        public void onMessage(@NotNull final Message.TaskRejected msgTaskRejected,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgTaskRejected, this);
        }

        /**
         * TaskDisposed message handler
         */
        public void onMessage(@NotNull final Message.TaskDisposed msgTaskDisposed,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgTaskDisposed, this);
        }

        /**
         * StateTimeout message handler
         */
        public void onMessage(@NotNull final Message.StateTimeout msgStateTimeout,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgStateTimeout, this);
        }

        /**
         * TaskTerminated message handler
         */
        public void onMessage(@NotNull final Message.TaskTerminated msgTaskTerminated,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgTaskTerminated, this);
        }

        /**
         * TaskUpdated message handler
         */
        public void onMessage(@NotNull final Message.TaskUpdated msgTaskUpdated,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgTaskUpdated, this);
        }

        /**
         * CallbackDialingFailed message handler
         */
        public void onMessage(@NotNull final Message.CallbackDialingFailed msgCallbackDialingFailed,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgCallbackDialingFailed, this);
        }

        /**
         * TaskWrapped message handler
         */
        public void onMessage(@NotNull final Message.TaskWrapped msgTaskWrapped,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgTaskWrapped, this);
        }

        /**
         * ParkedCallAdded message handler
         */
        public void onMessage(@NotNull final Message.ParkedCallAdded msgParkedCallAdded,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgParkedCallAdded, this);
        }

        /**
         * ParkedCallRemoved message handler
         */
        public void onMessage(@NotNull final Message.ParkedCallRemoved msgParkedCallRemoved,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgParkedCallRemoved, this);
        }

        /**
         * LoggedOut message handler
         */
        public void onMessage(@NotNull final Message.LoggedOut msgLoggedOut,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgLoggedOut, this);
        }

        /**
         * SwitchoverStarted message handler
         */
        public void onMessage(@NotNull final Message.SwitchoverStarted msgSwitchoverStarted,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgSwitchoverStarted, this);
        }

        /**
         * DomainMigrated message handler
         */
        public void onMessage(@NotNull final Message.DomainMigrated domainMigrated,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(domainMigrated, this);
        }

        /**
         * SkillTaskNotFound message handler
         */
        public void onMessage(@NotNull final Message.SkillTaskNotFound msgSkillTaskNotFound,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgSkillTaskNotFound, this);
        }

        /**
         * GetAvailability message handler
         */
        public void onMessage(@NotNull final Message.GetAvailability msgGetAvailability,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgGetAvailability, this);
            // States without their own handler report the agent as logged out.
            msgGetAvailability.getFutureReply().set(AcdAgentAvailability.LOGGED_OUT);
        }

        /**
         * GetSkillSnapshot message handler
         */
        public void onMessage(@NotNull final Message.GetSkillSnapshot msgGetSkillSnapshot,
                              @NotNull final AgentImpl self) {
            self.processUnexpectedMessage(msgGetSkillSnapshot, this);
            // All-false snapshot with a null queue time for states that cannot describe the agent.
            msgGetSkillSnapshot.getFutureReply()
                    .set(new SkillSnapshot(false, false, null, null, false, null, null));
        }

        /**
         * Before login only LoggedIn and UpdateCallFilter are handled; everything else is logged
         * by the base handlers.
         */
        public static final class Initial extends State {

            @Override
            public void onMessage(@NotNull final Message.LoggedIn msgLoggedIn,
                                  @NotNull final AgentImpl self) {
                // First agent login
                self.canControlSkills = FlagsUtil.isSet(msgLoggedIn.getUser().getFlags(), 53);
                // The station must be set before onAddAgent, which reads its CDR station id and
                // type.
                self.station = msgLoggedIn.getStationAdaptor();
                // Registering as station listener makes station events arrive back as messages on
                // this FSM.
                self.station.getStation().addStationListener(self);

                // Router listeners hear about the agent before applyConfig pushes skills and
                // capacity to the router.
                self.onAddAgent();

                self.listener.onAgentLoggedIn(self.id, self.createdAt, msgLoggedIn.applicationType);

                // Applies capacity, presence and configured skills, and updates the router, before
                // the agent enters Idle.
                self.applyConfig(msgLoggedIn.getUser());

                // Enter normal ops state
                self.transition(State.Idle.class);
            }

            @Override
            public void onMessage(@NotNull final Message.UpdateCallFilter msgUpdateCallFilter,
                                  @NotNull final AgentImpl self) {
                // A filter can be set before login; tasks do not exist yet, so only the filter
                // kind decides.
                self.setTaskFilter(msgUpdateCallFilter.getFilter());
                msgUpdateCallFilter.getFutureReply().set(null != self.taskFilter);
            }
        }


        /**
         * Adds logout handling, availability and skill-snapshot answers to every logged-in state,
         * and requires each state to say how it cancels its offer.
         */
        private static abstract class LogoutMixin extends State {

            @Override
            public void onMessage(@NotNull final Message.LoggedOut msgLoggedOut,
                                  @NotNull final AgentImpl self) {

                // Station events stop arriving before teardown, so none are processed against a
                // logging-out agent.
                self.station.getStation().removeStationListener(self);

                // Tell everybody: we are no more
                try {
                    // Reason id from the logout is stored first so the final snapshot carries it.
                    self.reasonId = msgLoggedOut.reasonId;
                    self.stateSnapshot = new AgentStateHolder(
                            self.capacityModel.getPresence(), self.getReasonId(),
                            self.offeredTask, self.getAcceptedTasks(), self.wrappedTasks);

                    // Notify router
                    self.router.updateAgent(self, ImmutableList.of() /*to zero state*/,
                            ImmutableMap.of() /*cur conf skills*/, self.configuredSkills /*old conf skills*/,
                            ImmutableSet.of() /*cur active skills*/, self.getActiveSkillIds() /*old active skills*/,
                            EnumSet.noneOf(AcdTaskType.class) /*avail to zero*/, self.prevAvailability);

                    // Notify listeners
                    self.listener.onAgentLoggedOut(self);
                    // RouterAgentListeners are told last; any exception in this block is logged
                    // and the task cleanup below still runs.
                    self.onRemoveAgent();
                } catch (Throwable ex) {
                    AgentImpl.log.error(this + ": exception while updating ASL", ex);
                }

                // Copies taken before the loop, so hasChildCallInAnyState checks parentage against
                // the full set even as cancelOffer removes the offered task.
                HashMap<String, AgentTask> inProgressSnapshot = new HashMap<>(self.inProgressTasks);
                HashSet<AgentTask> assignedSnapshot = new HashSet<>(self.assignedTasks);

                // Per task: the offer is cancelled as REJECTED toward Terminal; wrapped tasks are
                // disposed with the logout disposition id; previews without a child call are
                // returned; everything else is disposed by the system.
                for (AgentTask task: self.inProgressTasks.values()) {
                    if (task == self.offeredTask) {
                        cancelOffer(self, ReturnReason.REJECTED, State.Terminal.class);
                        continue;
                    }

                    if (self.wrappedTasks.contains(task.getId())) {
                        task.onDisposedBySystem(msgLoggedOut.getDispositionId(), -1L, false);
                        continue;
                    }

                    if (task.getAcdType() == PREVIEW
                            && !hasChildCallInAnyState(task, assignedSnapshot, inProgressSnapshot)) {
                        task.onReturned(SWITCHED_NOT_READY);
                        continue;
                    }

                    task.onDisposedBySystem(null, 0L, false);
                }

                // Queued tasks that were never offered are handed back as SWITCHED_NOT_READY.
                for (AgentTask assignedTask: self.assignedTasks) {
                    assignedTask.onReturned(SWITCHED_NOT_READY);
                }

                // A started migration gets the agent resource back.
                if (self.domainMigrationHasStarted()) {
                    self.switchoverMgr.releaseResource(AGENT, self.id);
                }

                // cancelOffer may already have moved to Terminal, and the check avoids a second
                // transition into it.
                if (self.getState().getClass() != State.Terminal.class) {
                    self.transition(State.Terminal.class);
                }
            }

            /**
             * Matches by identity: true when any queued or in-progress task has this preview as
             * its parent; non-preview tasks give false.
             */
            private boolean hasChildCallInAnyState(AgentTask preview, HashSet<AgentTask> agentTasks, HashMap<String, AgentTask> inProgressTasks) {
                if (preview.getAcdType() == PREVIEW) {
                    return agentTasks.stream().anyMatch(task -> task.getParentTask() == preview) ||
                            inProgressTasks.values().stream().anyMatch(task -> task.getParentTask() == preview);
                }
                return false;
            }

            /**
             * ON_BREAK if not present for CALL, else BUSY if neither CALL nor PREVIEW is
             * available, else READY; present for CALL with a call in progress but PREVIEW free
             * gives READY.
             */
            @Override
            public void onMessage(@NotNull final Message.GetAvailability msgGetAvailability,
                                  @NotNull final AgentImpl self) {
                AcdAgentAvailability availability;

                if (!self.capacityModel.isPresentFor(CALL)) {
                    availability = AcdAgentAvailability.ON_BREAK;
                } else if (!self.capacityModel.isAvailableFor(CALL)
                        && !self.capacityModel.isAvailableFor(PREVIEW)) {
                    availability = AcdAgentAvailability.BUSY;
                } else {
                    availability = AcdAgentAvailability.READY;
                }

                msgGetAvailability.getFutureReply().set(availability);
            }

            @Override
            public void onMessage(@NotNull final Message.GetSkillSnapshot msgGetSkillSnapshot,
                                  @NotNull final AgentImpl self) {
                boolean isReadyForCall = false;
                // Dialing does not count as on-call, so an agent still dialing a queued call is
                // reported through queuedCallSnapshot instead.
                boolean isOnCall = false; // dialing does not count as on-call
                AgentTaskSnapshotValue queuedCallSnapshot = null;
                Integer queueTimeSec = null;

                // Free CALL capacity means ready, and the call part of the snapshot stays empty.
                if (self.capacityModel.isAvailableFor(CALL)) {
                    isReadyForCall = true;
                } else {
                    AgentTask inProgressCall = self.getAnyTaskOfType(CALL);

                    if (null != inProgressCall) {
                        // Dialing covers both DialingQueued and DialingNotQueued.
                        if (!(self.getState() instanceof State.Dialing)) {
                            // In-progress call counts as on-call only in non-dialing states.
                            isOnCall = true;
                        } else if (inProgressCall.getConfig().getTargetSkillIds()
                                .contains(msgGetSkillSnapshot.getSkillId())) {
                            // Queued call counts as the CQ call only in the Dialing state.
                            queuedCallSnapshot = AgentTaskSnapshotValueFactory.create(inProgressCall);
                            if (inProgressCall.shouldCountLongestQueueTime() ){
                                // The cast applies to getQueueTime before the division, so 65432
                                // ms gives 65 seconds.
                                queueTimeSec = (int) inProgressCall.getQueueTime() / 1000;
                            }
                        }
                    }
                }

                boolean isReadyForVm = false;
                AgentTaskSnapshotValue acceptedVmSnapshot = null;
                AgentTaskSnapshotValue queuedVmSnapshot = null;

                // Voicemail details are filled only when not ready for voicemail and the
                // in-progress voicemail targets the requested skill.
                if (self.capacityModel.isAvailableFor(VOICEMAIL)) {
                    isReadyForVm = true;
                } else {
                    AgentTask inProgressVm = self.getAnyTaskOfType(VOICEMAIL);

                    if (null != inProgressVm
                            && inProgressVm.getConfig().getTargetSkillIds()
                            .contains(msgGetSkillSnapshot.getSkillId())) {
                        AgentTaskSnapshotValue inProgressVmSnapshot =
                                AgentTaskSnapshotValueFactory.create(inProgressVm);

                        // A voicemail still being offered is reported as queued, otherwise as
                        // accepted.
                        if (inProgressVm == self.offeredTask) {
                            queuedVmSnapshot = inProgressVmSnapshot;
                        } else {
                            acceptedVmSnapshot = inProgressVmSnapshot;
                        }
                    }
                }

                msgGetSkillSnapshot.getFutureReply()
                        .set(new SkillSnapshot(isReadyForCall,
                                isOnCall,
                                queuedCallSnapshot,
                                queueTimeSec,
                                isReadyForVm,
                                acceptedVmSnapshot,
                                queuedVmSnapshot));
            }

            /**
             * Withdraws offeredTask in a state-specific way. A null reason means the task is not
             * returned, as when it was terminated elsewhere, and the transition happens only if
             * nextState differs from the current state class.
             */
            abstract void cancelOffer(@NotNull final AgentImpl self,
                                      @Nullable final ReturnReason reason,
                                      @NotNull final Class<? extends State> nextState);

        } // State.LogoutMixin


        /**
         * Shared behaviour of Idle, the Dialing states and WaitAccept: presence, configuration,
         * skills, filters, assignment, disposal, termination, parking and switchover handling.
         */
        private static abstract class Working extends LogoutMixin {

            private Working() {
                super();
            }

            /**
             * Sends the type-specific revoke for the task's current offer id; a CALL revoke also
             * reports whether the offer was a confirmed callback.
             */
            protected void revokeTask(@NotNull final AgentImpl agent,
                                      @NotNull final AgentTask task,
                                      boolean bySwitchNotReady) {
                switch (task.getAcdType()) {
                    case CALL:
                        agent.messenger.taskCallRevoked(task.getId(), task.getCallInfo().getOfferId(),
                                agent.isCallbackOffered);
                        break;

                    case PREVIEW:
                        agent.messenger.taskPreviewRevoked(task.getId(), task.getCallInfo().getOfferId(),
                                bySwitchNotReady);
                        break;

                    case VOICEMAIL:
                        agent.messenger.taskVMRevoked(task.getId(), task.getCallInfo().getOfferId());
                        break;

                    default:
                        break;
                }
            }

            /**
             * A CALL whose parent is a PREVIEW; such an offer is not left open to revocation by
             * delayed presence.
             */
            private boolean isPreviewCall(AgentTask task) {
                return task != null
                        && task.getAcdType() == CALL
                        && task.getParentTask() != null
                        && task.getParentTask().getAcdType() == AcdTaskType.PREVIEW;
            }

            /**
             * Applies delayedPresence only to types not held by an in-progress task, so presence
             * never revokes accepted work.
             */
            protected void applyDelayedPresence(@NotNull final AgentImpl self) {
                if (null != self.delayedPresence && null != self.delayedReasonId && null != self.delayedUpdatedBy) {
                    // The mask starts with every type and loses the types that must keep their
                    // presence.
                    EnumSet<AcdTaskType> mask = EnumSet.allOf(AcdTaskType.class);

                    // For CALL and VOICEMAIL with an in-progress task, the type and the parent's
                    // type leave the mask, except when the task is still a plain offer. Example:
                    // an accepted CALL whose parent is a PREVIEW removes CALL and PREVIEW, leaving
                    // only VOICEMAIL.
                    for (AcdTaskType type : Sets.immutableEnumSet(CALL, VOICEMAIL)) {
                        AgentTask inProgressTaskByType = self.getAnyTaskOfType(type);

                        if (null != inProgressTaskByType) {
                            //
                            // Delayed presence must not remove task in progress
                            // if task is in offer state it might be revoked
                            // except preview call in offer state, which can not be interrupted by any presence)
                            //
                            if (inProgressTaskByType == self.offeredTask && !isPreviewCall(inProgressTaskByType)) {
                                // do not remove delayed presence if there is call in offered state
                                // it might be revoked in next cycle

                            } else {
                                mask.remove(type);
                                Optional.ofNullable(inProgressTaskByType)
                                        .map(AgentTask::getParentTask)
                                        .map(AgentTask::getAcdType)
                                        .ifPresent(mask::remove);
                            }
                        }
                    }

                    // Types being switched off and still in the mask lose an interruptible
                    // in-progress task. Revoke and return happen only when the purge actually
                    // removed it and childDisposeTime is zero.
                    for (AcdTaskType type : Sets.intersection(Sets.complementOf(self.delayedPresence), mask)) {
                        AgentTask task = self.getAnyTaskOfType(type);


                        if (null != task && task.isInterruptible()) {
                            AgentTask purgedTask = self.purgeInProgressTask(task.getId());
                            if (null != purgedTask && 0 == purgedTask.childDisposeTime) {
                                revokeTask(self, task, true);
                                task.onReturned(ReturnReason.SWITCHED_NOT_READY);
                            }
                        }
                    }

                    EnumSet<AcdTaskType> inProgressTasksTypes = self.getInProgressTasksTypes();
                    // An empty mask leaves the request pending. It is cleared only when full
                    // presence now matches it; e.g. a not-ready request during an accepted CALL
                    // changes PREVIEW and VOICEMAIL now and CALL on a later call.
                    if (!mask.isEmpty()) {
                        AgentImpl.log.debug("{}: Apply delayedPresence={} to inProgressTasksTypes={} with mask={}",
                                self, self.delayedPresence, inProgressTasksTypes, mask);
                        self.processPresenceChanged(self.delayedPresence, mask, self.delayedReasonId, self.delayedUpdatedBy);
                        if (self.capacityModel.getPresence().equals(self.delayedPresence)) {
                            self.delayedPresence = null;
                        }
                    }
                }
            }

            /**
             * Takes the first task in reverse order that has not died and can be offered, removing
             * it from the queue. Died tasks are skipped but left in the queue.
             */
            protected AgentTask obtainAssignedTask(@NotNull final AgentImpl self) {
                for (Iterator<AgentTask> it = self.assignedTasks.iterator(); it.hasNext(); ) {
                    AgentTask assignedTask = it.next();

                    if (!assignedTask.isDied() && self.canOfferTask(assignedTask)) {
                        it.remove();
                        return assignedTask;
                    }
                }

                return null;
            }

            /**
             * LoggedIn message handler
             */
            @Override
            public void onMessage(@NotNull final Message.LoggedIn msgLoggedIn,
                                  @NotNull final AgentImpl self) {

                // Relogin path: the flag is refreshed, the station replaced and listener
                // registration moved to the new one.
                self.canControlSkills = FlagsUtil.isSet(msgLoggedIn.getUser().getFlags(), 53);

                // Change station after reconnect
                self.station.getStation().removeStationListener(self);
                self.station = msgLoggedIn.getStationAdaptor();
                self.station.getStation().addStationListener(self);

                // Router listeners get an update, not an add, because the agent already exists for
                // them.
                self.onUpdateAgent();

                // restore queue state
                for (AgentTask queuedTask : self.assignedTasks) {
                    // Queued tasks are re-announced to the personal queue of the new session.
                    self.onCallEnteredQueueForAgent(queuedTask);
                }
                // resend in-progress tasks
                for (AgentTask task : self.inProgressTasks.values()) {
                    // Top-level tasks are resent first so the session knows a parent before any of
                    // its children arrive.
                    if (null == task.getParentTask()) {
                        self.resendTaskOnRelogin(task);
                    }
                }

                // Second pass resends tasks that have a parent.
                for (AgentTask task : self.inProgressTasks.values()) {
                    if (null != task.getParentTask()) {
                        self.resendTaskOnRelogin(task);
                    }
                }

                // update agent state
                self.messenger.presenceChanged(self.capacityModel.getPresence(), self.getReasonId(),
                        null, 0L, StateUpdateSource.INITIAL);
            }

            /**
             * PresenceChanged message handler
             */
            @Override
            public void onMessage(@NotNull final Message.PresenceChanged msgPresenceChanged,
                                  @NotNull final AgentImpl self) {
                // The new request replaces any earlier pending one and is applied as far as
                // current tasks allow.
                self.delayedPresence = EnumSet.copyOf(msgPresenceChanged.getMaskedPresence());
                self.delayedReasonId = msgPresenceChanged.getReasonId();
                self.delayedUpdatedBy = msgPresenceChanged.getSource();

                applyDelayedPresence(self);

                // Any queued task that could be offered now gives a reason to withdraw the current
                // offer.
                boolean canInterrupt = false;
                for (final AgentTask assignedTask : self.assignedTasks) {
                    if (self.canOfferTask(assignedTask)) {
                        canInterrupt = true;
                        break;
                    }
                }

                AgentTask offeredTask = self.offeredTask;
                if (null != offeredTask) {
                    // A manual call placed by this agent that is not a transfer keeps its offer
                    // regardless of presence.
                    boolean isInitiatedByThisAgent = offeredTask.isManualCall() && !offeredTask.getCallInfo()
                            .isTransfer();

                    // Cancel offer if not canceled by applyDelayedPresence
                    if (!isInitiatedByThisAgent &&
                            (!self.capacityModel.isPresentFor(offeredTask.getAcdType()) || canInterrupt)) {
                        // Cancels the offer toward Idle, whose onEnter can then offer the
                        // interrupting queued task.
                        cancelOffer(self, ReturnReason.SWITCHED_NOT_READY, State.Idle.class);
                    }
                }

                // The router hears the new availability before Idle tries a new offer.
                self.propagateAvailabilityChange();
                self.makeNewOfferIfIdle();
            }

            /**
             * ConfigUpdated message handler
             */
            @Override
            public void onMessage(@NotNull final Message.ConfigUpdated msgConfigUpdated,
                                  @NotNull final AgentImpl self) {
                // Capacity and skills are reapplied first, so the presence check below sees the
                // new configuration.
                self.applyConfig(msgConfigUpdated.getUser());

                if (null != self.offeredTask) {
                    // Propagate presence check to offered task
                    if (!self.offeredTask.getConfig().isIgnorePresence() && !self.capacityModel.isPresentFor
                            (self.offeredTask.getAcdType())) {
                        // An offer for a type the new configuration took away is cancelled unless
                        // the task ignores presence.
                        cancelOffer(self, ReturnReason.SWITCHED_NOT_READY, State.Idle.class);
                    }
                }

                self.makeNewOfferIfIdle();
            }

            /**
             * ActiveSkillsUpdated message handler
             */
            @Override
            public void onMessage(@NotNull final Message.ActiveSkillsUpdated msgActiveSkillsUpdated,
                                  @NotNull final AgentImpl self) {
                // When the agent cannot control skills the request is ignored and the current
                // non-default skill ids are returned.
                Set<Long> activeSkillsNew = self.canControlSkills
                        ? self.updateActiveSkills(msgActiveSkillsUpdated.getActiveSkillIds())
                        : self.getActiveSkillIdsWithoutDefault();
                msgActiveSkillsUpdated.getFutureReply().set(activeSkillsNew);
            }

            @Override
            public void onMessage(@NotNull final Message.UpdateCallFilter msgUpdateCallFilter,
                                  @NotNull final AgentImpl self) {
                // Only a change of filter reference forces a router update and a new offer
                // attempt; the same object set twice does neither.
                AgentTaskFilter filterOld = self.taskFilter;

                self.setTaskFilter(msgUpdateCallFilter.getFilter());

                AgentTaskFilter filterNew = self.taskFilter;

                msgUpdateCallFilter.getFutureReply().set(null != self.taskFilter);

                if (filterOld != filterNew) {
                    self.propagateAvailabilityChange(true);
                    self.makeNewOfferIfIdle();
                }
            }

            @Override
            public void onMessage(@NotNull final Message.ForceAutoAnswer msgForceAutoAnswer,
                                  @NotNull final AgentImpl self) {
                // Read only on WaitAccept entry, so it affects the next offer, not the current
                // one.
                self.forceAutoAnswer = msgForceAutoAnswer.isEnabled();
            }

            /**
             * AssignTask message handler
             */
            @Override
            public void onMessage(@NotNull final Message.AssignTask msgAssignTask,
                                  @NotNull final AgentImpl self) {

                AgentTask task = msgAssignTask.getTask();
                log.debug("Handle task {} assign to agent {}", task, self);

                try {
                    // The whole assignment is refused unless canQueueTask agrees; every path below
                    // answers the reply exactly once.
                    if (self.canQueueTask(task)) {

                        AgentTask parentTask = task.getParentTask();
                        AgentImpl.log.debug("Handle task {} assign to agent {}. Parent task {}",
                                task, self, parentTask);

                        // A task needing a station that is neither connected nor reconnectable is
                        // refused, optionally forcing the agent not ready when it should go on
                        // break and its dial timeout is at least 2000 ms.
                        if (task.isStationRequired() && !self.isStationReady(task)) {
                            if (task.getConfig().isPlaceOnBreakIfNoAnswer()
                                    && (task.getConfig().getDialTimeout() >= 2000)) {
                                AgentImpl.log.debug("{}: assign task {}: sendForcedNotReady ", self, task);
                                self.sendAgentForcedNotReady(StateUpdateSource.AUTO_NOT_READY);
                                self.propagateAvailabilityChange();
                                self.onSnapshotMightHaveChanged();
                            }
                            msgAssignTask.getFutureReply().set(AssignTaskFailure.of(self.
                                    capacityModel.getAvailability()));
                        } else {

                            // A confirmed-callback child needs its parent still in progress; the
                            // parent is purged to free its capacity and marked as initiated, and a
                            // missing parent means a stray callback that is refused.
                            if (null != parentTask && parentTask.isCallbackConfirmed()) {
                                if (null == self.purgeInProgressTask(parentTask.getId())) {
                                    AgentImpl.log.warn("{}: Stray callback rejected: {}", self, task);
                                    msgAssignTask.getFutureReply().set(AssignTaskFailure.of(self.
                                            capacityModel.getAvailability()));
                                    return;
                                }
                                parentTask.onCallbackInitiated();
                            }

                            // The new task competes with the existing queue, so the task picked
                            // for offer may be a different, higher-ranked one.
                            self.assignedTasks.add(task);
                            AgentTask offerTask = this.obtainAssignedTask(self);
                            AgentImpl.log.debug("{}: offerTask {}, assign task {}", self, offerTask, task);
                            // The task counts as assigned when it is the one picked or is a
                            // target-agent task that may wait in the queue.
                            if (task == offerTask || task.getConfig().isTargetAgent()) {      // assigned
                                AgentImpl.log.debug("{}: call task.assign on {}", self, task);
                                if (task.assign(self, msgAssignTask.getSelectedSkillId(), self.station.getCdrInfo())) {
                                    msgAssignTask.getFutureReply().set(AssignTaskSuccess.get());

                                    // An assigned task that is not being offered now waits in the
                                    // personal queue.
                                    if (null == offerTask || task != offerTask) {
                                        self.onCallEnteredQueueForAgent(task);
                                    }
                                } else {
                                    msgAssignTask.getFutureReply().set(AssignTaskFailure.of(self.
                                            capacityModel.getAvailability()));
                                    // A failed assign removes the task from assignedTasks. Only if
                                    // it was the one picked is another task obtained to offer.
                                    self.assignedTasks.remove(task);
                                    // Only when the failed task was the picked one is another
                                    // queued task picked in its place.
                                    if (task == offerTask) {
                                        offerTask = this.obtainAssignedTask(self);
                                    }
                                }
                            } else {        // not assigned
                                // A task neither picked nor target-agent is not kept.
                                self.assignedTasks.remove(task);
                                msgAssignTask.getFutureReply().set(AssignTaskFailure.of(self.
                                        capacityModel.getAvailability()));
                            }

                            // A picked task replaces any current offer; passing the current state
                            // class means cancelOffer does not transition.
                            if (null != offerTask) {
                                if (null != self.offeredTask) {
                                    cancelOffer(self, ReturnReason.SWITCHED_NOT_READY, self.getState().getClass());
                                }
                                AgentImpl.log.debug("{}: assignTask: applying delayed presence ", self);
                                // Pending presence is applied before the new offer takes capacity.
                                this.applyDelayedPresence(self);
                                self.offeredTask = offerTask;
                                // Marked queued only when it needs a station and came from the
                                // queue rather than being the task just assigned.
                                self.offeredTask.getCallInfo().setQueued(self.offeredTask.isStationRequired() && task != self.offeredTask);
                                AgentImpl.log.debug("{}: assign task {}: call task.onOffered on ", self, offerTask);
                                self.offeredTask.onOffered();

                                // The offer becomes in-progress and reserves capacity together
                                // with the task types allowed to interrupt it.
                                self.inProgressTasks.put(self.offeredTask.getId(), self.offeredTask);
                                self.isCallbackOffered = self.offeredTask.isCallbackConfirmed();

                                Set<AcdTaskType> interruptsBy = EnumSet.noneOf(AcdTaskType.class);
                                for (AcdTaskType acdTaskType : AcdTaskType.values()) {
                                    if (self.offeredTask.getConfig().isInterruptsBy(acdTaskType)) {
                                        interruptsBy.add(acdTaskType);
                                    }
                                }
                                self.capacityModel.includeTask(self.offeredTask.getId(),
                                        self.offeredTask.getAcdType(),
                                        interruptsBy.toArray(new AcdTaskType[interruptsBy.size()]));

                                // Station tasks dial: DialingQueued for a task taken from the
                                // queue, DialingNotQueued for the one just assigned. Others leave
                                // the personal queue if they were queued and go straight to
                                // WaitAccept.
                                if (self.offeredTask.isStationRequired()) {
                                    if (task != self.offeredTask) {
                                        self.transition(State.DialingQueued.class);
                                    } else {
                                        self.transition(State.DialingNotQueued.class);
                                    }
                                } else {
                                    if (task != self.offeredTask) {
                                        self.onCallLeftQueueForAgent(self.offeredTask);
                                    }
                                    self.transition(State.WaitAccept.class);
                                }
                                AgentImpl.log.debug("{}: assign task {}: propagateAvailabilityChange ", self, offerTask);
                                // Availability is reported after the transition, so it reflects
                                // the reserved capacity.
                                self.propagateAvailabilityChange();
                                self.onSnapshotMightHaveChanged();
                            }
                        }
                    } else {
                        msgAssignTask.getFutureReply().set(AssignTaskFailure.of(self.capacityModel.getAvailability()));
                    }
                } catch (Exception e) {
                    AgentImpl.log.warn("Exception during task {} assigment on agent {}", task, self, e);
                    // Exceptions are logged and turned into a failure, unless a reply was already
                    // given.
                    if (!msgAssignTask.getFutureReply().isDone()) {
                        msgAssignTask.getFutureReply().set(AssignTaskFailure.of(self.capacityModel.getAvailability()));
                    }
                }
            }

            /**
             * TaskDisposed message handler
             */
            @Override
            public void onMessage(@NotNull final Message.TaskDisposed msgTaskDisposed,
                                  @NotNull final AgentImpl self) {

                // Purging returns null for unknown ids, which sends the message to the
                // unexpected-message path.
                AgentTask task = self.purgeInProgressTask(msgTaskDisposed.getTaskId());

                if (null != task) {
                    AgentTask callTask = self.getAnyTaskOfType(CALL);

                    // A preview being disposed while its child CALL is still in progress.
                    final boolean previewDisposalWithChildCall =
                            AcdTaskType.PREVIEW == task.getAcdType() && null != callTask && callTask.getParentTask() == task;

                    self.incrementStats(task.getAcdType(), task.getHandlingTime());

                    // A not-ready request becomes an empty delayed presence with reason -3,
                    // applied once tasks no longer hold the types.
                    if (null != msgTaskDisposed.getMakeAgentNotReady()) {
                        self.delayedPresence = EnumSet.noneOf(AcdTaskType.class);
                        self.delayedReasonId = -3L;
                        self.delayedUpdatedBy = msgTaskDisposed.getMakeAgentNotReady();
                    }

                    // The task is asked to reschedule only when the not-ready source is
                    // PREVIEW_END_NOT_READY.
                    boolean reschedule = msgTaskDisposed.getMakeAgentNotReady() == StateUpdateSource.PREVIEW_END_NOT_READY;

                    final long currentTimeMillis = SystemTime.asMillis();

                    // The child call is disposed along with the preview unless the disposition id
                    // equals -44.
                    final boolean needDisposeChildCall = msgTaskDisposed == null
                            || msgTaskDisposed.getDispositionId() == null
                            || !Long.valueOf(-44L).equals(msgTaskDisposed.getDispositionId());

                    // The child call receives the given disposition, while the preview itself gets
                    // none.
                    if (previewDisposalWithChildCall) {
                        if (needDisposeChildCall) {
                            self.purgeInProgressTask(callTask.getId());
                            self.incrementStats(callTask.getAcdType(), callTask.getHandlingTime());
                            callTask.onDisposedByAgent(currentTimeMillis, msgTaskDisposed.getDispositionId(), msgTaskDisposed.getDispositionTimeout(), false);
                        }

                        task.onDisposedByAgent(currentTimeMillis, null, 0L, reschedule);
                    } else {
                        task.onDisposedByAgent(currentTimeMillis, msgTaskDisposed.getDispositionId(),
                                msgTaskDisposed.getDispositionTimeout(), reschedule);
                    }

                    // Idle may now offer the next queued task.
                    self.makeNewOfferIfIdle(currentTimeMillis);
                } else {
                    self.processUnexpectedMessage(msgTaskDisposed, this);
                }
            }

            /**
             * TaskTerminated message handler
             */
            @Override
            public void onMessage(@NotNull final Message.TaskTerminated msgTaskTerminated,
                                  @NotNull final AgentImpl self) {
                String taskId = msgTaskTerminated.getTaskId();
                AgentTask task = self.purgeInProgressTask(taskId);
                if (null != task) {
                    // A terminated offer is withdrawn with no return reason; the task is not
                    // handed back.
                    if (task == self.offeredTask) {
                        cancelOffer(self, null, State.Idle.class);
                    } else {
                        // A terminated accepted preview is also revoked from the agent's session.
                        if (AcdTaskType.PREVIEW == task.getAcdType()) {
                            self.messenger.taskPreviewRevoked(task.getId(), task.getCallInfo().getOfferId(), false);
                        }
                        self.makeNewOfferIfIdle();
                    }
                } else {
                    // An id not in progress may be a queued task; every queued match is removed,
                    // leaves the personal queue and is reported not answered.
                    for (Iterator<AgentTask> it = self.assignedTasks.iterator(); it.hasNext(); ) {
                        AgentTask assignedTask = it.next();
                        if (assignedTask.getId().equals(taskId)) {
                            it.remove();
                            self.onCallLeftQueueForAgent(assignedTask);

                            self.messenger.callNotAnswered(assignedTask.getCallInfo());

                            AgentImpl.log.debug("{}: Queued task was canceled: {}", self, assignedTask);
                        }
                    }

                    // We need to recalculate availability as one
                    // of the queued tasks may have been canceled
                    self.propagateAvailabilityChange();
                }
            }

            /**
             * TaskUpdated message handler
             */
            @Override
            public void onMessage(@NotNull final Message.TaskUpdated msgTaskUpdated,
                                  @NotNull final AgentImpl self) {
                // Reports a fresh snapshot for an in-progress task without storing it as
                // stateSnapshot, so the next comparison still uses the previous one.
                String taskId = msgTaskUpdated.getTaskId();

                if (self.inProgressTasks.containsKey(taskId)) {
                    AgentStateHolder prevSnapshot = self.stateSnapshot;
                    AgentStateHolder currSnapshot = new AgentStateHolder(self.capacityModel.getPresence(), self
                            .getReasonId(), self.offeredTask, self.getAcceptedTasks(), self.wrappedTasks);

                    self.listener.onStateChanged(self, prevSnapshot, currSnapshot);
                }
            }

            /**
             * CallbackDialingFailed message handler
             */
            @Override
            public void onMessage(@NotNull final Message.CallbackDialingFailed msgCallbackDialingFailed,
                                  @NotNull final AgentImpl self) {
                // An unknown id goes to the unexpected-message path.
                AgentTask task = self.purgeInProgressTask(msgCallbackDialingFailed.getTaskId());

                if (null != task) {
                    // A station failure forces the agent not ready and marks the callback failed;
                    // any other failure disposes the task with disposition -1.
                    if (msgCallbackDialingFailed.isStationIssue()) {
                        self.sendAgentForcedNotReady(StateUpdateSource.AUTO_NOT_READY);
                        self.propagateAvailabilityChange();
                        self.onSnapshotMightHaveChanged();

                        task.onCallbackFailed();
                    } else {
                        task.onDisposedByAgent(Long.valueOf(-1L), 0L, false);
                    }

                    self.makeNewOfferIfIdle();
                } else {
                    self.processUnexpectedMessage(msgCallbackDialingFailed, this);
                }
            }

            /**
             * TaskWrapped message handler
             */
            @Override
            public void onMessage(@NotNull final Message.TaskWrapped msgTaskWrapped,
                                  @NotNull final AgentImpl self) {
                // Only in-progress ids are recorded, and the snapshot is refreshed either way.
                if (self.inProgressTasks.containsKey(msgTaskWrapped.getTaskId())) {
                    self.wrappedTasks.add(msgTaskWrapped.getTaskId());
                } else {
                    self.processUnexpectedMessage(msgTaskWrapped, this);
                }
                self.onSnapshotMightHaveChanged();
            }

            /**
             * ParkedCallAdded message handler
             */
            @Override
            public void onMessage(@NotNull final Message.ParkedCallAdded msgParkedCallAdded,
                                  @NotNull final AgentImpl self) {
                // While any parked call exists, shouldSwitchOver is false.
                self.parkedCalls.add(msgParkedCallAdded.getCallId());
            }

            /**
             * ParkedCallRemoved message handler
             */
            @Override
            public void onMessage(@NotNull final Message.ParkedCallRemoved msgParkedCallRemoved,
                                  @NotNull final AgentImpl self) {
                // Removing the last parked call can allow a switchover or a new offer.
                self.parkedCalls.remove(msgParkedCallRemoved.getCallId());
                self.makeNewOfferIfIdle();
            }

            /**
             * StationDisconnected message handler
             */
            @Override
            public void onMessage(@NotNull final Message.StationDisconnected msgStationDisconnected,
                                  @NotNull final AgentImpl self) {
                // ignore. task is not terminated after station disconnect
            }

            /**
             * SwitchoverStarted message handler
             */
            @Override
            public void onMessage(@NotNull final Message.SwitchoverStarted msgSwitchoverStarted,
                                  @NotNull final AgentImpl self) {
                // From here on domainMigrationHasStarted is true, and logout releases the agent
                // resource.
                self.switchoverMgr = msgSwitchoverStarted.getSwitchoverMgr();
            }

            /**
             * DomainMigrated message handler
             */
            @Override
            public void onMessage(@NotNull final Message.DomainMigrated domainMigrated,
                                  @NotNull final AgentImpl self) {
                // Non-CALL tasks can no longer be queued; Idle re-enters to re-evaluate offers.
                self.domainMigrated = true;
                self.makeNewOfferIfIdle();
            }
        } // State.Working


        /**
         * Waiting state without an offer; each entry, including re-entry from makeNewOfferIfIdle,
         * tries to offer the best queued task.
         */
        public static final class Idle extends Working {

            /**
             * Constructor
             */
            public Idle() {
                super();
            }

            /**
             * Pending presence is applied first, so the queued task is checked against the agent's
             * latest presence.
             */
            @Override
            public void onEnter(@NotNull final AgentImpl self, @NotNull final State prevState, final long currentTimeMillis) {
                this.applyDelayedPresence(self);

                self.offeredTask = this.obtainAssignedTask(self);
                AgentImpl.log.debug("IDLE enter offered={}", self.offeredTask);
                if (null != self.offeredTask) {
                    // Every task offered here comes from the queue, so a station task always goes
                    // through DialingQueued.
                    self.offeredTask.getCallInfo().setQueued(self.offeredTask.isStationRequired());
                    self.offeredTask.onOffered();

                    self.inProgressTasks.put(self.offeredTask.getId(), self.offeredTask);
                    self.isCallbackOffered = self.offeredTask.isCallbackConfirmed();

                    Set<AcdTaskType> interruptsBy = EnumSet.noneOf(AcdTaskType.class);
                    for (AcdTaskType acdTaskType : AcdTaskType.values()) {
                        if (self.offeredTask.getConfig().isInterruptsBy(acdTaskType)) {
                            interruptsBy.add(acdTaskType);
                        }
                    }
                    self.capacityModel.includeTask(self.offeredTask.getId(),
                            self.offeredTask.getAcdType(),
                            interruptsBy.toArray(new AcdTaskType[interruptsBy.size()]));

                    if (self.offeredTask.isStationRequired()) {
                        self.transition(State.DialingQueued.class);
                    } else {
                        // A task without a station leaves the personal queue as it goes straight
                        // to WaitAccept.
                        self.onCallLeftQueueForAgent(self.offeredTask);
                        self.transition(State.WaitAccept.class);
                    }
                }

                // Runs after any transition triggered above, reporting availability and a snapshot
                // whether or not an offer was made.
                self.propagateAvailabilityChange();
                self.onSnapshotMightHaveChanged(currentTimeMillis);
            }

            /**
             * offeredTask is set only while the agent leaves Idle, so there is nothing to cancel.
             */
            @Override
            void cancelOffer(@NotNull final AgentImpl self,
                             @Nullable final ReturnReason reason,
                             @NotNull final Class<? extends State> nextState) {
                // No offer in state IDLE
            }

            /**
             * SkillTaskNotFound message handler, used in Idle state to initiate agent switchover when the last caller leaves agent skill.
             */
            @Override
            public void onMessage(@NotNull final Message.SkillTaskNotFound msgSkillTaskNotFound,
                                  @NotNull final AgentImpl self) {
                // The last queued caller leaving a skill lets an idle, empty agent release its
                // resource and wait for logout.
                if (self.shouldSwitchOver()) {
                    self.switchoverMgr.releaseResource(ResourceType.AGENT, self.id);
                    self.transition(State.WaitLogout.class);
                }
            }

        } // State.Idle


        /**
         * Holds the station for the offered task from entry to exit; the subclasses differ in
         * personal-queue handling.
         */
        public static abstract class Dialing extends Working {

            /**
             * Constructor
             */
            public Dialing() {
                super();
            }

            @Override
            public void onEnter(@NotNull final AgentImpl self, @NotNull final State prevState) {
                // Station acquisition is limited by the task's configured dial timeout.
                int configuredDialTimeout = self.offeredTask.getConfig().getDialTimeout();
                self.station.acquire(self, configuredDialTimeout);
                self.offeredTask.onDialing();
                self.onSnapshotMightHaveChanged();
            }

            /**
             * Every exit releases the station, including the move to WaitAccept after acquisition.
             */
            @Override
            public void onExit(@NotNull final AgentImpl self, @NotNull final State nextState) {
                self.station.release(self);
            }

            /**
             * StationReserved message handler
             */
            @Override
            public void onMessage(@NotNull final Message.StationReserved msgStationReserved,
                                  @NotNull final AgentImpl self) {
                // A reserved station means dialing has begun for the offered task.
                self.messenger.dialingStarted(self.offeredTask.getCallInfo());
            }

            /**
             * StationUnavailable message handler
             */
            @Override
            public void onMessage(@NotNull final Message.StationUnavailable msgStationUnavailable,
                                  @NotNull final AgentImpl self) {

                // Repeated failures start the reconnect ban used by isStationReady.
                if (self.dialFailureCounter.onDialFailed()) {
                    // multiple dial failures detected
                    self.stationReconnectBanedTill = SystemTime.asMillis() + STATION_RECONNECT_BAN_PERIOD;
                }

                ReturnReason returnReason;

                // No answer forces not-ready only when configured, while any other failure always
                // does so with HOOK_STATE_ERROR.
                if (msgStationUnavailable.getReason() == StationResult.NO_ANSWER) {
                    if (self.offeredTask.getConfig().isPlaceOnBreakIfNoAnswer()) {
                        self.sendAgentForcedNotReady(StateUpdateSource.AUTO_NOT_READY);
                        self.propagateAvailabilityChange();
                        self.onSnapshotMightHaveChanged();
                    }
                    returnReason = ReturnReason.DIALING_TIMEOUT;

                    if (self.offeredTask.isTransferredAndNotRetrieved()) {
                        self.messenger.transferNotAnswered();
                    }
                } else {
                    self.sendAgentForcedNotReady(StateUpdateSource.HOOK_STATE_ERROR);
                    self.propagateAvailabilityChange();
                    self.onSnapshotMightHaveChanged();
                    returnReason = ReturnReason.DIALING_ERROR;
                }

                // Cancelled with the chosen return reason, returning to Idle.
                cancelOffer(self, returnReason, State.Idle.class);
            }

            /**
             * TaskTerminated message handler
             */
            @Override
            public void onMessage(@NotNull final Message.TaskTerminated msgTaskTerminated,
                                  @NotNull final AgentImpl self) {
                // Unlike Working, a queued termination here is not reported as not answered and
                // availability is not re-propagated.
                String taskId = msgTaskTerminated.getTaskId();
                AgentTask task = self.purgeInProgressTask(taskId);
                if (null != task) {
                    if (task == self.offeredTask) {
                        // A transferred call that was never retrieved is reported as not answered
                        // before the offer is cancelled.
                        if (self.offeredTask.isTransferredAndNotRetrieved()) {
                            self.messenger.transferNotAnswered();
                        }
                        cancelOffer(self, null, State.Idle.class);
                    } else {
                        self.makeNewOfferIfIdle();
                    }
                } else {
                    for (Iterator<AgentTask> it = self.assignedTasks.iterator(); it.hasNext(); ) {
                        AgentTask assignedTask = it.next();
                        if (assignedTask.getId().equals(taskId)) {
                            it.remove();
                            self.onCallLeftQueueForAgent(assignedTask);

                            AgentImpl.log.debug("{}: Queued task was canceled: {}", self, assignedTask);
                        }
                    }
                }
            }

        } // State.Dialing


        /**
         * Dialing for a task that came from the personal queue, so leaving this state also removes
         * it from that queue.
         */
        public static class DialingQueued extends Dialing {

            /**
             * StationAcquired message handler
             */
            @Override
            public void onMessage(@NotNull final Message.StationAcquired msgStationAcquired,
                                  @NotNull final AgentImpl self) {
                // CALL offers get their call info prepared once the station is acquired.
                if (self.offeredTask.getAcdType() == CALL) {
                    self.router.getACDManager().prepareCallInfo(self.offeredTask, msgStationAcquired.isReconnected());
                }

                // The task leaves the personal queue before the offer is shown to the agent.
                self.onCallLeftQueueForAgent(self.offeredTask);
                self.transition(State.WaitAccept.class);
            }

            /**
             * Order: leave queue, cancel dialing, return task when a reason is given, report not
             * answered, purge, then transition.
             */
            @Override
            void cancelOffer(@NotNull final AgentImpl self,
                             @Nullable final ReturnReason reason,
                             @NotNull final Class<? extends State> nextState) {
                self.onCallLeftQueueForAgent(self.offeredTask);

                self.messenger.dialingCanceled(self.offeredTask.getCallInfo());
                if (null != reason) {
                    self.offeredTask.onReturned(reason);
                }

                self.messenger.callNotAnswered(self.offeredTask.getCallInfo());
                self.purgeInProgressTask(self.offeredTask.getId());
                if (self.getState().getClass() != nextState) {
                    self.transition(nextState);
                }
            }

        }


        /**
         * Dialing for the task just assigned; it never entered the personal queue, so no
         * queue-leave is sent.
         */
        public static final class DialingNotQueued extends Dialing {

            /**
             * StationAcquired message handler
             */
            @Override
            public void onMessage(@NotNull final Message.StationAcquired msgStationAcquired,
                                  @NotNull final AgentImpl self) {
                // CALL offers get their call info prepared once the station is acquired.
                if (self.offeredTask.getAcdType() == CALL) {
                    self.router.getACDManager().prepareCallInfo(self.offeredTask, msgStationAcquired.isReconnected());
                }

                self.transition(State.WaitAccept.class);
            }

            /**
             * Same as DialingQueued's cancel without the personal-queue step.
             */
            @Override
            void cancelOffer(@NotNull final AgentImpl self,
                             @Nullable final ReturnReason reason,
                             @NotNull final Class<? extends State> nextState) {
                self.messenger.dialingCanceled(self.offeredTask.getCallInfo());
                if (null != reason) {
                    self.offeredTask.onReturned(reason);
                }
                self.messenger.callNotAnswered(self.offeredTask.getCallInfo());
                self.purgeInProgressTask(self.offeredTask.getId());
                if (self.getState().getClass() != nextState) {
                    self.transition(nextState);
                }
            }
        }


        /**
         * The offer is shown to the agent and waits for accept, reject or the dial-timeout.
         */
        public static final class WaitAccept extends Working {

            /**
             * Constructor
             */
            public WaitAccept() {
                super();
            }

            /**
             * Works on a copy of the call info, so the parent's selected skill and forced
             * auto-answer affect only the message, not the task.
             */
            @Override
            public void onEnter(@NotNull final AgentImpl self, @NotNull final State prevState) {
                // Notify listeners
                long benchmarkStart = System.currentTimeMillis();
                CallInfo offeredCallInfo = new CallInfo(self.offeredTask.getCallInfo());
                AgentTask parentTask = self.offeredTask.getParentTask();
                if (null != parentTask) {
                    offeredCallInfo.setSkillId(parentTask.getSelectedSkillId());
                }
                if (self.forceAutoAnswer) {
                    offeredCallInfo.setAutoAnswerForced(true);
                }

                self.messenger.taskOffered(offeredCallInfo);
                long takenTime = System.currentTimeMillis() - benchmarkStart;
                AgentImpl.log.debug("taskOfferedToAgent: task={}, agent={}, takenTime={}",
                        self.offeredTask, self, takenTime);

                // The new index makes timeouts from earlier offers stale.
                int stateIndex = AgentImpl.lastStateIndex.incrementAndGet();
                self.stateIndex = stateIndex;
                // After the dial timeout the scheduler thread hands off to the executor, which
                // posts StateTimeout carrying this entry's index.
                self.stateTimeoutFuture = self.scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        self.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                self.sendMessage(new Message.StateTimeout(stateIndex));
                            }
                        });
                    }
                }, self.offeredTask.getConfig().getDialTimeout(), TimeUnit.MILLISECONDS);
                self.onSnapshotMightHaveChanged();
            }

            @Override
            public void onExit(@NotNull final AgentImpl self, @NotNull final State nextState) {
                // cancel(false) does not interrupt a callback already running; a message it still
                // posts carries a stale index.
                self.stateTimeoutFuture.cancel(false);
            }

            /**
             * AcceptTask message handler
             */
            @Override
            public void onMessage(@NotNull final Message.AcceptTask msgAcceptTask,
                                  @NotNull final AgentImpl self) {
                long expectedOfferId = self.offeredTask.getCallInfo().getOfferId();
                long actualOfferId = msgAcceptTask.getOfferId();
                // Both the task id and the offer id must match the current offer.
                if (msgAcceptTask.getTaskId().equals(self.offeredTask.getId())
                        && expectedOfferId == actualOfferId) {
                    msgAcceptTask.getFutureReply().set(true);

                    if (self.offeredTask.getAcdType() == CALL) {
                        // Whole seconds since task creation, e.g. 12345 ms gives 12, recorded
                        // against the selected skill.
                        int queueTime = (int) ((SystemTime.asMillis() - self.offeredTask.getCreateTime()) / 1000);
                        self.router.appendWaitTimeStat(self.offeredTask.getSelectedSkillId(), queueTime);
                    }

                    self.offeredTask.onAccepted(msgAcceptTask.getAgentSession(), msgAcceptTask.isPlayTone(),
                            msgAcceptTask.isPlaceOnHold());

                    // Notify listeners
                    final RouterAgentListener.TaskType externalType;
                    // Manual calls are reported as ManualCall before the type is looked at.
                    if (self.offeredTask.isManualCall()) {
                        externalType = RouterAgentListener.TaskType.ManualCall;
                    } else if (self.offeredTask.getAcdType() == CALL) {
                        externalType = RouterAgentListener.TaskType.Call;
                    } else if (self.offeredTask.getAcdType() == PREVIEW) {
                        externalType = RouterAgentListener.TaskType.Preview;
                    } else if (self.offeredTask.getAcdType() == VOICEMAIL) {
                        externalType = RouterAgentListener.TaskType.Voicemail;
                    } else { // Just to protect
                        throw new AssertionError("Must never reach this point!");
                    }

                    self.onTaskAccepted(self.offeredTask.getCampaignId(), externalType);

                    // The task stays in inProgressTasks; Idle.onEnter replaces offeredTask, so the
                    // task is counted as accepted from then on.
                    self.transition(State.Idle.class);
                } else {
                    msgAcceptTask.getFutureReply().set(false);
                    AgentImpl.log.warn("{}: Invalid offer id on accept: task={}, expectedOfferId={}, " +
                                    "actualOfferId={}",
                            self, self.offeredTask, expectedOfferId, actualOfferId);
                }
            }

            /**
             * TaskRejected message handler
             */
            @Override
            public void onMessage(@NotNull final Message.TaskRejected msgTaskRejected,
                                  @NotNull final AgentImpl self) {
                long expectedOfferId = self.offeredTask.getCallInfo().getOfferId();
                long actualOfferId = msgTaskRejected.getOfferId();
                if (msgTaskRejected.getTaskId().equals(self.offeredTask.getId())
                        && expectedOfferId == actualOfferId) {
                    // A matching reject returns the task as REJECTED without sending a revoke.
                    cancelOffer(self, REJECTED, State.Idle.class);
                } else {
                    AgentImpl.log.warn("{}: Invalid offer id on reject: task={}, expectedOfferId={}," +
                                    " actualOfferId={}",
                            self, self.offeredTask, expectedOfferId, actualOfferId);
                }
            }


            /**
             * TaskDisposed message handler
             */
            @Override
            public void onMessage(@NotNull final Message.TaskDisposed msgTaskDisposed,
                                  @NotNull final AgentImpl self) {
                // Disposal of another in-progress task uses the Working handler; disposal of the
                // offered task itself is unexpected here.
                if (null != self.offeredTask && !msgTaskDisposed.getTaskId().equals(self.offeredTask.getId())) {
                    super.onMessage(msgTaskDisposed, self);
                } else {
                    self.processUnexpectedMessage(msgTaskDisposed, this);
                }
            }

            /**
             * StationDisconnected message handler
             */
            @Override
            public void onMessage(@NotNull final Message.StationDisconnected msgStationDisconnected,
                                  @NotNull final AgentImpl self) {
                // Only CALL offers are withdrawn on disconnect, with DIALING_ERROR.
                if (null != self.offeredTask) {
                    if (AcdTaskType.CALL == self.offeredTask.getAcdType()) {
                        cancelOffer(self, ReturnReason.DIALING_ERROR, State.Idle.class);
                    }
                }
            }

            /**
             * StateTimeout message handler
             */
            @Override
            public void onMessage(@NotNull final Message.StateTimeout msgStateTimeout,
                                  @NotNull final AgentImpl self) {
                // Only the timeout scheduled by the current entry cancels the offer.
                if (msgStateTimeout.getStateIndex() == self.stateIndex) {
                    if (self.offeredTask.getConfig().isPlaceOnBreakIfNoAnswer()) {
                        self.sendAgentForcedNotReady(StateUpdateSource.AUTO_NOT_READY);
                        self.propagateAvailabilityChange();
                    }

                    if (self.offeredTask.isTransferredAndNotRetrieved()) {
                        self.messenger.transferNotAnswered();
                    }

                    cancelOffer(self, ReturnReason.DIALING_TIMEOUT, State.Idle.class);
                } else {
                    self.processUnexpectedMessage(msgStateTimeout, this);
                }
            }

            @Override
            void cancelOffer(@NotNull final AgentImpl self,
                             @Nullable final ReturnReason reason,
                             @NotNull final Class<? extends State> nextState) {
                AgentTask oTask = self.offeredTask;

                // A rejected offer is not revoked, since the agent declined it; any other reason
                // revokes it.
                if (reason != REJECTED && null != oTask) {
                    revokeTask(self, oTask, false);
                }

                // Counts the unanswered offer with zero handling time.
                self.incrementStats(oTask.getAcdType(), 0L);

                if (null != reason) {
                    oTask.onReturned(reason);
                }

                self.messenger.callNotAnswered(oTask.getCallInfo());
                // Frees the offered capacity and marks a task just completed for the next
                // availability propagation.
                self.purgeInProgressTask(oTask.getId());

                if (self.getState().getClass() != nextState) {
                    self.transition(nextState);
                }
            }

        } // State.WaitAccept


        /**
         * Agent whose resource was released for switchover; it handles only logout, availability
         * and skill-snapshot requests until LoggedOut.
         */
        public static final class WaitLogout extends LogoutMixin {

            /**
             * Constructor
             */
            public WaitLogout() {
                super();
            }

            @Override
            public void onMessage(@NotNull final Message.UpdateCallFilter msgUpdateCallFilter,
                                  @NotNull final AgentImpl self) {
                msgUpdateCallFilter.getFutureReply().set(false);
            }

            /**
             * No offer can exist here, so a call is only logged.
             */
            @Override
            void cancelOffer(@NotNull final AgentImpl self,
                             @Nullable final ReturnReason reason,
                             @NotNull final Class<? extends State> nextState) {
                AgentImpl.log.warn("{}: Unexpected method call cancelOffer(...) in state WAIT_LOGOUT", this);
            }

        }


        /**
         * After logout, requests still get default replies and everything else is logged as
         * unexpected.
         */
        public static final class Terminal extends State {

            /**
             * UpdateCallFilter message handler
             */
            @Override
            public void onMessage(@NotNull final Message.UpdateCallFilter msgUpdateCallFilter,
                                  @NotNull final AgentImpl self) {
                msgUpdateCallFilter.getFutureReply().set(false);
            }

            /**
             * GetAvailability message handler
             */
            @Override
            public void onMessage(@NotNull final Message.GetAvailability msgGetAvailability,
                                  @NotNull final AgentImpl self) {
               // A logged-out agent always reports LOGGED_OUT.
               msgGetAvailability.getFutureReply().set(AcdAgentAvailability.LOGGED_OUT);
            }

            /**
             * GetSkillSnapshot message handler
             */
            @Override
            public void onMessage(@NotNull Message.GetSkillSnapshot msgGetSkillSnapshot,
                                  @NotNull AgentImpl self) {
                // Same all-false snapshot as the base handler, without logging.
                msgGetSkillSnapshot.getFutureReply().set(
                        new SkillSnapshot(false, false, null, null, false, null, null));
            }
        }

    } // State

    /**
     * Keeps a requested filter only when it fits current tasks and drops it otherwise; returns
     * whether a filter is set afterwards.
     */
    private boolean setTaskFilter(AgentTaskFilter taskFilter) {
        AgentImpl self = this;
        boolean enabled = null != taskFilter;

        if (enabled) {
            try {
                taskFilter.accept(new AgentTaskFilterVisitor<Void>() {
                    @Override
                    public Void visit(AgentTaskFilterTaskId taskFilter) throws Exception {
                        final String taskId = taskFilter.getTaskId();

                        // A task-id filter is kept only when it names a task.
                        self.taskFilter = null != taskId ? taskFilter : null;

                        return null;
                    }

                    @Override
                    public Void visit(AgentTaskFilterParentId taskFilter) throws Exception {
                        final String parentId = taskFilter.getParentId();
                        boolean hasCallOrPreviewInProgress = false;

                        // Without a parent id, the filter is kept only when every in-progress task
                        // can be interrupted by a CALL.
                        if (null == parentId) {
                            for (AgentTask task : self.inProgressTasks.values()) {
                                if (!task.getConfig().isInterruptsBy(CALL)) {
                                    hasCallOrPreviewInProgress = true;
                                    break;
                                }
                            }

                            self.taskFilter = !hasCallOrPreviewInProgress ? taskFilter : null;
                            return null;
                        }

                        // With a parent in progress, every other in-progress task must be
                        // interruptible by the parent's type; a parent not in progress drops the
                        // filter.
                        if (self.inProgressTasks.containsKey(parentId)) {
                            AgentTask parentTask = self.inProgressTasks.get(parentId);

                            for (AgentTask task : self.inProgressTasks.values()) {
                                if (!parentId.equals(task.getId())
                                        && !task.getConfig().isInterruptsBy(parentTask.getAcdType())) {
                                    hasCallOrPreviewInProgress = true;
                                    break;
                                }
                            }

                            self.taskFilter = !hasCallOrPreviewInProgress ? taskFilter : null;
                            return null;
                        }

                        self.taskFilter = null;
                        return null;
                    }

                    @Override
                    public Void visit(AgentTaskFilterCallType taskFilter) throws Exception {
                        // Call-type filters are always kept.
                        self.taskFilter = taskFilter;
                        return null;
                    }
                });
            } catch (Exception e) {
                // A visitor failure leaves no filter.
                this.taskFilter = null;
            }
        } else {
            // Clearing an existing filter updates the router at once, since the filter had hidden
            // this agent's real availability.
            if (null != this.taskFilter) {
                // filter was removed, but nothing done till this moment
                // router and agent are in inconsistent state, need to update router
                Set<AcdTaskType> availability = this.capacityModel.getAvailability();

                this.router.updateAgent(this, this.getActiveSkillsOrdered(), this.configuredSkills,
                        this.configuredSkills, this.getActiveSkillIds(), this.getActiveSkillIds(), availability,
                        this.prevAvailability);
            }

            this.taskFilter = null;
        }

        return null != this.taskFilter;
    }

    /**
     * Uses the current time; see the overload.
     */
    @Deprecated
    private void makeNewOfferIfIdle() {
        makeNewOfferIfIdle(SystemTime.asMillis());
    }

    /**
     * In Idle, re-entering Idle runs onEnter again to pick a queued task; in other states only the
     * snapshot is refreshed.
     */
    private void makeNewOfferIfIdle(long currentTimeMillis) {
        if (this.getState() instanceof State.Idle) {
            transition(State.Idle.class, currentTimeMillis);
        } else {
            onSnapshotMightHaveChanged(currentTimeMillis);
        }
    }

    @Deprecated
    private void onSnapshotMightHaveChanged() {
        onSnapshotMightHaveChanged(SystemTime.asMillis());
    }

    /**
     * A state change goes to onStateChanged; otherwise a reason-code change goes to
     * onReasonCodeChanged. The snapshot is stored either way, and listener failures are logged.
     */
    private void onSnapshotMightHaveChanged(long currentTimeMillis) {
        try {
            AgentStateHolder prevSnapshot = stateSnapshot;
            AgentStateHolder currSnapshot = new AgentStateHolder(currentTimeMillis, capacityModel.getPresence(), getReasonId(),
                    offeredTask, getAcceptedTasks(), wrappedTasks);
            if (currSnapshot.isStateChange(prevSnapshot)) {
                listener.onStateChanged(this, prevSnapshot, currSnapshot);
            } else if (currSnapshot.isReasonCodeChange(prevSnapshot)) {
                listener.onReasonCodeChanged(this, currSnapshot);
            }
            stateSnapshot = currSnapshot;
        } catch (Exception e) {
            AgentImpl.log.error(this + ": exception while updating AgentStateListener", e);
        }
    }

    /**
     * Only types in the mask change, e.g. old {CALL, VOICEMAIL}, masked {PREVIEW}, mask {CALL,
     * PREVIEW} gives {PREVIEW, VOICEMAIL}.
     */
    private void processPresenceChanged(@NotNull final Set<AcdTaskType> maskedPresence,
                                        @NotNull final Set<AcdTaskType> mask,
                                        long reasonId,
                                        @NotNull final StateUpdateSource updatedBy) {
        Set<AcdTaskType> oldPresence = capacityModel.getPresence();
        EnumSet<AcdTaskType> presence = EnumSet.copyOf(oldPresence);

        presence.removeAll(mask);
        presence.addAll(Sets.intersection(maskedPresence, mask));

        capacityModel.setPresence(presence);

        long oldReasonId = this.reasonId;

        this.reasonId = reasonId;

        propagatePresenceChange(oldPresence, oldReasonId, updatedBy);
    }

    /**
     * Gaining CALL presence stamps both last-available moments. The messenger is told when
     * presence or reason changed, except for changes the agent made itself, and PERMISSION_REMOVED
     * is sent with reason -5.
     */
    private void propagatePresenceChange(@NotNull final Set<AcdTaskType> oldPresence, long oldReasonId,
                                         @NotNull final StateUpdateSource source) {
        Set<AcdTaskType> presence = capacityModel.getPresence();

        if (!oldPresence.contains(CALL) && presence.contains(CALL)) {
            this.lastAvailMoment = SystemTime.asMillis();
            this.lastAvailMomentExMc = this.lastAvailMoment;
        }

        if (!oldPresence.equals(presence) || oldPresence.equals(presence) && oldReasonId != getReasonId()) {
            if (StateUpdateSource.PERMISSION_REMOVED == source) {
                messenger.presenceChanged(capacityModel.getPresence(), -5L,
                        null, 0L, source);
            } else if (source != StateUpdateSource.AGENT) {
                messenger.presenceChanged(capacityModel.getPresence(), this.getReasonId(),
                        null, 0L, source);
            }
        }
    }

    /**
     * Only tasks marked to show in the queue are announced.
     */
    private void onCallEnteredQueueForAgent(@NotNull final AgentTask task) {
        if (task.shouldShowInQueue()) {
            messenger.callEnteredPersonalQueue(task);
        }
    }

    /**
     * Mirrors onCallEnteredQueueForAgent for the same tasks.
     */
    private void onCallLeftQueueForAgent(@NotNull final AgentTask task) {
        if (task.shouldShowInQueue()) {
            messenger.callLeftPersonalQueue(task.getId());
        }
    }

    /**
     * The router is updated when availability changed, a switchover is possible, an update is
     * forced, or a task just completed while something is available.
     */
    private void propagateAvailabilityChange(boolean forced) {
        Set<AcdTaskType> availability = capacityModel.getAvailability();

        AgentImpl.log.debug("propagateAvailabilityChange prevAvailability={} availability={} justCompleted={}",
                prevAvailability, availability, taskJustCompleted);

        if (!availability.equals(prevAvailability) || shouldSwitchOver() || forced || (taskJustCompleted && !availability.isEmpty())) {
            this.router.updateAgent(this, getActiveSkillsOrdered(), this.configuredSkills,
                    this.configuredSkills, getActiveSkillIds(), getActiveSkillIds(), availability, prevAvailability);
        }

        // onAvailable fires on becoming available for both CALL and PREVIEW. onUnavailable fires
        // on losing CALL, or after a completed task, when neither CALL nor PREVIEW is in progress;
        // e.g. {CALL, PREVIEW} to {} with nothing in progress.
        if ((!prevAvailability.contains(CALL) || !prevAvailability.contains(PREVIEW))
                && availability.contains(CALL) && availability.contains(PREVIEW)) {
            onAvailable();
        } else if ((prevAvailability.contains(CALL) || taskJustCompleted) && !availability.contains(CALL)
                && getAnyTaskOfType(CALL) == null && getAnyTaskOfType(PREVIEW) == null) {
            onUnavailable();
        }

        // The completion flag counts for one propagation only.
        taskJustCompleted = false;
        prevAvailability = availability;
    }

    private void propagateAvailabilityChange() {
        propagateAvailabilityChange(false);
    }

    /**
     * Removes a task from progress and frees its capacity, returning null for unknown ids so
     * callers can detect stale messages.
     */
    private AgentTask purgeInProgressTask(@NotNull final String taskId) {
        AgentTask task = inProgressTasks.remove(taskId);

        if (null != task) {
            wrappedTasks.remove(taskId);
            // The used skill is rotated within its level, changing the order sent to the router.
            rotateSkill(task.getSelectedSkillId());

            // remember old availabilities
            boolean wasAvailableForPreview = capacityModel.isAvailableFor(PREVIEW);
            boolean wasAvailableForCall = capacityModel.isAvailableFor(CALL);

            capacityModel.excludeTask(task.getId());

            // see will be available after task done
            boolean nowAvailableForPreview = capacityModel.isAvailableFor(PREVIEW);
            boolean nowAvailableForCall = capacityModel.isAvailableFor(CALL);

            // set last avail moment if available status changed from not available to available
            if (!wasAvailableForPreview && nowAvailableForPreview
                    || !wasAvailableForCall && nowAvailableForCall) {
                this.lastAvailMoment = SystemTime.asMillis();

                if (!task.isManualCall()) {
                    this.lastAvailMomentExMc = this.lastAvailMoment;
                }

            }

            this.taskJustCompleted = true;
        }

        return task;
    }

    /**
     * Adds the handling time and one task to every window of the type.
     */
    private void incrementStats(@NotNull final AcdTaskType taskType, long handledTime) {
        EnumMap<SkillTransferAlgorithmTimeWindow, Long> timesByType = handledTaskTimes.get(taskType);
        EnumMap<SkillTransferAlgorithmTimeWindow, Integer> countsByType = handledTaskCounts.get(taskType);
        for (SkillTransferAlgorithmTimeWindow statPeriod : SkillTransferAlgorithmTimeWindow.values()) {
            timesByType.put(statPeriod, handledTime + timesByType.get(statPeriod));
            countsByType.put(statPeriod, 1 + countsByType.get(statPeriod));
        }
    }

    /**
     * Empties presence with reason -3 and tells the messenger directly, bypassing
     * propagatePresenceChange; callers propagate availability themselves.
     */
    private void sendAgentForcedNotReady(@NotNull final StateUpdateSource source) {
        EnumSet<AcdTaskType> forcedPresence = EnumSet.noneOf(AcdTaskType.class);

        capacityModel.setPresence(forcedPresence);
        this.reasonId = -3L;
        messenger.presenceChanged(forcedPresence, reasonId, null, 0L, source);
    }

    /**
     * Rotates skills when skill used for call
     */
    private void rotateSkill(Long skillId) {
        // A skill id sits in at most one level, so only that level changes.
        for (SameLevelSkills sameLevelSkills : activeSkills.values()) {
            sameLevelSkills.rotateSkill(skillId);
        }
    }

    /**
     * Called on relogin of agent, resends the agent's task state to agent
     */
    private void resendTaskOnRelogin(@NotNull final AgentTask task) {
        // An offered task is resent as dialing in DialingQueued and as offered in any other state.
        if (task == offeredTask) {
            if (getState() instanceof State.DialingQueued) {
                messenger.dialingStarted(task.getCallInfo());
            } else {
                messenger.taskOffered(task.getCallInfo());
            }
        }

        // CALL tasks are resent as pending only once wrapped, without recording info; other types
        // are always resent as pending.
        if (task.getAcdType() == CALL) {
            if (wrappedTasks.contains(task.getId())) {
                messenger.taskPending(
                        new ActiveCallInfo(task.getCallInfo(), RecordingInfo.NO_RECORDING),
                        true);
            }
        } else {
            messenger.taskPending(task.getCallInfo(), false);
        }
    }

    private void applyConfig(@NotNull final UserValue user) {
        // Apply capacity configuration
        SccUserConfigValue sccConfig = user.getSccConfig();

        // A missing configuration enables voice; voicemail also needs user flag bit 37.
        boolean voiceEnabled = null == sccConfig || sccConfig.isMediaEnabled(MediaType.VOICE);
        int capacityCall = voiceEnabled ? 1 : 0;
        int capacityPreview = voiceEnabled ? 1 : 0;
        int capacityVm = voiceEnabled && FlagsUtil.isSet(user.getFlags(), 37) ? 1 : 0;

        canControlSkills = FlagsUtil.isSet(user.getFlags(), 53);

        AgentImpl.log.debug("{}: applyUserConfig: canControlSkills={}, capacityCalls={}, " +
                        "capacityPreview={}, capacityVm={}",
                this, canControlSkills, capacityCall, capacityPreview, capacityVm);

        // Collect configured skills
        ImmutableMap.Builder<Long, Long> configuredSkillsBuilder = ImmutableMap.builder();

        for (UserSkillLevelValue skillValue : user.getUserSkillLevels()) {
            configuredSkillsBuilder.put(skillValue.getUserGroupId(), skillValue.getLevel());
        }

        // Skill 0 is always configured at the default level.
        configuredSkillsBuilder.put(0L, CCACDManager.DEFAULT_SKILL_LEVEL); // default skill

        // Skills are applied before capacity, so presence changes go out after the router knows
        // the skills.
        updateConfiguredSkills(configuredSkillsBuilder.build());
        updateCapacityModel(capacityCall, capacityPreview, capacityVm);
    }

    /**
     * Deactivates active skills that are no longer configured, skill 0 excepted. Retained skills
     * take their new level, and new ones are activated only when the agent cannot control skills.
     */
    private void updateConfiguredSkills(@NotNull ImmutableMap<Long, Long> configuredSkills) {


        ImmutableMap<Long, Long> oldConfiguredSkills = this.configuredSkills;
        ImmutableSet<Long> oldActiveSkillIds = getActiveSkillIds();

        this.configuredSkills = configuredSkills;

        Set<Long> removedActiveSkills = Sets.newHashSetWithExpectedSize(oldConfiguredSkills.size());

        for (Map.Entry<Long, Long> oldConfiguredSkill : oldConfiguredSkills.entrySet()) {
            Long skillId = oldConfiguredSkill.getKey();

            if (!configuredSkills.containsKey(skillId)) {
                if (skillId != 0L) {
                    if (oldActiveSkillIds.contains(skillId)) {
                        removeActiveSkill(skillId);
                        removedActiveSkills.add(skillId);
                    }
                }
            }
        }

        // When canControlSkills is set, newly configured skills are not activated here

        Set<Long> retainedActiveSkills = Sets.newHashSetWithExpectedSize(configuredSkills.size());
        Set<Long> addedActiveSkills = Sets.newHashSetWithExpectedSize(configuredSkills.size());

        for (Map.Entry<Long, Long> configuredSkill : configuredSkills.entrySet()) {
            Long skillId = configuredSkill.getKey();
            Long newSkillLevel = configuredSkill.getValue();

            if (oldActiveSkillIds.contains(skillId)) {
                updateActiveSkill(skillId, newSkillLevel);
                retainedActiveSkills.add(skillId);
            } else if (!this.canControlSkills) {
                updateActiveSkill(skillId, newSkillLevel);
                addedActiveSkills.add(skillId);
            }
        }

        AgentImpl.log.debug("{}: updateConfiguredSkills: skills={}, removedActive={}, " +
                        "retainedActive={}, addedActive={}",
                this, configuredSkills, removedActiveSkills, retainedActiveSkills,
                addedActiveSkills);

        // Skills are reported when the agent cannot control them, or when an active skill was
        // removed; no skill is added when the agent controls them.
        if (!this.canControlSkills || !(removedActiveSkills.isEmpty() && addedActiveSkills.isEmpty())) {
            _onSkillsUpdateFinished();
        }

        // Router listeners get the active ids without skill 0 on every configuration update.
        onUpdateSkills(getActiveSkillIdsWithoutDefault());

        // Now router needs to be updated
        this.router.updateAgent(this, getActiveSkillsOrdered(), configuredSkills, oldConfiguredSkills,
                getActiveSkillIds(), oldActiveSkillIds, this.prevAvailability, this.prevAvailability);
    }

    /**
     * Updates active skills from an externally managed set of skill ids.
     * Ids that are not configured for the agent are ignored.
     */
    @NotNull
    public Set<Long> updateActiveSkills(@NotNull final Set<Long> activeSkillIds) {
        Set<Long> oldActiveSkillIds = getActiveSkillIds();
        // Skill 0 is always kept active whatever the request contains.
        ImmutableSet<Long> adjustedActiveSkillIds = ImmutableSet.<Long>builder()
                .addAll(activeSkillIds)
                .add(0L) // This is default hardcoded skill =(
                .build();

        // Old ids are an immutable copy, so removing skills does not alter the sets being
        // iterated.
        Set<Long> removedActiveSkills = Sets.difference(oldActiveSkillIds, adjustedActiveSkillIds);

        for (Long skillId : removedActiveSkills) {
            removeActiveSkill(skillId);
        }

        Set<Long> addedActiveSkills = Sets.difference(adjustedActiveSkillIds, oldActiveSkillIds);

        for (Long skillId : addedActiveSkills) {
            // Only configured skills are activated, at their configured level; others are logged
            // and skipped.
            Long level = configuredSkills.get(skillId);

            if (level != null) {
                updateActiveSkill(skillId, level);
            } else {
                AgentImpl.log.warn("{}: Attempt to activate not configured skill {}",
                        this, skillId);
            }
        }

        AgentImpl.log.debug("{}: updateAgentActiveSkills: skills={}, removed={}, added={}",
                this, adjustedActiveSkillIds, removedActiveSkills, addedActiveSkills);

        Set<Long> activeSkills = getActiveSkillIdsWithoutDefault();

        // Listeners are told only when something changed, but the router is updated regardless.
        if (!removedActiveSkills.isEmpty() || !addedActiveSkills.isEmpty()) {
            _onSkillsUpdateFinished();
            onUpdateSkills(activeSkills);
        }

        this.router.updateAgent(this, getActiveSkillsOrdered(), this.configuredSkills, this.configuredSkills,
                getActiveSkillIds(), oldActiveSkillIds, this.prevAvailability, this.prevAvailability);

        return activeSkills;
    }

    /**
     * The listener gets the skill-to-level map without skill 0, flagged as initial only on the
     * first call.
     */
    private void _onSkillsUpdateFinished() {
        boolean oldSkillsInitialized = skillsInitialized;

        skillsInitialized = true;

        listener.onSkillsChanged(this.id, getActiveSkillsWithoutDefault(), !oldSkillsInitialized);
    }

    /**
     * Types with zero capacity are dropped from presence and from any pending presence, then
     * capacity is set and the change is propagated as PERMISSION_REMOVED.
     */
    private void updateCapacityModel(int capacityCall, int capacityPreview, int capacityVm) {
        Set<AcdTaskType> presenceOld = this.capacityModel.getPresence();
        Set<AcdTaskType> presenceNew = this.capacityModel.getPresence();

        if (0 == capacityCall) {
            presenceNew.remove(CALL);

            if (null != delayedPresence) {
                delayedPresence.remove(CALL);
            }
        }
        if (0 == capacityPreview) {
            presenceNew.remove(PREVIEW);

            if (null != delayedPresence) {
                delayedPresence.remove(PREVIEW);
            }
        }
        if (0 == capacityVm) {
            presenceNew.remove(VOICEMAIL);

            if (null != delayedPresence) {
                delayedPresence.remove(VOICEMAIL);
            }
        }

        this.capacityModel.setPresence(presenceNew);
        this.capacityModel.setCapacity(ImmutableMap.of(
                AcdTaskType.CALL, capacityCall,
                AcdTaskType.PREVIEW, capacityPreview,
                AcdTaskType.VOICEMAIL, capacityVm));

        propagatePresenceChange(presenceOld, getReasonId(), StateUpdateSource.PERMISSION_REMOVED);
    }

    /**
     * Levels left empty are removed through the iterator, keeping the TreeMap free of empty
     * buckets.
     */
    private void removeActiveSkill(@NotNull Long skillId) {
        for (Iterator<Long> it = activeSkills.keySet().iterator(); it.hasNext(); ) {
            Long level = it.next();
            SameLevelSkills sameLevelSkills = activeSkills.get(level);
            if (sameLevelSkills.getSkills().contains(skillId)) {
                sameLevelSkills.removeSkill(skillId);
                if (sameLevelSkills.getSize() == 0) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Removing first keeps each skill at one level, e.g. skill 5 moving from level 2 to 3 leaves
     * level 2, which disappears if empty.
     */
    private void updateActiveSkill(@NotNull Long skillId, @NotNull Long level) {
        removeActiveSkill(skillId);

        if (!activeSkills.containsKey(level)) {
            activeSkills.put(level, new SameLevelSkills());
        }

        activeSkills.get(level).addSkill(skillId);
    }

    @NotNull
    private Set<Long> getActiveSkillIdsWithoutDefault() {
        Set<Long> activeSkillIdsWithoutDefault =
                Sets.newHashSetWithExpectedSize(getActiveSkillIds().size());

        for (Long skillId : getActiveSkillIds()) {
            if (!skillId.equals(0L)) {
                activeSkillIdsWithoutDefault.add(skillId);
            }
        }

        return activeSkillIdsWithoutDefault;
    }

    @NotNull
    private Map<Long, Long> getActiveSkillsWithoutDefault() {
        Map<Long, Long> activeSkillsWithoutDefault = new HashMap<>(getActiveSkillsUnordered());

        activeSkillsWithoutDefault.remove(0L);

        return activeSkillsWithoutDefault;
    }

    /**
     * Drains as many notifications as the counter shows and stops when its decrement reaches zero;
     * the lock keeps a second drain from overlapping.
     */
    private void notificationsInvokerHandler() {
        notificationsLock.lock();
        try {
            for (int currQueueSize = notificationsCounter.get(); currQueueSize > 0; currQueueSize =
                    notificationsCounter.decrementAndGet()) {
                Runnable runnable = notificationsQueue.poll();
                runnable.run();
            }
        } finally {
            notificationsLock.unlock();
        }
    }

    /**
     * Only the submission that finds the queue empty schedules a drain; later ones are picked up
     * by it.
     */
    private void queueNotification(Runnable runnable) {
        notificationsQueue.offer(runnable);
        if (notificationsCounter.incrementAndGet() == 1) {
            executor.execute(notificationsInvoker);
        }
    }

    /**
     * Station ids are read now on the state-machine thread, and each listener's failure is logged
     * without stopping the others.
     */
    private void onAddAgent() {
        final Long agentId = getId();
        final String stationId = station.getCdrInfo().getStationId();
        final String stationType = station.getCdrInfo().getStationType();
        queueNotification(new Runnable() {

            @Override
            public void run() {
                for (RouterAgentListener listener : router.getAgentStateListeners()) {
                    try {
                        listener.onAddAgent(agentId, stationId, stationType);
                    } catch (Exception e) {
                        AgentImpl.log.error("onAddAgent failure", e);
                    }
                }
            }

        });
    }

    /**
     * Sent on relogin with the new station's ids.
     */
    private void onUpdateAgent() {
        final Long agentId = getId();
        final String stationId = station.getCdrInfo().getStationId();
        final String stationType = station.getCdrInfo().getStationType();
        queueNotification(new Runnable() {

            @Override
            public void run() {
                for (RouterAgentListener localListener : router.getAgentStateListeners()) {
                    try {
                        localListener.onUpdateAgent(agentId, stationId, stationType);
                    } catch (Exception e) {
                        AgentImpl.log.error("onUpdateAgent failure", e);
                    }
                }
            }

        });
    }

    /**
     * Queued like the other notifications, so it is delivered after any earlier ones for this
     * agent.
     */
    public void onRemoveAgent() {
        final Long agentId = getId();
        queueNotification(new Runnable() {

            @Override
            public void run() {
                for (RouterAgentListener listener : router.getAgentStateListeners()) {
                    try {
                        listener.onRemoveAgent(agentId);
                    } catch (Exception e) {
                        AgentImpl.log.error("onRemoveAgent failure", e);
                    }
                }
            }

        });
    }

    /**
     * Sent when the agent becomes available for both CALL and PREVIEW.
     */
    private void onAvailable() {
        final Long agentId = getId();
        queueNotification(new Runnable() {

            @Override
            public void run() {
                for (RouterAgentListener listener : router.getAgentStateListeners()) {
                    try {
                        listener.onAvailable(agentId);
                    } catch (Exception ex) {
                        AgentImpl.log.error("onAvailable failure", ex);
                    }
                }
            }

        });
    }

    /**
     * Sent when the agent loses CALL availability with no CALL or PREVIEW in progress.
     */
    private void onUnavailable() {
        final Long agentId = getId();
        queueNotification(new Runnable() {

            @Override
            public void run() {
                for (RouterAgentListener listener : router.getAgentStateListeners()) {
                    try {
                        listener.onUnavailable(agentId);
                    } catch (Exception ex) {
                        AgentImpl.log.error("onUnavailbale failure", ex);
                    }
                }
            }

        });
    }

    /**
     * The external task type was chosen in WaitAccept, with manual calls taking precedence.
     */
    private void onTaskAccepted(@Nullable final Long campaignId, @NotNull final RouterAgentListener.TaskType type) {
        final Long agentId = getId();
        queueNotification(new Runnable() {

            @Override
            public void run() {
                for (RouterAgentListener listener : router.getAgentStateListeners()) {
                    try {
                        listener.onTaskAccepted(agentId, campaignId, type);
                    } catch (Exception ex) {
                        AgentImpl.log.error("onAssignTask failure", ex);
                    }
                }
            }

        });
    }

    /**
     * The id set is captured as passed; callers pass a freshly built set.
     */
    private void onUpdateSkills(@NotNull final Set<Long> activeSkillIds) {
        final Long agentId = getId();
        queueNotification(new Runnable() {

            @Override
            public void run() {
                for (RouterAgentListener listener : router.getAgentStateListeners()) {
                    try {
                        listener.onUpdateSkills(agentId, activeSkillIds);
                    } catch (Exception ex) {
                        AgentImpl.log.error("onUpdateSkills failure", ex);
                    }
                }
            }

        });
    }

    /**
     * Reply value of takeSkillSnapshot. Only isOnCall is mutable; everything else is fixed at
     * construction.
     */
    @Data
    public static final class SkillSnapshot {

        private final boolean isReadyForCall;
        boolean isOnCall;
        @Nullable
        private final AgentTaskSnapshotValue queuedCallSnapshot;
        @Nullable
        private final Integer queueTimeSec;

        private final boolean isReadyForVm;
        @Nullable
        private final AgentTaskSnapshotValue acceptedVmSnapshot;
        @Nullable
        private final AgentTaskSnapshotValue queuedVmSnapshot;

        public SkillSnapshot(boolean isReadyForCall,
                             boolean isOnCall,
                             @Nullable AgentTaskSnapshotValue queuedCallSnapshot,
                             @Nullable Integer queueTimeSec,
                             boolean isReadyForVm,
                             @Nullable AgentTaskSnapshotValue acceptedVmSnapshot,
                             @Nullable AgentTaskSnapshotValue queuedVmSnapshot) {

            this.isReadyForCall = isReadyForCall;
            this.isOnCall = isOnCall;
            this.queuedCallSnapshot = queuedCallSnapshot;
            this.queueTimeSec = queueTimeSec;
            this.isReadyForVm = isReadyForVm;
            this.acceptedVmSnapshot = acceptedVmSnapshot;
            this.queuedVmSnapshot = queuedVmSnapshot;
        }

        public boolean isReadyForCall() {
            return isReadyForCall;
        }

        public boolean isOnCall() {
            return isOnCall;
        }

        @Nullable
        public AgentTaskSnapshotValue getQueuedCallSnapshot() {
            return queuedCallSnapshot;
        }

        @Nullable
        public Integer getQueueTimeSec() {
            return queueTimeSec;
        }

        public boolean isReadyForVm() {
            return isReadyForVm;
        }

        @Nullable
        public AgentTaskSnapshotValue getAcceptedVmSnapshot() {
            return acceptedVmSnapshot;
        }

        @Nullable
        public AgentTaskSnapshotValue getQueuedVmSnapshot() {
            return queuedVmSnapshot;
        }

        public void setOnCall(boolean onCall) {
            isOnCall = onCall;
        }

    }


}
