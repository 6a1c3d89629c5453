/*
 * Routes contact-center tasks (calls, previews, voicemails) between a set of logged-in agents and
 * per-skill queues. A task enters through queueTask and createQueuedTask. From there it is either
 * assigned straight to a targeted agent or handed to queueAgentTaskToSkills, which looks for an
 * agent and, failing that, inserts the task into every target skill queue. When an agent's skills
 * or availability change, updateAgent searches those queues for a task. Queue changes and both
 * searches run on the single-thread executor so queue order stays consistent, while a periodic
 * janitor on the shared executor expires dead tasks and drops them from activeTasks. The router
 * also answers estimated-wait-time queries from per-skill wait statistics, keeps a campaign switch
 * per campaign for callbacks, and reacts to switchover and shutdown.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdAgentAvailability;
import com.syratec.cc.acd.AcdException;
import com.syratec.cc.acd.AcdRouteConfig;
import com.syratec.cc.acd.AcdTaskDuplicateException;
import com.syratec.cc.acd.AcdTaskListener;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.AgentState;
import com.syratec.cc.acd.AgentStateListener;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.acd.QCBBackupManager;
import com.syratec.cc.acd.RouterAgentListener;
import com.syratec.cc.acd.SkillTransferAlgorithm;
import com.syratec.cc.acd.SkillTransferAlgorithmTimeWindow;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.impl.routing.tasks.TaskRoutingComparators;
import com.syratec.cc.acd.impl.routing.tasks.TaskRoutingValue;
import com.syratec.cc.acd.impl.stat.IntervalStat;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.conf.interfaces.ACDTaskSelectionModeListener;
import com.syratec.cc.interfaces.ACDTaskSelectionMode;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallManager;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.cc.rec.RecordingManager;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.maintenance.ResourcesInfo;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.resources.ResourceType;
import com.syratec.time.SystemTime;
import com.syratec.util.Pair;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.stream.Stream;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is MT safety - all public methods are safe to be called in parallel.
 *
 * Internals. There are 2 executors:
 *     * "small" single thread executor for operations which must be executed consistently (e.g. task ordering in
 *       skill queues).
 *     * large executor which is supposed to be backed by thread pool. The work which involves no contention
 *       and does not change state should be performed here for throughput.
 */
public class RouterImpl implements EstimatedWaitTimeProvider, ACDTaskSelectionModeListener {
    /**
     * Serves both as the sample-count threshold that switches EWT formulas (below 15, below 30
     * samples) and as the statistics window in minutes, since the formulas multiply it by 60 to
     * get 900 seconds.
     */
    public static final int EWT_STAT_INTERVAL_MIN = 15;
    /**
     * Period of the janitor that runs purgeExpiredTasks, so a task that dies normally leaves
     * activeTasks within about this many milliseconds.
     */
    private static final int ROUTER_TIMER_INTERVAL_MSEC = 400;
    /**
     * Floor applied to each per-skill estimate and the point at which the skill loop stops early,
     * since no smaller result can come out. It is also the whole estimate while an offer to an
     * agent is pending and samples are few.
     */
    private static final int EWT_MIN = 60; // seconds
    // use {@value #EWT_MAX} rather than {@value Integer#MAX_VALUE}. this value
    // is ultimately delivered to clients
    private static final int EWT_MAX = Integer.MAX_VALUE;
    /**
     * Estimate in seconds for a skill that has no agent present for the task type and no wait-time
     * samples yet.
     */
    private static final int EWT_DEFAULT_NO_PRESENT_AGENTS = 600;
    /**
     * Starting estimate in seconds when agents are present but no samples exist; the time the task
     * has already spent in queue is subtracted from it.
     */
    private static final int EWT_DEFAULT = 300;
    // the order in which task types are used to search for an appropriate task
    private static final List<AcdTaskType> TASK_SEARCH_ORDER =
            ImmutableList.of(AcdTaskType.CALL, AcdTaskType.PREVIEW, AcdTaskType.VOICEMAIL);

    private static final Logger log = LoggerFactory.getLogger(RouterImpl.class);

    /**
     * Shown in log lines through toString as {R#name}.
     */
    private final String name;
    /**
     * Logged-in agents keyed by user id; addAgent keeps whichever instance was stored first for an
     * id.
     */
    private final ConcurrentMap<Long, AgentImpl> agents = new ConcurrentHashMap<>();
    /**
     * Every task the router still holds, alive or dead, keyed by task id; dead entries stay until
     * the janitor or shutdown purges them.
     */
    private final ConcurrentMap<String, AgentTask> activeTasks = new ConcurrentHashMap<>();
    private final ConcurrentMap<Pair<Long, String>, String> callbackIndex = new ConcurrentHashMap<>();
    private final ConcurrentMap<Long, SkillGroupImpl> groups = new ConcurrentHashMap<>();
    private final Set<RouterAgentListener> agentAvailabilityListeners = new CopyOnWriteArraySet<>();
    /**
     * executor carries work without contention (janitor, statistic resets, campaign start), while
     * singleThreadExecutor serialises every skill-queue insert and removal and both agent and task
     * searches so they never interleave.
     */
    private final ExecutorService executor, singleThreadExecutor;
    private final ScheduledExecutorService scheduler;
    private final AgentStateListener agentStateListener;
    private final ACDManager acdManager;
    /**
     * Registered under key 0 in the constructor, so the groups map holds id 0 from the start.
     */
    final SkillGroupImpl defaultSkill; // default skill group (id 0)
    /**
     * Set once by shutdown; queueTask and queueAgentTaskToSkills check it and stop accepting work.
     */
    private final AtomicBoolean shuttingDown = new AtomicBoolean(false);
    private final CCCampaignController campaignCtrl;
    private final CallManager callMgr;
    /**
     * One CampaignSwitch per campaign id, created lazily by getCampaignSwitch and read by the
     * janitor and by the force-stop check on autodial tasks.
     */
    private final Map<Long, CampaignSwitch> campaignSwitches = new ConcurrentHashMap<>();
    private final CDREventProcessorFactory cdrProcessorFactory;
    private final Supplier<Optional<PhoneUtils.NumberFormat>> numberFormat;
    private final QCBBackupManager qcbBackupManager;
    private final PromptManager promptManager;
    @NonNull
    private final RecordingManager recordingManager;

    /**
     * Creation moment of the agent last chosen by the equal-skill search; it is handed to the
     * round-robin comparator when the next such search builds its ordering.
     */
    private final AtomicLong skillEqualCheckpoint = new AtomicLong(0);

    /**
     * Volatile because onModeChanged writes it from a configuration callback while the
     * single-thread executor reads it during task searches; BySkillLevel selects the
     * queue-by-queue search, any other mode the comparator-sorted search.
     */
    private volatile ACDTaskSelectionMode acdTaskSelectionMode;
    /**
     * Once true, addAgent rejects new agents and the task search queued by updateAgent notifies
     * the agent when it found nothing.
     */
    private AtomicBoolean switchoverStarted = new AtomicBoolean(false);

    // make sure ACD is started on primary by default
    private AtomicBoolean isPrimary = new AtomicBoolean(true);

    /**
     * Registers the default skill group before starting the periodic janitor and the per-window
     * statistic resets, so both timers run from the moment the router is built.
     */
    public RouterImpl(@NotNull String name,
                      @NotNull ExecutorService executor,
                      @NotNull ExecutorService singleThreadExecutor,
                      @NotNull ScheduledExecutorService scheduler,
                      @NotNull AgentStateListener agentStateListener,
                      @NotNull ACDManager acdManager,
                      @NotNull CCCampaignController campaignCtrl,
                      @NotNull CallManagerImpl callMgr,
                      @NotNull CDREventProcessorFactory cdrProcessorFactory,
                      Supplier<Optional<PhoneUtils.NumberFormat>> numberFormat,
                      QCBBackupManager qcbBackupManager,
                      PromptManager promptManager,
                      @NotNull RecordingManager recordingManager) {
        this.name = name;
        this.executor = executor;
        this.singleThreadExecutor = singleThreadExecutor;
        this.scheduler = scheduler;
        this.agentStateListener = agentStateListener;
        this.acdManager = acdManager;
        this.campaignCtrl = campaignCtrl;
        this.callMgr = callMgr;
        this.cdrProcessorFactory = cdrProcessorFactory;
        this.numberFormat = numberFormat;
        this.qcbBackupManager = qcbBackupManager;
        this.promptManager = promptManager;
        this.recordingManager = recordingManager;
        this.acdTaskSelectionMode = ACDTaskSelectionMode.BySkillLevel;

        defaultSkill = new SkillGroupImpl(0L);
        groups.put(0L, defaultSkill);

        scheduleTaskCleanup();
        scheduleAlgorithmTimers();
    }

    /**
     * Clears the primary flag, which starts out true; isPrimary reports it.
     */
    public void markAsBackupDomain() {
        isPrimary.set(false);
    }

    public boolean isPrimary() {
        return isPrimary.get();
    }

    /**
     * Sets the switchover flag first so addAgent starts refusing agents, then lets each CALL task
     * react. Finally it records every agent as an AGENT resource in resourceInfo before notifying
     * that agent with the switchover manager.
     */
    public void onSwitchoverStarted(@NotNull SwitchoverManager switchoverMgr,
                                    @NotNull ResourcesInfo resourceInfo) {
        log.debug("onReadyToSwitchover");
        switchoverStarted.set(true);
        activeTasks.values().forEach(task -> {
            if (AcdTaskType.CALL.equals(task.getAcdType())) {
                task.onSwitchoverStarted();
            }
        });

        for (AgentImpl agent : agents.values()) {
            resourceInfo.add(ResourceType.AGENT, agent.getId());
            agent.onSwitchoverStarted(switchoverMgr);
        }
    }

    /**
     * Only the non-primary side asks the backup manager to refresh its callbacks; on the primary
     * domain the call just logs.
     */
    public void onSwitchoverCompleted(boolean isPrimaryDomain) {
        log.debug("onSwitchoverCompleted(primaryDomain={})", isPrimaryDomain);
        if (!isPrimaryDomain) {
            qcbBackupManager.refreshCallbacksAfterMgr();
        }
    }

    // called by maintenance manager when current domain gets migrated to different machine
    public void onDomainMigrated() {
        // Passes the migration event to each logged-in agent; tasks are not notified here.
        log.debug("onDomainMigrated");
        for (AgentImpl agent : agents.values()) {
            agent.onDomainMigrated();
        }
    }

    @Override
    public void onModeChanged(ACDTaskSelectionMode acdTaskSelectionMode) {
        this.acdTaskSelectionMode = acdTaskSelectionMode;
    }

    /**
     * Builds the agent first and only then races on putIfAbsent. If another thread already stored
     * an agent for the same user id, that agent is returned and the new instance, including any
     * task filter set on it, is dropped. A non-null futureTaskId limits the new agent to that
     * single task id.
     */
    @NotNull
    public AgentImpl addAgent(@NotNull UserValue user, @NotNull AgentMessenger messenger, @Nullable String futureTaskId) {
        if (switchoverStarted.get()) {
            throw new IllegalStateException("Cannot add agent after switchover has started");
        }
        AgentImpl agent = new AgentImpl(this, user, messenger, scheduler, executor, agentStateListener);
        if (futureTaskId != null) {
            // temporary task filter. grants access of agent to particular task (meant to be callback)
            agent.updateCallFilter(new AgentTaskFilterTaskId(futureTaskId));
        }
        AgentImpl existingAgent = agents.putIfAbsent(user.getId(), agent);
        return existingAgent != null ? existingAgent : agent;
    }

    @Nullable
    public AgentImpl removeAgent(@NotNull Long agentId) {
        return agents.remove(agentId);
    }

    @Nullable
    public AgentImpl getAgent(@NotNull Long agentId) {
        return agents.get(agentId);
    }

    /**
     * Validates the task, enforces the unique-id and one-child-per-parent rules and applies the
     * dont-wait-if-busy check. It then builds the AgentTask with its timeout and queue-time bot,
     * stores it in activeTasks and calls onQueued. Returns null when one of these rules rejects
     * the task. Throws AcdException on failed validation or on an unknown or dead parent.
     */
    @Nullable
    private AgentTask createQueuedTask(@NotNull AcdTaskType taskType,
                                       @NotNull AcdTaskListener taskListener,
                                       @NotNull String taskId,
                                       @Nullable Call call,
                                       @NotNull TransferParams params) throws Exception {
        CallInfo callInfo = params.getCallInfo();
        String taskStr = "{T#? " +  taskId + " " + taskType + (callInfo.isQueueCallback() ? "BACK" : "") + "}";
        try {
            acdManager.validateAcdTaskInfo(taskType, callInfo);
        }
        catch (Exception ex) {
            log.warn("task " + taskStr + " not passed validation, rejected");
            throw new AcdException(ex);
        }
        AgentTask curTask = activeTasks.get(taskId);
        // resolveParentTask throws when a connected task id is given but no live task carries it,
        // so a bad parent aborts before any state changes.
        AgentTask parentTask = resolveParentTask(taskId, params.getConnectedTaskId());

        // With a fresh id, a live task that already has the same parent blocks this one, so at
        // most one live child per parent gets queued.
        if (curTask == null) {
            if (null==parentTask || !activeTasks.values().stream().anyMatch(t -> parentTask == t.getParentTask() && !t.isDied())) {
                // all ok. no child or queued task with same parent
            } else {
                log.warn(this + ": different task has the same parent. only one allowed. can't queue " + taskStr);
                return null;
            }
        }
        // else curTask in activeTasks map

        else if (!curTask.isDied()) { // second line of defence
            // An id clash with a live task is refused, whereas a dead task with the same id is
            // replaced in the branch below.
            log.error(this + ": different task " + curTask + " with same id found. can't queue " + taskStr);
            return null;
        }

        else {
            // Removal from the skill queues is only queued on the single-thread executor, while
            // the new task overwrites the map entry right away; the janitor's remove(id, task)
            // later leaves the new entry in place.
            log.warn("replacing dead " + curTask);
            removeTaskFromRouter(curTask);
        }

        AcdRouteConfig routeConfig = params.getAttachedConfig();

        // Applies only to skill routing: with dontWaitIfBusy and no target agent, the task is
        // dropped unless at least one agent with a matching active skill is READY. Targeted tasks
        // get their own busy check in queueTask.
        if ( routeConfig.dontWaitIfBusy()
             && !routeConfig.isTargetAgent()) { //for calls routed for any available agent
            // Don't queue the task if there are no READY agents.
            AcdAgentAvailability availability = topAvailability(routeConfig.getTargetSkillIds());
            if (availability == AcdAgentAvailability.READY) {
                // ok: at least one agent is READY to take the call. continue...
            } else {
                return null;
            }
        }

        // Callbacks always use the placeholder timeout, while other tasks may get a timeout chosen
        // from current agent availability.
        int queueTimeout = callInfo.isQueueCallback() ?
                routeConfig.getPlaceholderTimeout() : resolveQueueTimeout(taskId, routeConfig);
        // Built before the task because the AgentTask constructor takes it; for a call without
        // announcement config, this step also stops the call's channel operations.
        QueueTimeBot queueTimeBot = createQueueTimeBot(taskId, params, call);
        AgentTask task = new AgentTask(taskId, taskType, taskListener, params, this, routeConfig, executor, call, campaignCtrl, parentTask, queueTimeout, queueTimeBot, cdrProcessorFactory);
        // A plain put suffices because the checks above have already ruled out a live task with
        // this id.
        activeTasks.put(taskId, task);
        // Callback registration runs after the task is stored. A duplicate number for the campaign
        // surfaces as AcdTaskDuplicateException from registerCallback and leaves this method.
        if (callInfo.isQueueCallback()) {
            String callbackNumber = callInfo.getCallbackNumber();
            registerCallback(task, callbackNumber);
            if (routeConfig.getCcrConfig() != null) {
                Long phoneNumberCavId = routeConfig.getCcrConfig().getActualPhoneCavId();
                if (phoneNumberCavId != null) {
                    // store the callback number in the phone number cav of the CDR session
                    task.getCdrLogger().getCDRSession().setCallAttachedVariables(
                            ImmutableMap.of(phoneNumberCavId, SecureValue.create(false, callbackNumber) ));
                }
            }
        }

        log.debug("queueTask: task=" + task.toString(2));
        // onQueued comes last, after the task is already visible in activeTasks.
        task.onQueued();

        return task;
    }

    /**
     * Returns false when shutting down or when createQueuedTask refused the task. With a target
     * agent the task skips the skill queues and is assigned directly, and the result is whether
     * that assignment succeeded. Without one the task goes to the skill queues asynchronously, and
     * true only means it was accepted.
     */
    public boolean queueTask(@NotNull AcdTaskType taskType,
                             @NotNull AcdTaskListener taskListener,
                             @NotNull String taskId,
                             @Nullable Call call,
                             @NotNull TransferParams params) throws Exception {
        if (shuttingDown.get()) {
            return false;
        }

        AcdRouteConfig routeConfig = params.getAttachedConfig();
        Long targetAgentId = routeConfig.getTargetAgentId();
        // A target agent that is not logged in is reported as a missed call for that agent id
        // before the exception, with the CDR participant id when there is one.
        if (targetAgentId != null) {
            AgentImpl targetAgent = agents.get(targetAgentId);
            if (targetAgent == null) {
                onCallMissed(targetAgentId,
                        null != params.getCDRParticipant() ? params.getCDRParticipant().getId() : null,
                        System.currentTimeMillis());
                throw new AcdException("Agent " + targetAgentId + " does not exist.");
            }
            // On a targeted route, dontWaitIfBusy rejects the task when the agent already has an
            // active call, before any task is created.
            if (routeConfig.dontWaitIfBusy() && targetAgent.hasActiveCall()) {
                throw new AcdException("Agent is busy with another call.");
            }
            AgentTask task = createQueuedTask(taskType, taskListener, taskId, call, params);
            if( null != task) {
                AssignTaskResult result = targetAgent.assignTask(task, null);
                return result.isSuccess();
            }
        } else {
            AgentTask task = createQueuedTask(taskType, taskListener, taskId, call, params);
            if( null != task) {
                queueAgentTaskToSkills(task);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for a dead task or after shutdown. On the single-thread executor it first
     * expires the task if any non-null target skill id has no group. It then tries to hand the
     * task to an agent, and only if none took it and no agent is already selected does it insert
     * the task into each existing target group's queue. An expired task is removed later by the
     * janitor.
     */
    public void queueAgentTaskToSkills(@NotNull AgentTask task) {
        if (!task.isDied() && !shuttingDown.get()) {
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AgentImpl foundAgent;
                    final long benchmarkStart = System.currentTimeMillis(), queuedTime, totalTime;

                    for (Long skillId : task.getConfig().getTargetSkillIds()) {
                        if ((skillId != null) && !groups.containsKey(skillId)) {
                            task.forceExpire();
                            log.debug("queueAgentTaskToSkills: Unknown target skill: task={}, skillId={}", task, skillId);
                            return;
                        }
                    }

                    // The task may have died between submission and this run, in which case
                    // neither the search nor the insertion happens.
                    if (!task.isDied()) {
                        foundAgent = findAgentForTask(task);
                        queuedTime = System.currentTimeMillis() - benchmarkStart;

                        // A selected agent means an offer is already under way, so the task is not
                        // queued even though findAgentForTask returned null.
                        if (foundAgent == null && null==task.getSelectedAgent()) {
                            // no agent found, queue the task
                            for (Long skillId : task.getConfig().getTargetSkillIds()) {
                                SkillGroupImpl skillGroup = groups.get(skillId);
                                if (skillGroup != null) {
                                    skillGroup._insertAgentTask(task);
                                }
                            }
                        }
                    }
                    else {
                        foundAgent = null;
                        queuedTime = 0L;
                    }

                    totalTime = System.currentTimeMillis() - benchmarkStart;
                    log.debug("queueAgentTaskToSkills: task={}, foundAgent={}, queueingTime={}, totalTime={}", task, foundAgent, queuedTime, totalTime);
                }
            });
        }
    }

    /**
     * Shuts down this router forcing agents to log out.
     * <p/>
     * After shut down completes no new task is queued by this router.
     */
    public void shutdown() {
        // compareAndSet lets the shutdown body run once even when called concurrently.
        if (shuttingDown.compareAndSet(false, true)) {
            // Iterates a copy, so changes made to the agents map during logout do not disturb the
            // loop.
            ArrayList<AgentImpl> tmpAgents = new ArrayList<>(agents.values());
            for (AgentImpl ai : tmpAgents) {
                log.info(this + ": shutting down agent " + ai);
                ai.onLoggedOut(-4L, 0L);
            }

            // Expiring every task and purging right away clears skill queues and activeTasks
            // without waiting for the next janitor tick.
            for (AgentTask task : activeTasks.values()) {
                task.forceExpire();
            }

            purgeExpiredTasks();
        }
    }

    @NotNull
    public Collection<AgentImpl> getAgents() {
        return new ArrayList<>(agents.values());
    }

    /**
     * taskType is compared with the AcdTaskType ordinal, e.g. AcdTaskType.CALL.ordinal(); dead
     * tasks still held in activeTasks are counted as well.
     */
    public int getTasksNumber(int taskType) {
        ArrayList<AgentTask> tasks = new ArrayList<>(activeTasks.values());
        int size = 0;
        for (AgentTask task : tasks) {
            if (task.getAcdType().ordinal() == taskType) size++;
        }
        return size;
    }

    public AgentTask findInActiveTasks(@NotNull String taskId) {
        return activeTasks.get(taskId);
    }

    public boolean hasCallsInSkillQueueExceptCallbacks(@NotNull Set<Long> skills) {
        // A skill id whose group was removed or never created adds no element and is skipped.
        return skills.stream()
                .flatMap(skill -> Stream.ofNullable(groups.get(skill)))
                .flatMap(skillGroup -> skillGroup.getAgentTasksInQueue(AcdTaskType.CALL.ordinal()).stream())
                .anyMatch(task -> !task.isCallbackConfirmed() && !task.isDied());
    }

    /**
     * Collects live tasks of the campaign that are queue callbacks or confirmed callbacks; this
     * snapshot is what the campaign switch receives on stop or force stop.
     */
    @NotNull
    private List<AgentTask> getPendingCallbacks(@NotNull final Long campaignId) {
        List<AgentTask> pendingCallbacks = Lists.newArrayList();
        for (AgentTask task : activeTasks.values()) {
            if (!task.isDied() && campaignId.equals(task.getCampaignId()) &&
                    (task.isCallbackConfirmed() || task.isQueueCallback())) {
                pendingCallbacks.add(task);
            }
        }
        return pendingCallbacks;
    }

    /**
     * Runs on the shared executor: the campaign switch is marked started first, then the backup
     * manager is told, and its failures are logged rather than thrown.
     */
    public void onCampaignStarted(long campaignId, int lifeCycleIndex) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                getCampaignSwitch(campaignId).started();
                try {
                    qcbBackupManager.onCampaignStarted(campaignId);
                } catch (Exception e) {
                    log.error("onCampaignStarted(" + campaignId + ") failure", e);
                }
            }
        });
    }

    // called in mt-unsafe fashion
    public void onCampaignStop(@NotNull Long campaignId, int lifeCircleIndex, boolean shutdown) {
        log.debug("onCampaignStop(campaignId={}, lifeCircleIndex={}, shutdown={})",
                campaignId, lifeCircleIndex, shutdown);
        // Pending callbacks are gathered from activeTasks at the moment of the call and handed to
        // the switch together with the lifecycle index.
        getCampaignSwitch(campaignId).stop(lifeCircleIndex, getPendingCallbacks(campaignId), shutdown);
    }

    // called in mt-unsafe fashion
    public void onCampaignForceStop(@NotNull Long campaignId,
                                    int lifeCircleIndex,
                                    boolean shutdown,
                                    @NotNull Long forceStopDispositionId) {
        log.debug("onCampaignForceStop(compaigId={}, lifeCircleIndex={}, shutdown={}. forceStopDispositionId={})",
                campaignId, lifeCircleIndex, shutdown, forceStopDispositionId);
        getCampaignSwitch(campaignId).forceStop(lifeCircleIndex,
                getPendingCallbacks(campaignId),
                forceStopDispositionId,
                shutdown);
    }

    /**
     * Forwards to the agent state listener; queueTask uses it when the targeted agent is not
     * logged in.
     */
    public void onCallMissed(long agentId, Long cdrParticipantId, long timestamp) {
        agentStateListener.onAgentMissedCall(agentId, cdrParticipantId, timestamp);
    }

    public Set<RouterAgentListener> getAgentStateListeners() {
        return this.agentAvailabilityListeners;
    }

    public void addAgentStateListener(@NotNull RouterAgentListener l) {
        agentAvailabilityListeners.add(l);
    }

    public void removeAgentStateListener(@NotNull RouterAgentListener l) {
        agentAvailabilityListeners.remove(l);
    }

    ACDManager getACDManager() {
        return acdManager;
    }

    /**
     * this is set of routines related to EWT (expected wait time) algorithm
     */
    public void appendWaitTimeStat(@Nullable Long skillId, int queueTime) {
        // A null or unknown skill id is ignored, so queue times reported for a removed skill are
        // dropped.
        if (skillId != null) {
            SkillGroupImpl skill = groups.get(skillId);
            if (skill != null) {
                skill.appendWaitTimeStat(queueTime);
            }
        }
    }

    @Override
    @NotNull
    public String toString() {
        return "{R#" + name + "}";
    }

    /**
     * An empty list falls back to the default skill ids. No reference task is given, so each
     * skill's position is its whole queue size for type ordinal 0, no queue time is subtracted and
     * no pending offer is assumed.
     */
    public int getEstimatedWaitTime(@NotNull List<Long> skillIds) {
        List<Long> actualSkillIds = skillIds.isEmpty() ? CCACDManager.DEFAULT_SKILL_IDS : skillIds;
        return getEstimatedWaitTimeImpl(0, false, 0, actualSkillIds, null);
    }

    /**
     * expected wait time request handler
     * Expected wait time algorithm is doing its best to provide acurate estimation. Several cases need to be treated independently.
     * 1. When no agent with appropriate skills presents the algorithm takes last 15 minutes of calls (or reasonable
     * default) as hint
     * 2. When at least one agent present the algorithm try to estimate about 1 minute and let acd engine find it.
     */
    @Override
    public int getEstimatedWaitTime(@NotNull String taskId) {
        // An unknown task id yields EWT_MAX. Queue time is converted from milliseconds to whole
        // seconds, e.g. 95400 ms becomes 95.
        AgentTask task = activeTasks.get(taskId);
        if (task == null) {
            return EWT_MAX;
        }
        // A selected agent means an offer is pending, which in the few-samples branch fixes the
        // estimate at EWT_MIN.
        boolean taskOfferPending = task.getSelectedAgent() != null;
        int taskQueueTimeSec = (int) (task.getQueueTime() / 1000);
        List<Long> skillIds = task.getConfig().getTargetSkillIds();
        return getEstimatedWaitTimeImpl(task.getAcdType().ordinal(), taskOfferPending, taskQueueTimeSec, skillIds, task);
    }

    /**
     * On a duplicate, the backup manager's exception carries the id of the task already
     * registered; it is logged together with the discarded id and rethrown to the caller.
     */
    public void registerCallback(AgentTask agentTask, String callbackNumber) throws Exception {
        try {
            qcbBackupManager.registerCallback(agentTask, callbackNumber);

            Long campaignId = agentTask.getCampaignId();

            log.info("Queue Callback was registered: campaignId={}, callbackNumber={}, task={}", campaignId, callbackNumber, agentTask);
        } catch (AcdTaskDuplicateException e) {
            String agentTaskId = agentTask.getId();
            Long campaignId = agentTask.getCampaignId();
            String dupTaskId = e.getTaskId();
            log.info("Queue callback to campaign {} and number {} already registered, task {}. Duplicate task {} discarded.",
                     campaignId, callbackNumber, dupTaskId, agentTaskId);
            throw e;
        }

    }

    /**
     * Adjusts skill group membership synchronously on the caller's thread. Configured skills map
     * to logged-in membership, active skills to active membership, and each available task type to
     * availability at the skill's level. Old and new collections are compared so only the
     * differences are applied. A task search for the agent over orderedSkillIds is then queued on
     * the single-thread executor.
     */
    public void updateAgent(@NotNull final AgentImpl agent,
                            @NotNull final List<Map.Entry<Long, Long>> orderedSkillIds,
                            @NotNull final Map<Long, Long> configuredSkills,
                            @NotNull final Map<Long, Long> oldConfiguredSkills,
                            @NotNull final Set<Long> activeSkills,
                            @NotNull final Set<Long> oldActiveSkills,
                            @NotNull final Set<AcdTaskType> availability,
                            @NotNull final Set<AcdTaskType> oldAvailability) {
        log.debug("updateAgent: agent={}, configuredSkills={}, activeSkills={}, availability={}",
                agent, configuredSkills, activeSkills, availability);

        // Skills dropped from the configured set only lose the agent's logged-in membership in
        // this loop.
        for (Long removedConfiguredSkillId : oldConfiguredSkills.keySet()) {
            if (!configuredSkills.containsKey(removedConfiguredSkillId)) {
                SkillGroupImpl skillGroup = groups.get(removedConfiguredSkillId);
                if (skillGroup != null) {
                    skillGroup.removeLoggedInAgent(agent);
                }
            }
        }

        for (Map.Entry<Long, Long> rankedSkill : configuredSkills.entrySet()) {
            Long skillId = rankedSkill.getKey();
            SkillGroupImpl skillGroup = groups.get(skillId);
            if (skillGroup != null) {
                // update the skill queue
                Long level = rankedSkill.getValue();
                Long oldLevel = oldConfiguredSkills.get(skillId);
                // A skill that was not configured before adds the agent as logged in; an existing
                // skill only has its level and availability refreshed.
                if (oldLevel == null) {
                    skillGroup.addLoggedInAgent(agent);
                }

                if (activeSkills.contains(skillId)) {

                    if (!oldActiveSkills.contains(skillId)) {
                        // new available skill added
                        skillGroup.addActiveAgent(agent);
                    }

                    // Types the agent no longer accepts are removed first, e.g. going from {CALL,
                    // PREVIEW} to {CALL} removes PREVIEW, and then CALL is set again at the
                    // current level.
                    for (AcdTaskType removedTaskType : Sets.difference(oldAvailability, availability)) {
                        skillGroup.removeAvailableAgent(agent, removedTaskType);
                    }

                    // add/update agent in the skill for all tasks he's ready for
                    for (AcdTaskType taskType : availability) {
                        skillGroup.setAvailableAgent(agent, taskType, level.intValue());
                    }
                } else {
                    if (oldActiveSkills.contains(skillId)) {
                        // old active skill is not there anymore
                        skillGroup.removeActiveAgent(agent);
                    }
                }
            } else {
                log.warn("Missing skill group: skillId={}", skillId);
            }
        }

        // The search runs after the membership changes above and in order with queue inserts and
        // removals.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                log.debug(
                        "updateAgent: starting task search for agent={} with availability={} and orderedSkillIds={} using acdTaskSelectionMode={}",
                        agent, availability, orderedSkillIds, acdTaskSelectionMode);
                long benchmarkStart = System.currentTimeMillis();
                AgentTask foundTask = findTaskForAgentInSkills(agent, availability, orderedSkillIds);
                long totalTime = System.currentTimeMillis() - benchmarkStart;

                // During a switchover the agent is told when the search found no task for it.
                if(switchoverStarted.get() && foundTask == null){
                    agent.onSkillTaskNotFound();
                }

                log.debug("updateAgent: Search results: agent={} foundTask={}, totalTime={}, taskSelectionMode={}",
                        agent, foundTask, totalTime, acdTaskSelectionMode);
            }
        });
    }

    /**
     * Asynchronous: on the single-thread executor the task leaves every target skill queue and its
     * callback is completed with the backup manager, while activeTasks is left untouched.
     */
    public void removeTaskFromRouter(AgentTask task) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long benchmarkStart = System.currentTimeMillis();
                removeTaskFromSkillGroups(task);
                qcbBackupManager.completeCallback(task);
                long totalTime = System.currentTimeMillis() - benchmarkStart;
                log.debug("removeTaskFromRouter: task={}, totalTime={}", task, totalTime);
            }
        });
    }

    /**
     * Synchronous, unlike removeSkillGroup, which is queued on the single-thread executor and so
     * takes effect only after queue work submitted earlier.
     */
    public void addSkillGroup(Long id, SkillGroupImpl sg) {
        groups.put(id, sg);
    }

    public SkillGroupImpl getSkillGroup(@NotNull Long skillId) {
        return groups.get(skillId);
    }

    public Collection<SkillGroupImpl> getSkillGroups() {
        return groups.values();
    }

    public void removeSkillGroup(final long skillId) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                groups.remove(skillId);
            }
        });
    }

    /**
     * Creates the switch lazily; when two threads race, putIfAbsent keeps the first stored
     * instance and both callers return it.
     */
    @NotNull
    private CampaignSwitch getCampaignSwitch(@NotNull final Long campaignId) {
        CampaignSwitch campaignSwitch = campaignSwitches.get(campaignId);
        if (campaignSwitch == null) {
            campaignSwitch = new CampaignSwitch(campaignId,
                    campaignCtrl,
                    callMgr,
                    executor,
                    qcbBackupManager);
            CampaignSwitch existingSwitch = campaignSwitches.putIfAbsent(campaignId, campaignSwitch);
            if (existingSwitch != null) {
                campaignSwitch = existingSwitch;
            }
        }
        return campaignSwitch;
    }

    /**
     * Runs every ROUTER_TIMER_INTERVAL_MSEC and once from shutdown. The first pass checks
     * expiration where supported and collects dead tasks while queuing their removal from skill
     * queues. The second pass drops them from activeTasks, reports finished callbacks to their
     * campaign switch and closes their CDR records.
     */
    private void purgeExpiredTasks() {
        List<AgentTask> toRemoveTasks = Lists.newArrayList();
        for (AgentTask task : activeTasks.values()) {
            if (task.isExpirationSupported()) {
                task.checkExpiration();
            }
            if (task.isDied()) {
                removeTaskFromRouter(task);
                toRemoveTasks.add(task);
            }
        }
        // NB: here'd be much more concurrent if we do "removeTaskFromRouter" in queued single thread manner.
        for (AgentTask task : toRemoveTasks) {
            // remove(id, task) removes only this exact instance, so a task that replaced a dead
            // one under the same id stays.
            activeTasks.remove(task.getId(), task);
            Long campaignId = task.getCampaignId();
            // Only callback tasks of a campaign whose switch exists report completion.
            if (campaignId != null && (task.isQueueCallback() || task.isCallbackConfirmed())) {
                CampaignSwitch campaignSwitch = campaignSwitches.get(campaignId);
                if (campaignSwitch != null) {
                    campaignSwitch.taskCompleted(task.getId());
                }
            }
            task.getCdrLogger().onLeftACD(System.currentTimeMillis());
            // If the callback is left with response "Cannot queue because below it's mca call in ACD group."
            // QCB channel is not removed and needs to be closed here
            // TODO: implement CCQueueCallback.onACDTaskAbandoned() and move to above to interface methods
            //       if CampaignInfo.getCDRCallSession() is not null, then it's MCA call, call task.getCdrLogger().onQcbRemoved();
            if (!task.hasQcbChild()) {
                task.getCdrLogger().onRemoved();
            }
            log.debug("Task {} has left ACD router", task);
        }
    }

    /**
     * Takes the minimum over the target skills of a per-skill estimate floored at EWT_MIN,
     * starting from EWT_MAX, so when no skill id is known the result stays EWT_MAX. Skill ids
     * without a group are skipped.
     */
    private int getEstimatedWaitTimeImpl(int taskType,
                                         boolean taskOfferPending, int taskQueueTimeSec,
                                         @NotNull List<Long> skillIds, @Nullable AgentTask referenceTask) {
        StringBuilder debug = new StringBuilder(256)
                .append("EWT: now=").append(SystemTime.asMillis())
                .append(", task=").append(referenceTask)
                .append(", queueTime=").append(taskQueueTimeSec)
                .append(", offered=").append(taskOfferPending);
        int estimatedWaitTime = EWT_MAX;

        for (Long skillId : skillIds) {
            SkillGroupImpl skillGroup = groups.get(skillId);
            if (null == skillGroup) {
                // invalid skill. usually caused by skill removal
                continue;
            }

            IntervalStat skillStat = skillGroup.getWaitTimeStat();
            int statCount = skillStat.getCount();
            int statAverageSec = (int) skillStat.getAvg();
            long statLastUpdate = skillStat.getLastUpdateMoment();

            // without a reference task the whole queue size of the task type is used
            int position = referenceTask == null ? skillGroup.queueSize(taskType) : skillGroup.queuePositionOf(referenceTask);
            final int skillEstimatedWaitTime;
            // With fewer than 15 samples, a pending offer gives EWT_MIN. If no agent is present,
            // the estimate is 600 s, or the sample average when some samples exist. Otherwise it
            // is 300 s, or the average, minus the time already queued. Example: agents present, no
            // samples, queued 280 s gives 20, which the floor raises to 60.
            if (statCount < EWT_STAT_INTERVAL_MIN) {

                if (taskOfferPending) {
                    // estimate in 1 minute and wait agent(s)
                    skillEstimatedWaitTime = EWT_MIN;
                } else if (!skillGroup.hasAgentPresentFor(taskType)) {
                    skillEstimatedWaitTime = statCount == 0 ? EWT_DEFAULT_NO_PRESENT_AGENTS : statAverageSec;
                } else if (statCount == 0) {
                    skillEstimatedWaitTime = EWT_DEFAULT - taskQueueTimeSec;
                } else {
                    skillEstimatedWaitTime = statAverageSec - taskQueueTimeSec;
                }
            } else if (statCount < 2 * EWT_STAT_INTERVAL_MIN) {
                // 15 to 29 samples: position times the 900-second window divided by the sample
                // count, minus the seconds since the last stat update. Example: position 3, 20
                // samples, last update 40 s ago gives 3*900/20 - 40 = 95.
                skillEstimatedWaitTime = position * EWT_STAT_INTERVAL_MIN * 60 / statCount -
                                         (int) (SystemTime.asMillis() - statLastUpdate) / 1000;
            } else { // (statCount >= 2* EWT_STAT_INTERVAL_MIN)
                // 30 or more samples: the same rate without the staleness correction, e.g.
                // position 3 and 45 samples gives 2700/45 = 60.
                skillEstimatedWaitTime = position * EWT_STAT_INTERVAL_MIN * 60 / statCount;
            }
            debug.append(", S#").append(skillId).append("={")
                    .append("count=").append(statCount)
                    .append(", average=").append(statAverageSec)
                    .append(", updated=").append(statLastUpdate)
                    .append(", position=").append(position)
                    .append(", ewt=").append(skillEstimatedWaitTime)
                    .append("}");
            // Each skill's estimate is raised to at least EWT_MIN before taking the minimum, so
            // negative values from the subtractions above do not reach callers. For instance, 95
            // against a running minimum of 120 lowers the result to 95.
            estimatedWaitTime = Math.min(estimatedWaitTime, Math.max(skillEstimatedWaitTime, EWT_MIN));

            // don't check extra skills if we've already reached minimum time
            if (estimatedWaitTime <= EWT_MIN)
                break;
        }
        debug.append(", finalEwt=").append(estimatedWaitTime);
        log.debug(debug.toString());
        return estimatedWaitTime;
    }

    /**
     * Called through removeTaskFromRouter or by a search that has just assigned the task, both on
     * the single-thread executor; skill ids with no group are skipped.
     */
    private void removeTaskFromSkillGroups(AgentTask task) {
        for (Long skillId : task.getConfig().getTargetSkillIds()) {
            SkillGroupImpl skillGroup = groups.get(skillId);
            if (skillGroup != null) {
                boolean removed = skillGroup._removeAgentTask(task);
                if (removed) {
                    log.debug(task + "removed from " + skillGroup);
                }
            }
        }

    }

    /**
     * Drops the agent's availability from the groups of its active skills, skipping ids that have
     * no group.
     */
    private void removeAvailableAgentFromSkillGroups(@NotNull AgentImpl agent) {
        for (Long skillId : agent.getActiveSkillIds()) {
            SkillGroupImpl skillGroup = groups.get(skillId);
            if (skillGroup != null) {
                skillGroup.removeAvailableAgent(agent);
            }
        }
    }

    /**
     * finds the best task for the supplied agent among the skill groups on behalf of serial executor
     *
     */
    @Nullable
    private AgentTask findTaskForAgentInSkillsOld(@NotNull AgentImpl agent,
                                                  @NotNull Set<AcdTaskType> availability,
                                                  @NotNull List<Map.Entry<Long, Long>> orderedSkills) {
        // 1. identify the best task of the types supported by this agent and available skills
        // 2. attempt to assign this task to the agent
        //    if the task is assigned to the agent then stop
        //    if the task cannot be assigned to the agent then remove the question type from supported by agent
        //        and repeat step 1
        Set<AcdTaskType> ability = EnumSet.copyOf(availability);
        // Types are tried in TASK_SEARCH_ORDER, and for each type the skills in the agent's order,
        // with tasks in the order getAgentTasksInQueue returns them. A failed assignment narrows
        // ability to the availability the failure reports, and once the current type is gone its
        // remaining queues are skipped. Example: with ability {CALL, PREVIEW}, a failure reporting
        // {PREVIEW} ends the CALL search and moves on to PREVIEW. Returns null when nothing was
        // assigned.
        for (AcdTaskType taskType : TASK_SEARCH_ORDER) {
            // check agent availability - if agent changes its status this search must skip
            // unsupported task type
            for (Map.Entry<Long, Long> skill : orderedSkills) {
                final Long skillId = skill.getKey();
                if (!ability.contains(taskType)) {
                    break;
                }
                SkillGroupImpl skillGroup = groups.get(skillId);
                if (skillGroup != null) {
                    for (AgentTask task : skillGroup.getAgentTasksInQueue(taskType.ordinal())) {
                        // for pending callbacks need to check if they restricted for agent's campaign
                        if (!task.isDied() && task.isRoutable() &&
                                (!task.isCallbackConfirmed() || !qcbBackupManager.isTaskRestrictedForRouting(task))) {
                            log.debug("findTaskForAgentInSkillsOld: for agent={} chosen skillId={}, attempting to assign task={}",
                                      agent, skillId, task);
                            // The skill id passed is the queue the task was found in; on success
                            // the task is removed at once from every one of its target skill
                            // queues.
                            AssignTaskResult result = agent.assignTask(task, skillId);
                            if (result.isSuccess()) {
                                removeTaskFromSkillGroups(task);
                                return task;
                            } else if (result instanceof AssignTaskFailure) {
                                ability.retainAll(((AssignTaskFailure) result).getAvailability());
                                if (!ability.contains(taskType)) break;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    // for given acdTask - mark data for acdRouting. possible to return more then one item if
    // agent or skill need to be selected
    private Collection<TaskRoutingValue> getTaskRoutingValues(@NotNull AgentTask agentTask, long skillId) {

        // Returns a single value copying the fields the task comparators sort on; the recorded
        // skill is the queue the task was found in, so a task queued in several skills yields one
        // value per skill.
        Collection<TaskRoutingValue> result = new ArrayList<>();
        TaskRoutingValue taskRoutingValue = new TaskRoutingValue();
        taskRoutingValue.setId(agentTask.getId())
                .setType(agentTask.getAcdType())
                .setSerial(agentTask.getSerial())
                .setSkill(skillId)
                .setPriority(agentTask.getPriority())
                .setCreateTime(agentTask.getCreateTime())
                .setIgnorePresence(agentTask.getConfig().isIgnorePresence())
                .setVmArrivedAt(agentTask.getVmArrivedAt());

        result.add(taskRoutingValue);
        return result;
    }

    /**
     * Collects routing values for every routable task of each type in ability across the agent's
     * ordered skills, skipping skill ids without a group.
     */
    private List<TaskRoutingValue> agregateTasksFromSkillGroups(@NotNull List<Map.Entry<Long, Long>> orderedSkills,
                                                                Set<AcdTaskType> ability) {
        List<TaskRoutingValue> taskRoutingValues = new ArrayList<>();
        for (Map.Entry<Long, Long> skill : orderedSkills) {
            final Long skillId = skill.getKey();
            SkillGroupImpl skillGroup = groups.get(skillId);
            if(null != skillGroup) {
                for (AcdTaskType acdTaskType : ability) {
                    int acdTaskTypeInt = acdTaskType.ordinal();
                    List<AgentTask> tasksInQueue = skillGroup.getAgentTasksInQueue(acdTaskTypeInt);
                    tasksInQueue.stream().
                            filter(task -> task.isRoutable()).
                            flatMap(task -> getTaskRoutingValues(task, skillId).stream()).
                            forEach(value -> taskRoutingValues.add(value));
                }
            }
        }
        return taskRoutingValues;
    }

    @Nullable
    private AgentTask findTaskForAgentInSkillsNew(@NotNull AgentImpl agent,
                                                  @NotNull Set<AcdTaskType> availability,
                                                  @NotNull List<Map.Entry<Long, Long>> orderedSkills) {
        // Copied so that failures can narrow ability without touching the caller's set.
        Set<AcdTaskType> ability = EnumSet.copyOf(availability);
        List<TaskRoutingValue> taskRoutingValues = agregateTasksFromSkillGroups(orderedSkills, ability);
        // All candidates are sorted at once with the comparator for the current selection mode and
        // the agent's ordered skills, then tried in that order.
        Comparator<TaskRoutingValue> routingAlgorithm = TaskRoutingComparators.getTaskRoutingComparator(acdTaskSelectionMode, orderedSkills);
        Collections.sort(taskRoutingValues, routingAlgorithm);

        // Holds task ids already seen; each id is added after its first appearance whether or not
        // it was tried, so a task listed under several skills is considered once.
        Set<String> history = new HashSet<>();
        for (TaskRoutingValue taskRoutingValue : taskRoutingValues) {
            String taskId = taskRoutingValue.getId();
            long skillId = taskRoutingValue.getSkill();
            AgentTask agentTask = activeTasks.get(taskId);
            // The routing values are snapshots, so the task is looked up again and rechecked. It
            // must still exist, be alive and be of a type the agent still accepts. It must also
            // not be a restricted confirmed callback, and its campaign must not have been
            // force-stopped.
            if (null != agentTask &&
                !agentTask.isDied() &&
                !history.contains(taskId) &&
                ability.contains(agentTask.getAcdType()) &&
                (!agentTask.isCallbackConfirmed() || !qcbBackupManager.isTaskRestrictedForRouting(agentTask)) &&
                !hasAutodialCampaignBeenForceStoppedForTask(agentTask)) {

                log.debug("findTaskForAgentInSkillsNew: for agent={} chosen skillId={}, attempting to assign task={}",
                        agent, skillId, agentTask);
                AssignTaskResult result = agent.assignTask(agentTask, skillId);
                if (result.isSuccess()) {
                    removeTaskFromSkillGroups(agentTask);
                    return agentTask;
                } else if (result instanceof AssignTaskFailure) {
                    // The loop keeps going after narrowing, and later candidates of a removed type
                    // then fail the ability check above.
                    ability.retainAll(((AssignTaskFailure) result).getAvailability());
                }
            }
            history.add(taskId);
        }
        return null;
    }

    /**
     * Only tasks whose call info has call type 5 are checked, and for them the result is the
     * campaign switch's force-stop flag. The result is false when the call info is missing, the
     * task has no campaign, or the campaign has no switch yet.
     */
    public boolean hasAutodialCampaignBeenForceStoppedForTask(AgentTask task) {
        boolean isAutodialCall = Optional.ofNullable(task.getCallInfo())
                                         .map(CallInfo::getCallType)
                                         .map(type -> type.intValue() == 5)
                                         .orElse(false);

        if (isAutodialCall) {
            boolean forceStopped = Optional.ofNullable(task.getCampaignId())
                                           .map(campaignSwitches::get)
                                           .map(CampaignSwitch::isForceStopped)
                                           .orElseGet(() -> false);
            if (forceStopped) {
                log.debug("Campaign was force stopped for task " + task);
            }
            return forceStopped;
        }
        return false;
    }

    @Nullable
    private AgentTask findTaskForAgentInSkills(@NotNull AgentImpl agent,
                                               @NotNull Set<AcdTaskType> availability,
                                               @NotNull List<Map.Entry<Long, Long>> orderedSkills) {
        // The mode is read once per search: BySkillLevel uses the queue-by-queue search, any other
        // mode the sorted search.
        if(ACDTaskSelectionMode.BySkillLevel == acdTaskSelectionMode) {
            return findTaskForAgentInSkillsOld(agent, availability, orderedSkills);
        }
        return findTaskForAgentInSkillsNew(agent, availability, orderedSkills);
    }

    /**
     * Splits the agents queued in each target skill into two busyness buckets and tries the idle
     * bucket first. Within a bucket, skills are tried in target order and agents in the order
     * getAgentsInQueue returns for the task's algorithm. Each bucket gets two passes: the first
     * skips agents in the task's history, then the history is cleared and the second pass retries
     * everyone.
     */
    @Nullable
    private AgentImpl findAgentForTask_SkillOrdered(@NotNull AgentTask task) {

        int taskType = task.getAcdType().ordinal();
        AcdRouteConfig config = task.getConfig();
        SkillTransferAlgorithm algorithm = config.getAlgorithm();
        List<Long> targetSkillIds = config.getTargetSkillIds();
        // Busyness is computed once per agent and reused when the same agent is queued in several
        // skills.
        Map<Long, Integer> busynessByAgentId = new HashMap<>();
        final int MIN_BUSYNESS = 0, MAX_BUSYNESS = 1;
        List<Map<Long, List<AgentImpl>>> agentsBySkillId = new ArrayList<>();
        for (int order = MIN_BUSYNESS; order <= MAX_BUSYNESS; order++) {
            agentsBySkillId.add(new HashMap<>());
        }

        for (Long skillId : targetSkillIds) {
            SkillGroupImpl sgi = groups.get(skillId);
            if (sgi != null) {
                for (int order = MIN_BUSYNESS; order <= MAX_BUSYNESS; order++) {
                    if (!agentsBySkillId.get(order).containsKey(skillId)) {
                        agentsBySkillId.get(order).put(skillId, new LinkedList<>());
                    }
                }

                List<AgentImpl> agentsInQueue = sgi.getAgentsInQueue(taskType, algorithm);
                for (AgentImpl agentInQueue : agentsInQueue) {
                    Long agentId = agentInQueue.getId();

                    // Busyness counts a non-IDLE call state and a non-IDLE preview state, each
                    // only for an agent ready for calls, so it is 0, 1 or 2.
                    if (!busynessByAgentId.containsKey(agentId)) {
                        AgentStateHolder ash = agentInQueue.getStateHolder();
                        busynessByAgentId.put(agentId,
                                (ash.isReadyForCalls() && ash.getCallState() != AgentState.IDLE ? 1 : 0) +
                                (ash.isReadyForCalls() && ash.getPreviewState() != AgentState.IDLE ? 1 : 0));
                    }
                    int busyness = busynessByAgentId.get(agentId);
                    // Busyness 2 shares the MAX_BUSYNESS bucket with 1, e.g. an agent with both
                    // call and preview non-IDLE lands in bucket 1. An agent not ready for calls
                    // counts 0 and lands in the idle bucket.
                    int order = busyness <= MAX_BUSYNESS ? busyness : MAX_BUSYNESS;
                    agentsBySkillId.get(order).get(skillId).add(agentInQueue);
                }
            }
        }


        AgentImpl foundAgent = null;
        // if not found go to second pass and lift task routing restrictions
        final int nPasses = 2;

        for (int order = MIN_BUSYNESS; order <= MAX_BUSYNESS && foundAgent == null; order++) {
            // pass counts down from 2; once the first pass fails the history is cleared, so in the
            // second pass isInHistory filters nobody.
            for (int pass = nPasses; pass > 0 && foundAgent==null; pass--) {
                for (Long skillId : targetSkillIds) {
                    SkillGroupImpl sgi = groups.get(skillId);
                    if (sgi == null) continue;
                    for (AgentImpl agent : agentsBySkillId.get(order).get(skillId)) {
                        if (task.isInHistory(agent.getId())) continue;
                        AssignTaskResult result = agent.assignTask(task, sgi.getId());
                        if (result.isSuccess()) {
                            foundAgent = agent;
                            break;
                        }
                    }
                    if (foundAgent!=null) {
                        break;
                    }
                }

                if (pass == nPasses && foundAgent == null) {
                    task.clearHistory();
                }
            }
        }

        return foundAgent;
    }

    /**
     * Needs a non-empty collection, since Random.nextInt throws IllegalArgumentException for a
     * bound of 0. It steps past n elements and returns the next one, e.g. size 3 with n = 2
     * returns the third element.
     */
    private static <T> T getRandomElement(Collection<T> from) {
        int size = from.size();
        int n = (new Random()).nextInt(size);
        Iterator<T> iter = from.iterator();
        for(int i = 0; i < n && iter.hasNext(); i++) iter.next();
        return iter.next();
    }

    // try to route the task to agent in agent routing values
    @Nullable
    private AgentImpl routeAgentForTask( @NotNull AgentTask task,
                                         @NotNull List<AgentRoutingValue> agentRoutingValues) {
        // Tries agents in the given sorted order, skipping those no longer logged in, and gives
        // each attempt one of the agent's matching skills chosen at random. After a full pass
        // without success the task's history is cleared and the list is tried once more.
        final int nPasses = 2;
        for (int pass = 0; pass < nPasses; pass++) {
            for (AgentRoutingValue agentRoutingValue: agentRoutingValues) {
                AgentImpl agent = agents.get(agentRoutingValue.getAgentId());
                if (null != agent) {
                    AssignTaskResult result = agent.assignTask(task, getRandomElement(agentRoutingValue.getSkills()));
                    if (result.isSuccess()) {
                        return agent;
                    }
                }
            }
            if ( 0 == pass) {
                task.clearHistory();
            }
        }
        return null;
    }

    /**
     * Snapshot of the fields the agent comparators sort on; busyness uses the same 0 to 2 count as
     * the ordered search.
     */
    private AgentRoutingValue getAgentRoutingValue(AgentImpl agent, Set<Long> skills, int skillLevel) {
        AgentRoutingValue result = new AgentRoutingValue();
        result.setAgentId(agent.getId());
        result.setAgentCreatedAt(agent.getCreatedAt());
        result.setSkills(skills);
        result.setSkillLevel(skillLevel);
        AgentStateHolder agentStateHolder = agent.getStateHolder();
        result.setBusyness((agentStateHolder.isReadyForCalls() && AgentState.IDLE != agentStateHolder.getCallState() ? 1 : 0) +
                           (agentStateHolder.isReadyForCalls() && AgentState.IDLE != agentStateHolder.getPreviewState() ? 1 : 0));
        result.setLastAvailableMoment(agent.getLastAvailMoment());
        result.setLastAvailableMomentExcludeMc(agent.getLastAvailMomentExMc());
        result.setHandledTaskCounts(agent.getHandledTaskCounts());
        result.setHandledTaskTimes(agent.getHandledTaskTimes());
        return result;
    }

    // get comparator for agents based on agent routing algorithm
    private Comparator<AgentRoutingValue> getAgentRoutingComparator(
            int taskType,
            @NotNull SkillTransferAlgorithm algorithm)
    {
        Comparator<AgentRoutingValue> result;
        // The default covers every algorithm type not listed and orders by longest ready time. The
        // round-robin comparator reads the checkpoint once, when built. The handled-count and
        // handle-time comparators take the task type and the algorithm's statistics window.
        switch ( algorithm.algorithmType )
        {
            case LongestReadyTimeExcludeMC:
                result = new AgentRoutingValueComparatorLongestReadyTimeExcludeMc();
                break;
            case RoundRobin:
                result = new AgentRoutingValueComparatorAgentIdRotated(skillEqualCheckpoint.get());
                break;
            case MinCallsHandled:
                result = new AgentRoutingValueComparatorMinCallsHandled(taskType, algorithm.statAlgorithmTimeWindow);
                break;
            case MinHandleTime:
                result = new AgentRoutingValueComparatorMinHandleTime(taskType, algorithm.statAlgorithmTimeWindow);
                break;
            default:
                result = new AgentRoutingValueComparatorLongestReadyTime();
                break;
        }
        return result;
    }

    /**
     * Groups agents by skill level and, within a level, collects every target skill in which the
     * agent is queued at that level, so an agent at different levels in different skills yields
     * one routing value per level. The values are sorted by a comparator built from busyness,
     * level and the configured algorithm, given in that order, and then tried in sorted order.
     */
    @Nullable
    private AgentImpl findAgentForTask_SkillEqual(@NotNull AgentTask task) {

        int taskType = task.getAcdType().ordinal();
        AcdRouteConfig config = task.getConfig();
        List<Long> targetSkillIds = config.getTargetSkillIds();
        // Example: an agent at level 2 in skills 10 and 11 and at level 5 in skill 12 yields the
        // values (level 2, {10, 11}) and (level 5, {12}).
        Map<Integer, Map<AgentImpl, Set<Long>>> levelAgentSkills = new HashMap<>();

        for (Long skillId : targetSkillIds) {
            SkillGroupImpl sgi = groups.get(skillId);
            if (null != sgi) {
                List<RankedAgent> rankedAgentsInQueue = sgi.getRankedAgentsInQueue(taskType);
                for (RankedAgent rankedAgentInQueue : rankedAgentsInQueue) {
                    // have we seen the level before
                    if (!levelAgentSkills.containsKey(rankedAgentInQueue.level)) {
                        levelAgentSkills.put(rankedAgentInQueue.level, new HashMap<>());
                    }

                    Map<AgentImpl, Set<Long>> agentSkills = levelAgentSkills.get(rankedAgentInQueue.level);

                    if (!agentSkills.containsKey(rankedAgentInQueue.agent)) {
                        agentSkills.put(rankedAgentInQueue.agent, new HashSet<>());
                    }

                    agentSkills.get(rankedAgentInQueue.agent).add(skillId);

                }
            }
        }

        List<AgentRoutingValue> agentRoutingValues = new ArrayList<>();
        for (Map.Entry<Integer, Map<AgentImpl, Set<Long>>> e : levelAgentSkills.entrySet()) {
            int level = e.getKey();
            for (Map.Entry<AgentImpl, Set<Long>> e1 : e.getValue().entrySet()) {
                AgentImpl agent = e1.getKey();
                Set<Long> skills = e1.getValue();
                agentRoutingValues.add(getAgentRoutingValue(agent, skills, level));
            }
        }

        SkillTransferAlgorithm algorithm = config.getAlgorithm();
        Comparator<AgentRoutingValue> algo = new AgentRoutingValueComparatorComplex(
                new AgentRoutingValueComparatorByBusyness(),
                new AgentRoutingValueComparatorBySkillLevel(),
                getAgentRoutingComparator(taskType, algorithm));
        Collections.sort(agentRoutingValues,algo);

        AgentImpl result = routeAgentForTask(task, agentRoutingValues);
        if(null != result) {
            // The checkpoint moves to the chosen agent's creation moment only when an agent took
            // the task.
            skillEqualCheckpoint.set(result.getCreatedAt());
        }

        return result;
    }

    @Nullable
    private AgentImpl findAgentForTask(@NotNull AgentTask task) {
        // Unroutable tasks and tasks of force-stopped campaigns are not offered here, and the
        // caller then queues them unless an agent is already selected.
        if (!task.isRoutable() || hasAutodialCampaignBeenForceStoppedForTask(task)) {
            return null;
        }
        AcdRouteConfig acdRouteConfig = task.getConfig();
        // areTargetSkillsEqual chooses between comparing agents across all target skills at once
        // and trying the target skills one by one in order.
        return (acdRouteConfig.areTargetSkillsEqual() ?
                findAgentForTask_SkillEqual(task) :
                findAgentForTask_SkillOrdered(task));
    }

    /**
     * There are three outcomes. A call with announcement config gets an audio bot. A call without
     * it has its channel operations stopped and gets the shared void bot. No call at all also gets
     * the void bot.
     */
    @NotNull
    private QueueTimeBot createQueueTimeBot(@NotNull String taskId, @NotNull TransferParams params, @Nullable Call call) {
        QueueTimeBot queueTimeBot;
        AcdRouteConfig routeConfig = params.getAttachedConfig();
        if (call != null) {
            if (routeConfig.getAnnConfig() != null) {
                QueueTimeAudioBot audioBot = new QueueTimeAudioBot(taskId,
                        routeConfig,
                        call,
                        this,
                        scheduler,
                        executor,
                        params.getHoldRequestor(),
                        promptManager,
                        recordingManager);
                Optional<PhoneUtils.NumberFormat> nf = numberFormat.get();
                // E.164 and the country code are applied only when a number format exists and
                // defines a local country code; otherwise E.164 is switched off and the country
                // code is left unset.
                if(nf.isPresent() && null != nf.get().localCountryCode()) {
                    audioBot.setE164(nf.get().isE164());
                    audioBot.setCountryCode(nf.get().localCountryCode());
                }
                else {
                    audioBot.setE164(false);
                }
                queueTimeBot = audioBot;

            }

            else {
                log.debug("Channel operations stopped: taskId={}", taskId);
                call.stopChannelOperations();
                queueTimeBot = QueueTimeVoidBot.getInstance();
            }
        } else {
            queueTimeBot = QueueTimeVoidBot.getInstance();
        }
        return queueTimeBot;
    }

    /**
     * A null parent id means the task has no parent. A given id must name a live task in
     * activeTasks; otherwise AcdException is thrown and no task is created.
     */
    @Nullable
    private AgentTask resolveParentTask(@NotNull String taskId, @Nullable String parentTaskId) throws AcdException {
        if (parentTaskId != null) {
            AgentTask parentTask = activeTasks.get(parentTaskId);
            if (parentTask != null && !parentTask.isDied()) {
                return parentTask;
            } else {
                log.warn("Invalid parent task: taskId={}, parentTaskId={}", taskId, parentTaskId);
                throw new AcdException("Invalid parent task: taskId=" + taskId + ", parentTaskId=" + parentTaskId);
            }
        } else {
            return null;
        }
    }

    /**
     * Only for a PREVIEW task: returns the id of a live CALL task whose parent is that exact
     * instance, or null. createQueuedTask admits one live child per parent when it creates a task,
     * so normally at most one task matches.
     */
    @Nullable
    public String resolveChildCallIdForPreview(@NotNull String taskId) {
        final AgentTask parentTask = activeTasks.get(taskId);

        if (parentTask != null && parentTask.getAcdType() == AcdTaskType.PREVIEW) {
            return activeTasks.values().parallelStream()
                    .filter(task -> task.getParentTask() == parentTask &&
                                    task.getAcdType() == AcdTaskType.CALL &&
                                    !task.isDied())
                    .map(AgentTask::getId)
                    .findFirst()
                    .orElse(null);
        }

        else {
            return null;
        }
    }

    /**
     * With run-time resolution, the timeout follows the best availability among agents in the
     * target skills: READY gives the queue timeout, BUSY the busy timeout, anything else the
     * offline one. Without it the plain queue timeout is used and the logged availability is null.
     */
    private int resolveQueueTimeout(@NotNull String taskId, @NotNull AcdRouteConfig routeConfig) {
        final AcdAgentAvailability topAvailability;
        final int queueTimeout;
        if (routeConfig.isRunTimeTimeoutResolution()) {
            topAvailability = topAvailability(routeConfig.getTargetSkillIds());
            switch (topAvailability) {
                case READY:
                    queueTimeout = routeConfig.getQueueTimeout();
                    break;
                case BUSY:
                    queueTimeout = routeConfig.getQueueTimeoutIfBusy();
                    break;
                default:
                    queueTimeout = routeConfig.getQueueTimeoutIfOffline();
                    break;
            }
        } else {
            topAvailability = null;
            queueTimeout = routeConfig.getQueueTimeout();
        }
        log.debug("Queue timeout resolved: taskId={}, topPresence={}, value={}", taskId, topAvailability, queueTimeout);
        return queueTimeout;
    }

    // find the best presence among agents with supplied skill ids
    private AcdAgentAvailability topAvailability(@NotNull Collection<Long> skillIds) {
        // Starts at LOGGED_OUT, which is the result when no agent matches. Each agent with an
        // active skill in skillIds is folded in through bestOf, and the method returns as soon as
        // READY is reached.
        AcdAgentAvailability topAvailability = AcdAgentAvailability.LOGGED_OUT;
        for (AgentImpl agent : getAgents()) {
            ImmutableSet<Long> agentSkills = agent.getActiveSkillIds();
            for (Long skillId : agentSkills) {
                if (skillIds.contains(skillId)) {
                    topAvailability = AcdAgentAvailability.bestOf(topAvailability, agent.getAvailability());
                    if (topAvailability == AcdAgentAvailability.READY) {
                        return AcdAgentAvailability.READY;
                    }
                }
            }
        }
        return topAvailability;
    }

    /**
     * Hands purgeExpiredTasks to acdManager with ROUTER_TIMER_INTERVAL_MSEC as both the initial
     * delay and the period, to run on the shared executor.
     */
    private void scheduleTaskCleanup() {
        final Runnable taskJanitor = new Runnable() {
            @Override
            public void run() {
                purgeExpiredTasks();
            }
        };
        acdManager.scheduleAtFixedRate(executor, taskJanitor, ROUTER_TIMER_INTERVAL_MSEC, ROUTER_TIMER_INTERVAL_MSEC);
    }

    /**
     * Schedules one reset job per SkillTransferAlgorithmTimeWindow, each resetting that window's
     * statistics for every agent present when it runs. A window with align 0 first runs one
     * interval after construction. Other windows first run at the computed next midnight; every
     * job then repeats each interval.
     */
    private void scheduleAlgorithmTimers() {
        for (final SkillTransferAlgorithmTimeWindow window : SkillTransferAlgorithmTimeWindow.values()) {
            final Runnable statResetDaemon = new Runnable() {
                @Override
                public void run() {
                    for (AgentImpl agent : agents.values()) {
                        agent.resetStat(window);
                    }
                }
            };
            long initialDelay;
            if (window.align() == 0) {
                initialDelay = window.interval();
            } else {
                initialDelay = getNearestMidnight() - SystemTime.asMillis();
            }
            acdManager.scheduleAtFixedRate(executor, statResetDaemon, initialDelay, window.interval());
        }

    }

    /**
     * Builds tomorrow's date at 00:00:01 local time from SystemTime; the lenient calendar rolls
     * the day over, e.g. 31 January plus one day becomes 1 February.
     */
    private long getNearestMidnight() {
        Calendar now = Calendar.getInstance();
        now.setTime( new Date(SystemTime.asMillis()) );
        GregorianCalendar midnight = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 1);
        midnight.set(Calendar.AM_PM, Calendar.AM);
        return midnight.getTimeInMillis();
    }
}
