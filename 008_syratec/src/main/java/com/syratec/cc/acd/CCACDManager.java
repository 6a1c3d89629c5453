/*
 * Connects the call-center service to an ACD router. The factory method builds the thread pools,
 * the task listener and the QCB backup manager. The constructor then builds a RouterImpl from
 * them, registers every existing user group as a skill group and starts periodic jobs on a fair
 * scheduler. Most public methods look up an agent or active task in the router by id and forward
 * the event to it, logging or ignoring ids the router does not know. The periodic jobs push brief
 * skill snapshots to agents, full snapshots to the stats manager, and executor queue diagnostics
 * to the log. Switchover callbacks read the shared primaryDomain flag and drive the router's
 * migration steps, and destroy tears everything down in a fixed order.
 */
package com.syratec.cc.acd;

import com.syratec.cc.acd.impl.ACDManager;
import com.syratec.cc.acd.impl.AgentImpl;
import com.syratec.cc.acd.impl.AgentMessenger;
import com.syratec.cc.acd.impl.AgentTask;
import com.syratec.cc.acd.impl.AgentTaskFilter;
import com.syratec.cc.acd.impl.AgentTaskFilterCallType;
import com.syratec.cc.acd.impl.AgentTaskFilterParentId;
import com.syratec.cc.acd.impl.AgentTaskFilterTaskId;
import com.syratec.cc.acd.impl.CDREventProcessor;
import com.syratec.cc.acd.impl.CDREventProcessorFactory;
import com.syratec.cc.acd.impl.CDREventProcessorProxy;
import com.syratec.cc.acd.impl.QCBBackupManagerImpl;
import com.syratec.cc.acd.impl.QcbBackupManagerImplEnv;
import com.syratec.cc.acd.impl.RouterImpl;
import com.syratec.cc.acd.impl.SkillGroupImpl;
import com.syratec.cc.acd.impl.StationAdaptor;
import com.syratec.cc.acd.impl.fsm.FsmReply;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.interfaces.ACDTaskSelectionMode;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.StateUpdateSource;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupKeyValueWithUserIds;
import com.syratec.cc.interfaces.UserGroupValue;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.rec.RecordingManager;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.dao.impl.AbstractDaoImpl;
import com.syratec.datamodel.dao.impl.customer.QCBBackupDaoImpl;
import com.syratec.datamodel.dao.interfaces.customer.QCBBackupDao;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.CDRFactory;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallAttachedData;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.BriefSkillGroupSnapshotValue;
import com.syratec.inf.interfaces.CallExpiredException;
import com.syratec.inf.interfaces.DetailedSkillGroupSnapshotValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.interfaces.StationUtils;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.maintenance.ResourcesInfo;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.resources.ResourceType;
import com.syratec.inf.notification.messages.SupervisorInfoMessage;
import com.syratec.inf.station.Station;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FairScheduler;
import com.syratec.util.LoggingRunnable;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the router's ACDManager callback, through prepareCallInfo and scheduleAtFixedRate, and
 * as a switchover and resource listener. Instances built by create own the executors passed to the
 * constructor, so destroy shuts them down.
 */
public class CCACDManager extends SwitchoverListenerHelper implements ACDManager {
    public static final long DEFAULT_SKILL_ID = 0L;
    public static final Long DEFAULT_SKILL_LEVEL = 11L;
    public static final ImmutableList<Long> DEFAULT_SKILL_IDS = ImmutableList.of(0L);
    /**
     * Task priorities range from MIN_PRIORITY 0 to MAX_PRIORITY 100; DEFAULT_PRIORITY and
     * MEDIUM_PRIORITY are both 60, and LOW_PRIORITY equals MIN_PRIORITY.
     */
    public static final int MAX_PRIORITY = 100;
    public static final int URGENT_PRIORITY = 90;
    public static final int MEDIUM_PRIORITY = 60;
    public static final int DEFAULT_PRIORITY = 60;
    public static final int LOW_PRIORITY = 0;
    public static final int MIN_PRIORITY = 0;
    public static final int OTL_BRIEF = 1;
    public static final int OTL_INFO = 2;
    public static final int OTL_VERBOSE = 3;
    private static final int DEF_AGENTS_STAT_SEND_PERIOD_MSEC = 10000;
    /**
     * Period of the agent skill-stats broadcast, which a JVM system property can override;
     * Integer.getInteger falls back to 10000 ms when the property is missing or not a number.
     */
    private static final int AGENTS_STAT_SEND_PERIOD_MSEC = Integer.getInteger("five9.cc.acd.agentstat.send.period.msec", 10000);
    private static final int DEF_SUPERVISORS_STAT_SEND_PERIOD_MSEC = 3000;
    /**
     * Period of the supervisor snapshot push, read the same way with a 3000 ms fallback.
     */
    private static final int SUPERVISORS_STAT_SEND_PERIOD_MSEC = Integer.getInteger("five9.cc.acd.supervisorstat.send.period.msec", 3000);
    @VisibleForTesting
    public static final Executor DIRECT_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
    /**
     * One scheduler thread shared by all instances in the JVM. The fair scheduler uses it whenever
     * the ACD executor is not a ScheduledExecutorService, and destroy does not shut it down.
     */
    static final ScheduledExecutorService acdSharedScheduler = Executors.newScheduledThreadPool(1, F9ThreadFactoryFactory.newThreadFactory("ACD shared scheduler"));
    private final CallCenterService ccs;
    private final Logger log;
    /**
     * Cached pool that runs the periodic daemons and asynchronous agent callbacks; destroy waits
     * up to a minute for it to drain.
     */
    private final ExecutorService executor;
    /**
     * Built by create as a one-thread ThreadPoolExecutor; the queue monitor casts it so it can
     * read its backlog.
     */
    private final ExecutorService singleThreadExecutor;
    private final ScheduledExecutorService scheduler;
    /**
     * Single thread owned by the task listener; it is shut down here because create made it
     * together with the other pools.
     */
    private final ExecutorService tlSingleThreadExecutor;
    private final RouterImpl router;
    private final SwitchoverManager switchoverManager;
    /**
     * Starts true and becomes false when switchover registration or markAsBackup marks this domain
     * as backup; its value is read when switchover completes.
     */
    private AtomicBoolean primaryDomain;
    private final FairScheduler fairScheduler;
    /**
     * Backlog size of singleThreadExecutor that triggers a one-time dump of its queue. It is set
     * to -1 after the dump so the dump never repeats, and it is volatile because the monitor runs
     * on pool threads.
     */
    private volatile int dumpSingleThreadExecutorQueue;

    /**
     * Order matters here. The router must exist before skills are added and before the daemons
     * that read its skill groups are scheduled. The switchover registration comes last, so the
     * router can be marked as backup right after it is built.
     */
    CCACDManager(CallCenterService ccs, DomainLocal domainLocal, Collection<UserGroupValue> userGroups, ExecutorService executor, ExecutorService singleThreadExecutor, ScheduledExecutorService scheduler, AgentStateListener agentStateListener, ExecutorService tlSingleThreadExecutor, TaskListener taskListener, QCBBackupManager qcbBackupManager, SwitchoverManager switchoverManager) {
        this.primaryDomain = new AtomicBoolean(true);
        this.dumpSingleThreadExecutorQueue = 2000;
        this.ccs = ccs;
        this.executor = executor;
        this.singleThreadExecutor = singleThreadExecutor;
        this.scheduler = scheduler;
        this.tlSingleThreadExecutor = tlSingleThreadExecutor;
        // The shared static scheduler is used unless the ACD executor is itself a
        // ScheduledExecutorService, in which case the instance scheduler drives the fair
        // scheduler.
        this.fairScheduler = new FairScheduler(executor instanceof ScheduledExecutorService ? scheduler : acdSharedScheduler);
        this.log = LoggerFactory.getLogger(ccs.getLogger().getName() + '.' + this.getClass().getSimpleName());
        // Each agent task gets a proxy that reports its CDR events through the one shared task
        // listener.
        CDREventProcessorFactory cdrProcessorFactory = new CDREventProcessorFactory() {
            @Override
            public CDREventProcessor create(AgentTask task) {
                return new CDREventProcessorProxy(taskListener, task);
            }
        };
        CCConfigurationManager configurationManager = ccs.getConfigManager();
        // A missing configuration manager fails construction at once, before the router or any
        // periodic job exists.
        if (configurationManager == null) {
            throw new NullPointerException("configurationManager");
        } else {
            // Read lazily, so the router sees the number format that is current at each use, or an
            // empty Optional when none is configured.
            Supplier<Optional<PhoneUtils.NumberFormat>> numberFormat = () -> {
                return Optional.ofNullable(configurationManager.getNumberFormat());
            };
            ACDTaskSelectionMode acdTaskSelectionMode = configurationManager.getACDTaskSelectionMode();
            // Resolves the recording manager on every call, so the router always uses the current one
            RecordingManager recManProxy = (RecordingManager) Proxy.newProxyInstance(CCRecordingManager.class.getClassLoader(), new Class[]{RecordingManager.class}, (proxy, method, args) -> {
                try {
                    return method.invoke(ccs.getRecordingManager(), args);
                } catch (InvocationTargetException e1) {
                    // Unwrapping the InvocationTargetException lets callers see the recording
                    // manager's own exception instead of a reflection wrapper.
                    throw e1.getCause();
                }
            });
            this.router = new RouterImpl("ACD#" + domainLocal.getId(), executor, singleThreadExecutor, scheduler, agentStateListener, this, ccs.getCampaignController(), ccs.getCallManager(), cdrProcessorFactory, numberFormat, qcbBackupManager, ccs.getPromptManager(), recManProxy);
            // Applies the current task selection mode now, then registers the router so that later
            // mode changes reach it too.
            this.router.onModeChanged(acdTaskSelectionMode);
            configurationManager.addACDTaskSelectionModeListener(this.router);

            // Each user group of the domain becomes a skill group, and supervisors are notified of
            // it, before any periodic snapshot can run.
            for (UserGroupValue grp : userGroups) {
                this.onSkillAdded(grp);
            }

            Runnable agentStatDaemon = new Runnable() {
                @Override
                public void run() {
                    CCACDManager.this.ccs.getAgentBroadcastMessenger(CCACDManager.AGENTS_STAT_SEND_PERIOD_MSEC).skillStatsSnapshot(CCACDManager.this.takeBriefACDSnapshot());
                }
            };
            // The first run comes one second after the period, 11000 ms by default, then repeats
            // every 10000 ms. Only skills with nonzero stats are sent; see takeBriefACDSnapshot.
            this.scheduleAtFixedRate(executor, agentStatDaemon, AGENTS_STAT_SEND_PERIOD_MSEC + 1000, AGENTS_STAT_SEND_PERIOD_MSEC);
            Runnable supervisorStatDaemon = new Runnable() {
                @Override
                public void run() {
                    for (SkillGroupSnapshotValue snapshot : CCACDManager.this.takeACDSnapshot()) {
                        CCACDManager.this.ccs.getStatsManager().onUpdateSkillSnapshot(snapshot);
                    }
                }
            };
            // Pushes every skill's full snapshot, voicemail count included, to the stats manager,
            // every 3000 ms by default.
            this.scheduleAtFixedRate(executor, supervisorStatDaemon, SUPERVISORS_STAT_SEND_PERIOD_MSEC, SUPERVISORS_STAT_SEND_PERIOD_MSEC);

            try {
                // The cast throws ClassCastException when some other executor type is passed in;
                // the catch below then logs the type and no queue monitor is scheduled.
                final ThreadPoolExecutor singleThreadPool = ThreadPoolExecutor.class.cast(singleThreadExecutor);
                Runnable singleThreadExecutorDaemon = new Runnable() {
                    @Override
                    public void run() {
                        int queue = singleThreadPool.getQueue().size();
                        // A backlog of 0 or 1 is normal for a single busy thread and is not
                        // logged.
                        if (queue > 1) {
                            CCACDManager.this.log.debug("singleThreadExecutor queue size is " + singleThreadPool.getQueue().size());
                        }

                        // The queue is dumped only once, the first time it grows past the threshold
                        if (CCACDManager.this.dumpSingleThreadExecutorQueue > 0 && queue > CCACDManager.this.dumpSingleThreadExecutorQueue) {
                            CCACDManager.this.dumpSingleThreadExecutorQueue = -1;
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            sw.append("Dump of singleThreadExecutor queue\n");
                            int counter = 0;

                            for (Object elem : singleThreadPool.getQueue()) {
                                ++counter;
                                sw.append("element ").append(Integer.toString(counter)).append(" ").append(elem.toString()).append(" created at \n");
                                // Only LoggingRunnable entries carry the stack trace of where they
                                // were created; every other entry gets a placeholder line instead.
                                if (LoggingRunnable.class.isAssignableFrom(elem.getClass())) {
                                    LoggingRunnable.class.cast(elem).creationStack.printStackTrace(pw);
                                } else {
                                    sw.append("stack is not captured");
                                }

                                sw.append('\n');
                            }

                            CCACDManager.this.log.debug(sw.toString());
                        }

                        // The cached pool is reported only when it is a ThreadPoolExecutor, which
                        // holds for the pool made by create.
                        if (executor instanceof ThreadPoolExecutor) {
                            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
                            CCACDManager.this.log.debug("executor pool has " + pool.getPoolSize() + " threads and queue size is " + pool.getQueue().size() + ".");
                        }

                    }
                };
                // The monitor first runs after 10 seconds and then every 10 seconds.
                this.scheduleAtFixedRate(executor, singleThreadExecutorDaemon, 10000L, 10000L);
            } catch (ClassCastException e) {
                this.log.warn("singleThreadExecutor implementation has changed, now it is {}", singleThreadExecutor.getClass().getCanonicalName());
            }

            this.switchoverManager = switchoverManager;
            this.getSwitchoverManager().ifPresent((sm) -> {
                // If registering the switchover listener returns true, the domain starts as
                // backup. The DOMAIN resource listener is what later delivers onResourceMigrated.
                this.primaryDomain.set(!sm.addSwitchoverListener(this));
                sm.addResourceListener(this, ResourceType.DOMAIN);
            });
            // Done right after registration, so a backup domain's router is marked before it
            // handles any agent or task event.
            if (!this.primaryDomain.get()) {
                this.router.markAsBackupDomain();
            }

        }
    }

    /**
     * Only flips the flag; the router learns of it at the next onSwitchoverCompleted.
     */
    public void markAsBackup() {
        this.primaryDomain.set(false);
    }

    private Optional<SwitchoverManager> getSwitchoverManager() {
        // PCO domains take no part in switchover, so registration in the constructor and removal
        // in destroy are both skipped for them.
        return this.ccs.isPCODomain() ? Optional.empty() : Optional.of(this.switchoverManager);
    }

    /**
     * Builds the executors, task listener and QCB backup manager, then the manager itself. The
     * backup manager and the ACD manager need each other, so the backup manager is created first
     * and receives the ACD manager through setACDManager only after the constructor returns.
     */
    public static com.syratec.cc.acd.CCACDManager create(Long domainId, long partitionId, F9ThreadFactory parentThreadFactory, CallCenterService ccs, DomainLocal domainLocal, AgentStateListener agentStateListener, SwitchoverManager switchoverManager) {
        LoggerFactory.getLogger(ccs.getLogger().getName());
        F9ThreadFactory acdThreadFactory = parentThreadFactory.newThreadFactory("acdManager");
        final F9ThreadFactory taskListenerThreadFactory = parentThreadFactory.newThreadFactory("tasklistener");
        ExecutorService acdExecutor = Executors.newCachedThreadPool(acdThreadFactory);
        // Single worker with an unbounded LinkedBlockingQueue, so submitted work queues up rather
        // than being rejected. Its threads get priority 10, the highest Java thread priority, and
        // a name prefix that shows in thread dumps.
        ExecutorService acdSingleThreadExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = acdThreadFactory.newThread(r);
                t.setPriority(10);
                t.setName("singleThreadExecutor " + t.getName());
                return t;
            }
        });
        ScheduledExecutorService acdScheduler = Executors.newScheduledThreadPool(1, acdThreadFactory);
        // Loads the domain's user groups from the customer partition; the constructor turns each
        // one into a skill group.
        Collection<UserGroupValue> userGroups = CustomerLocalHomes.getUserGroupHome(partitionId).findValuesByDomainId(domainId);
        // The task listener gets its own single thread, separate from the ACD pools.
        ExecutorService taskListenerSingleThreadExecutor = Executors.newSingleThreadExecutor(taskListenerThreadFactory);
        TaskListener taskListener = new TaskListenerImpl(taskListenerSingleThreadExecutor, ccs);
        QCBBackupDao qcbBackupDao = AbstractDaoImpl.create(QCBBackupDao.class, QCBBackupDaoImpl.class, ccs.getPartitionId());
        // The call log is looked up at each use rather than captured once at build time.
        Supplier<CallLog> callLog = () -> {
            return ccs.getCallLog();
        };
        QcbBackupManagerImplEnv qcbBkpMgrEnv = QcbBackupManagerImplEnv.builder().scheduler(acdScheduler).dao(qcbBackupDao).cfgMgr(ccs.getConfigManager()).callMgr(ccs.getCallManager()).campaignCtrl(ccs.getCampaignController()).monitorMgr(ccs.getMonitorManager()).statsMgr(ccs.getStatsManager()).agentMessenger(ccs.getAgentMessenger()).callLog(callLog).build();
        QCBBackupManagerImpl qcbBkpMgrImpl = new QCBBackupManagerImpl(qcbBkpMgrEnv);
        com.syratec.cc.acd.CCACDManager acdManager = new com.syratec.cc.acd.CCACDManager(ccs, domainLocal, userGroups, acdExecutor, acdSingleThreadExecutor, acdScheduler, agentStateListener, taskListenerSingleThreadExecutor, taskListener, qcbBkpMgrImpl, switchoverManager);
        qcbBkpMgrImpl.setACDManager(acdManager);
        return acdManager;
    }

    /**
     * Stops the fair scheduler first so no periodic job starts during teardown, then detaches from
     * switchover and configuration events before the router shuts down. The cached pool gets up to
     * one minute to drain; an interrupt ends that wait early and shutdown continues. The two
     * single-thread executors are shut down without waiting.
     */
    public void destroy() {
        this.fairScheduler.stop();
        this.getSwitchoverManager().ifPresent((sm) -> {
            sm.removeSwitchoverListener(this);
            sm.removeResourceListener(this);
        });
        this.scheduler.shutdown();
        this.ccs.getConfigManager().removeACDTaskSelectionModeListener(this.router);
        this.router.shutdown();
        this.executor.shutdown();

        try {
            this.executor.awaitTermination(1L, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        }

        this.singleThreadExecutor.shutdown();
        this.tlSingleThreadExecutor.shutdown();
        this.log.info("Shutdown ACD");
    }

    public void addAgentStateListener(RouterAgentListener routerAgentListener) {
        this.router.addAgentStateListener(routerAgentListener);
    }

    public void removeAgentStateListener(RouterAgentListener routerAgentListener) {
        this.router.removeAgentStateListener(routerAgentListener);
    }

    public AcdAgentAvailability getAgentAvailability(Long agentId) {
        AgentImpl agent = this.router.getAgent(agentId);
        // An agent the router does not know is reported as DOES_NOT_EXIST rather than as null.
        return agent != null ? agent.getAvailability() : AcdAgentAvailability.DOES_NOT_EXIST;
    }

    @Deprecated
    public boolean hasOffBreakAgents() {
        // Returns true as soon as one agent is in a state better than ON_BREAK, and false when
        // there are no agents.
        for (AgentImpl agent : this.router.getAgents()) {
            if (agent.getAvailability().isBetterThen(AcdAgentAvailability.ON_BREAK)) {
                return true;
            }
        }

        return false;
    }

    public int getPreviewsNumber() {
        return this.router.getTasksNumber(1);
    }

    public void onAgentLoggedIn(Long agentId, Station station, boolean relogin, AgentApplicationType applicationType) throws FinderException {
        // A null taskId means no future task is tied to this login.
        this.onAgentLoggedInWithTask(agentId, station, relogin, applicationType, null);
    }

    public void onAgentLoggedInWithTask(Long agentId, Station station, boolean relogin, AgentApplicationType applicationType, String taskId) throws FinderException {
        this.log.debug("onAgentLoggedIn: agentId={}, station={}, applicationType={}, relogin={}, futureTaskId={}", new Object[]{agentId, station, applicationType, relogin, taskId});
        // A user missing from this domain throws ObjectNotFoundException here, before any station
        // or agent object is created.
        UserValue user = this.getUserValueById(agentId);
        // Station callbacks run inline when the executor is a scheduled one, and on the cached
        // pool otherwise.
        StationAdaptor stationAdaptor = new StationAdaptor(station, this.executor instanceof ScheduledExecutorService ? DIRECT_EXECUTOR : this.executor, this.scheduler);
        AgentMessenger messenger = new AgentMessenger(this.ccs.getPublishingService(), user.getId(), this.ccs.getGracefulModeManager());
        // The router registers the agent first, so onLoggedIn runs on an agent the router already
        // tracks.
        AgentImpl agent = this.router.addAgent(user, messenger, taskId);
        agent.onLoggedIn(user, stationAdaptor, applicationType);
    }

    /**
     * Reads the user from the partition's user home, restricted to this domain.
     */
    UserValue getUserValueById(Long userId) throws ObjectNotFoundException {
        return CustomerLocalHomes.getUserHome(this.ccs.getPartitionId()).getValueById(userId, this.ccs.getDomainId());
    }

    public void onAgentLoggedOut(Long userId, long reasonId, long disposition) {
        this.log.debug("onAgentLoggedOut userId={}, reasonId={}, disposition={}", new Object[]{userId, reasonId, disposition});
        // The agent leaves the router before it is told it logged out; an unknown id is ignored.
        AgentImpl agent = this.router.removeAgent(userId);
        if (agent != null) {
            agent.onLoggedOut(reasonId, disposition);
        }

    }

    /**
     * Registers a fresh skill group in the router and publishes its initial snapshot, with the
     * current voicemail count, to supervisors.
     */
    public void onSkillAdded(UserGroupValue userGroup) {
        Long skillId = userGroup.getId();
        this.log.info("onSkillAdded: skillId={}", skillId);
        SkillGroupImpl sgi = new SkillGroupImpl(skillId);
        this.router.addSkillGroup(skillId, sgi);
        this.ccs.getPublishingService().publishMessage(new SupervisorInfoMessage(3, 1, sgi.takeSnapshot(this.retrieveTotalVoicemailCount(skillId.longValue()))));
    }

    public void onSkillUpdated(UserGroupFullValue userGroup) {
        this.log.debug("onSkillUpdated: skillId={}", userGroup.getId());
        // Removed, added, updated and current users are all refreshed, since any of them may have
        // gained or lost this skill. The HashSet drops keys that compare equal, so a user listed
        // twice is handled once.
        Set<UserKeyValue> affectedUsers = new HashSet();
        affectedUsers.addAll(userGroup.getRemovedUserKeys());
        affectedUsers.addAll(userGroup.getAddedUserKeys());
        affectedUsers.addAll(userGroup.getUpdatedUserKeys());
        affectedUsers.addAll(Arrays.asList(userGroup.getUserKeys()));

        for (UserKeyValue userKey : affectedUsers) {
            // A null id is logged and skipped, so the loop still refreshes the other users.
            if (null == userKey.getId()) {
                this.log.warn("onSkillUpdated(skillId={}): affected users contain null", userGroup.getId());
            } else {
                // Users are looked up in the objects cache, and only agents currently logged in
                // receive the new configuration.
                UserValue user = this.ccs.getObjectsManager().getCache().getUsers().findById(userKey.getId());
                if (null == user) {
                    this.log.warn("onSkillUpdated(skillId={}): user(id={}) is not found in cache", userGroup.getId(), userKey.getId());
                } else {
                    AgentImpl agent = this.router.getAgent(user.getId());
                    if (agent != null) {
                        agent.onConfigUpdated(user);
                    }
                }
            }
        }

    }

    public void onSkillRemoved(UserGroupKeyValueWithUserIds userGroupKeyValueWithUserIds) {
        this.log.debug("onSkillRemoved: skillId={}", userGroupKeyValueWithUserIds.getId());
        // The skill group leaves the router before its former members' configuration is refreshed.
        this.router.removeSkillGroup(userGroupKeyValueWithUserIds.getId());

        for (Long userId : userGroupKeyValueWithUserIds.getUserIds()) {
            UserValue user = this.ccs.getObjectsManager().getCache().getUsers().findById(userId);
            // Users missing from the cache are skipped silently here, unlike in onSkillUpdated.
            if (user == null) {
                continue;
            }
            AgentImpl agent = this.router.getAgent(user.getId());
            if (agent != null) {
                agent.onConfigUpdated(user);
            }
        }

        // Supervisors are told of the removal only after the router and the agents have been
        // updated.
        this.ccs.getPublishingService().publishMessage(new SupervisorInfoMessage(3, 2, userGroupKeyValueWithUserIds.getId()));
    }

    public void onUserUpdated(UserValue user) {
        this.log.debug("onUserUpdate: userId={}", user.getId());
        AgentImpl agent = this.router.getAgent(user.getId());
        if (agent != null) {
            agent.onConfigUpdated(user);
        }

    }

    public void onReasonCodeUpdated(ReasonCodeLightValue reasonCode) {
        // Only a disabled code matters here; updates that keep the code enabled are ignored.
        if (!reasonCode.getEnabled()) {
            this.onReasonCodeDisabled(reasonCode.getId(), -3L);
        }

    }

    public void onReasonCodeRemoved(Long reasonId) {
        // Removal is handled the same way as disabling, with the same replacement reason id.
        this.onReasonCodeDisabled(reasonId, -3L);
    }

    public void onCampaignStarted(long campaignId, int lifeCycleIndex) {
        this.router.onCampaignStarted(campaignId, lifeCycleIndex);
    }

    public void onCampaignStop(Long campaignId, int lifeCircleIndex, boolean shutdown) {
        this.log.debug("onCampaignStop: campaignId={}, lifeCircleIndex={}, shutdown={}", new Object[]{campaignId, lifeCircleIndex, shutdown});
        this.router.onCampaignStop(campaignId, lifeCircleIndex, shutdown);
    }

    public void onCampaignForceStop(Long campaignId, int lifeCircleIndex, boolean shutdown, Long dispositionId) {
        this.log.debug("onCampaignForceStop: campaignId={}, lifeCircleIndex={}, shutdown={}, dispositionId={}", new Object[]{campaignId, lifeCircleIndex, shutdown, dispositionId});
        this.router.onCampaignForceStop(campaignId, lifeCircleIndex, shutdown, dispositionId);
    }

    /**
     * A duplicate-task error reaches the caller. Any other failure is logged and returned as
     * false, so the caller sees it the same way as a refusal from the router.
     */
    public boolean queueTask(AcdTaskType taskType, AcdTaskListener taskListener, String taskId, Call call, TransferParams params) throws Exception {
        try {
            return this.router.queueTask(taskType, taskListener, taskId, call, params);
        } catch (AcdTaskDuplicateException e) {
            throw e;
        } catch (Exception e) {
            this.log.error("Failed to queue task: " + taskId, e);
            return false;
        }
    }

    /**
     * Only tasks still active in the router can be rerouted. The task is made routable again and
     * queued to its skills; false means the id was not found.
     */
    public boolean rerouteTask(@NotNull String taskId) {
        AgentTask task = this.router.findInActiveTasks(taskId);
        if (task == null) {
            return false;
        } else {
            task.setRoutable(true);
            this.router.queueAgentTaskToSkills(task);
            return true;
        }
    }

    /**
     * A missing agent and an agent whose state machine refuses the task both surface as
     * CallExpiredException, so the caller handles them alike.
     */
    public void acceptTask(CCUserSessionImpl userSession, String taskId, long offerId, boolean playTone, boolean placeOnHold) throws CallExpiredException {
        Long agentId = userSession.getUserId();
        this.log.debug("acceptTask: agentId={}, taskId={}, offerId={}, playTone={}, placeOnHold={}", new Object[]{agentId, taskId, offerId, playTone, placeOnHold});
        AgentImpl agent = this.router.getAgent(agentId);
        if (agent == null) {
            this.log.warn("Agent not found: taskId={}, agentId={}", taskId, agentId);
            throw new CallExpiredException();
        } else if (!agent.acceptTask(userSession, taskId, offerId, playTone, placeOnHold)) {
            this.log.warn("Failed to accept task - agent FSM error: taskId={}, agentId={}", taskId, agentId);
            throw new CallExpiredException();
        }
    }

    /**
     * An unknown agent is logged and the rejection is dropped.
     */
    public void rejectTask(Long agentId, String taskId, long offerId) {
        this.log.debug("rejectTask: agentId={}, taskId={}, offerId={}", new Object[]{agentId, taskId, offerId});
        AgentImpl agent = this.router.getAgent(agentId);
        if (agent == null) {
            this.log.warn("Agent not found: taskId={}, agentId={}", taskId, agentId);
        } else {
            agent.onTaskRejected(taskId, offerId);
        }
    }

    /**
     * An unknown agent is logged and the disposition is dropped.
     */
    public void disposeTask(Long agentId, String taskId, StateUpdateSource makeAgentNotReady, Long dispositionId, long dispositionTimeout) {
        this.log.debug("disposeTask: agentId={}, taskId={}, makeAgentNotReady={}, dispositionId={}", new Object[]{agentId, taskId, makeAgentNotReady, dispositionId});
        AgentImpl agent = this.router.getAgent(agentId);
        if (agent == null) {
            this.log.warn("Agent not found: taskId={}, agentId={}", taskId, agentId);
        } else {
            agent.onTaskDisposed(taskId, makeAgentNotReady, dispositionId, dispositionTimeout);
        }
    }

    /**
     * Does not wait for the cancellation to finish; cancelTaskSync is the blocking form.
     */
    public void cancelTask(String taskId, Long dispositionId, Long dispositionTimeout) {
        this.log.debug("cancelTask: taskId={}, dispositionId={}", taskId, dispositionId);
        AgentTask task = this.router.findInActiveTasks(taskId);
        if (task == null) {
            this.log.warn("Task not found: taskId={}", taskId);
        } else {
            task.cancel(dispositionId, dispositionTimeout);
        }
    }

    /**
     * Cancels with no disposition. The result is CALLBACK_REQUESTED when the task is or will
     * become a callback; it is null when there is no callback and also when the task is not found.
     */
    public TransferResult cancelTaskCallbackAware(String taskId) {
        AgentTask task = this.router.findInActiveTasks(taskId);
        if (task == null) {
            this.log.info("onTaskDropped: Task not found: taskId={}", taskId);
            return null;
        } else {
            task.cancel(null, null);
            return task.isOrWillBeCallback() ? TransferResult.createTransferResult(taskId, TransferResult.ResultCode.CALLBACK_REQUESTED) : null;
        }
    }

    /**
     * Blocks for at most one second on the task's reply. A timeout or a null reply is only logged,
     * so the method returns either way.
     */
    public void cancelTaskSync(String taskId) {
        this.log.debug("cancelTaskSync: taskId={}", taskId);
        AgentTask task = this.router.findInActiveTasks(taskId);
        if (task == null) {
            this.log.info("cancelTaskSync: Task not found: taskId={}", taskId);
        } else {
            FsmReply<Boolean> replyFuture = task.cancel(null, null);

            try {
                if (null == replyFuture.get(1L, TimeUnit.SECONDS)) {
                    this.log.warn("cancelTaskSync(taskId={}): returned null", taskId);
                }
            } catch (TimeoutException e) {
                this.log.warn("cancelTaskSync(taskId={}): didn't complete within 1 second", taskId);
            }

        }
    }

    public int getEstimatedWaitTime(String taskId) {
        return this.router.getEstimatedWaitTime(taskId);
    }

    /**
     * Scans the router's skill groups one by one; an unknown id throws IllegalArgumentException,
     * whereas takeDetailedACDSnapshot returns null for one.
     */
    public SkillGroupSnapshotValue getSkillSnapshot(Long skillId) {
        for (SkillGroupImpl skillGroup : this.router.getSkillGroups()) {
            if (skillGroup.getId().equals(skillId)) {
                return skillGroup.takeSnapshot(this.retrieveTotalVoicemailCount(skillGroup.getId().longValue()));
            }
        }

        throw new IllegalArgumentException("Unknown skillId: " + skillId);
    }

    public int getEstimatedWaitTime(List<Long> skillIds) {
        return this.router.getEstimatedWaitTime(skillIds);
    }

    /**
     * Skills whose brief snapshot has only zero stats are left out of the broadcast. A
     * RuntimeException stops the loop and returns what was collected so far, so one failing skill
     * shortens that round instead of reaching the periodic caller.
     */
    private List<BriefSkillGroupSnapshotValue> takeBriefACDSnapshot() {
        Collection<SkillGroupImpl> skillGroups = this.router.getSkillGroups();
        List<BriefSkillGroupSnapshotValue> snapshots = new ArrayList(skillGroups.size());

        try {
            for (SkillGroupImpl sgi : skillGroups) {
                BriefSkillGroupSnapshotValue snapshot = sgi.takeBriefSnapshot();
                if (snapshot.isNonzeroStats()) {
                    snapshots.add(snapshot);
                }
            }
        } catch (RuntimeException e) {
            this.log.error("takeBriefACDSnapshot failed with exception", e);
        }

        return snapshots;
    }

    /**
     * Includes every skill with its voicemail count. A RuntimeException ends the loop and the
     * partial list is returned, logged instead of thrown to the periodic caller.
     */
    public List<SkillGroupSnapshotValue> takeACDSnapshot() {
        Collection<SkillGroupImpl> skillGroups = this.router.getSkillGroups();
        List<SkillGroupSnapshotValue> snapshots = new ArrayList(skillGroups.size());

        try {
            for (SkillGroupImpl sgi : skillGroups) {
                snapshots.add(sgi.takeSnapshot(this.retrieveTotalVoicemailCount(sgi.getId().longValue())));
            }
        } catch (RuntimeException e) {
            this.log.error("takeACDSnapshot failed with exception", e);
        }

        return snapshots;
    }

    /**
     * Returns null, after a warning, for an unknown skill id.
     */
    public DetailedSkillGroupSnapshotValue takeDetailedACDSnapshot(Long skillId) {
        SkillGroupImpl sgi = this.router.getSkillGroup(skillId);
        DetailedSkillGroupSnapshotValue snapshot;
        if (sgi != null) {
            snapshot = sgi.takeDetailedSnapshot(this.retrieveTotalVoicemailCount(sgi.getId().longValue()));
        } else {
            snapshot = null;
            this.log.warn("Could not get skill group for user group " + skillId);
        }

        return snapshot;
    }

    /**
     * Each agent whose current reason id equals the disabled one gets empty presence and mask sets
     * and the replacement reason id, tagged REASON_CODE_DISABLED. Other agents are left untouched.
     */
    private void onReasonCodeDisabled(long disabledReasonId, long newReasonId) {
        Collection<AgentImpl> agents = this.router.getAgents();

        for (AgentImpl ai : agents) {
            if (ai.getReasonId() == disabledReasonId) {
                ai.onPresenceChanged(EnumSet.noneOf(AcdTaskType.class), EnumSet.noneOf(AcdTaskType.class), newReasonId, StateUpdateSource.REASON_CODE_DISABLED);
            }
        }

    }

    /**
     * Unknown agents are ignored without logging.
     */
    public void changeAgentPresence(Long agentId, Set<AcdTaskType> maskedPresence, Set<AcdTaskType> mask, long reasonId, StateUpdateSource source) {
        this.log.debug("changeAgentPresence: agentId={}, presence={}, mask={}", new Object[]{agentId, maskedPresence, mask});
        AgentImpl agent = this.router.getAgent(agentId);
        if (agent != null) {
            agent.onPresenceChanged(maskedPresence, mask, reasonId, source);
        }

    }

    /**
     * Waits up to one second for the agent's state machine to apply the new skills and returns the
     * set it reports. An unknown agent, a timeout or any other exception all yield an empty list,
     * so an empty result alone does not mean the agent has no skills.
     */
    public Collection<Long> setActiveSkills(Long agentId, Collection<Long> activeSkillIds) {
        this.log.debug("setActiveSkills: agentId={}, activeSkillIds={}", agentId, activeSkillIds);
        AgentImpl agent = this.router.getAgent(agentId);
        if (agent != null) {
            try {
                FsmReply<Set<Long>> replyFuture = agent.onActiveSkillsUpdated(ImmutableSet.copyOf(activeSkillIds));
                return replyFuture.get(1L, TimeUnit.SECONDS);
            } catch (Exception e) {
                this.log.warn("setActiveSkills(agentId={}, activeSkillIds={}) expired timeout", agentId, activeSkillIds);
            }
        }

        return Collections.emptyList();
    }

    /**
     * Runs on the cached pool so the caller returns at once; a missing agent is only logged when
     * the task runs.
     */
    public void onCallbackDialingFailed(final String taskId, final Long agentId, final boolean stationIssue) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                CCACDManager.this.log.debug("onCallbackDialingFailed: taskId={}, agentId={}, stationIssue={}", new Object[]{taskId, agentId, stationIssue});
                AgentImpl agent = CCACDManager.this.router.getAgent(agentId);
                if (agent == null) {
                    CCACDManager.this.log.error("Agent missing: agentId={}", agentId);
                } else {
                    agent.onCallbackDialingFailed(taskId, stationIssue);
                }

            }
        });
    }

    @Deprecated
    public String getCurrentCallIdOnAgent(Long agentId) {
        // Returns the id of any CALL task the agent holds, or null when the agent or such a task
        // is absent.
        AgentImpl ai = this.router.getAgent(agentId);
        if (ai == null) {
            this.log.warn("getCurrentCallIdOnAgent, agentId " + agentId + " is absent in ACD");
            return null;
        } else {
            AgentTask at = ai.getAnyTaskOfType(AcdTaskType.CALL);
            return at == null ? null : at.getId();
        }
    }

    @Override
    public void validateAcdTaskInfo(@NonNull AcdTaskType acdTaskType, @NonNull CallInfo callInfo) throws Exception {
        // Explicit null checks matching the @NonNull contract; they run before the switch.
        if (acdTaskType == null) {
            throw new NullPointerException("acdTaskType is marked @NonNull but is null");
        } else if (callInfo == null) {
            throw new NullPointerException("callInfo is marked @NonNull but is null");
        } else {
            switch (acdTaskType) {
                case PREVIEW:
                    this.ccs.getCampaignController().validatePreview(callInfo);
                    break;
                case CALL:
                    // A call is validated against its preview only when it carries a preview
                    // session id; other task types need no validation.
                    if (callInfo.getPreviewSessionId() != null) {
                        this.ccs.getCampaignController().validatePreviewCall(callInfo);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    public void onCallWrapped(Long agentId, String taskId) {
        this.log.debug("onWrapupCall, agentId: " + agentId + ", callId: " + taskId);
        AgentImpl agent = this.router.getAgent(agentId);
        if (agent == null) {
            this.log.warn("agentId: " + agentId + " is unavailable, can't wrapup callId: " + taskId);
        } else {
            agent.onTaskWrapped(taskId);
        }

    }

    /**
     * The task is found by the call session id, so call info for a call with no active ACD task is
     * only logged.
     */
    public void onCallInfoUpdated(CallInfo callInfo) {
        String taskId = callInfo.getCallSessionId();
        AgentTask task = this.router.findInActiveTasks(taskId);
        if (task == null) {
            this.log.warn("Task not found: taskId={}", taskId);
        } else {
            task.onCallInfoUpdated(callInfo);
            this.log.info("CallInfo has updated: {}", callInfo);
        }
    }

    public boolean filterCallsOnAgent(Long agentId, String parentTaskId, boolean enabled) {
        // A null agentId returns false before the calls below unbox it to long. When enabled, the
        // agent's calls are filtered by parent task id; otherwise the filter is reset.
        return enabled ? null != agentId && this.setAgentTaskFilterByParentId(agentId, parentTaskId) : null != agentId && this.resetAgentTaskFilter(agentId);
    }

    /**
     * Each filter setter returns false for an unknown agent, and otherwise returns what the agent
     * reports for the new filter.
     */
    public boolean setAgentTaskFilterByTaskId(long agentId, String taskId) {
        AgentImpl agent = this.router.getAgent(agentId);
        AgentTaskFilter filter = new AgentTaskFilterTaskId(taskId);
        return null != agent && agent.updateCallFilter(filter);
    }

    public boolean setAgentTaskFilterByParentId(long agentId, String parentId) {
        AgentImpl agent = this.router.getAgent(agentId);
        AgentTaskFilter filter = new AgentTaskFilterParentId(parentId);
        return null != agent && agent.updateCallFilter(filter);
    }

    public boolean setAgentTaskFilterByCallType(long agentId, int callType) {
        AgentImpl agent = this.router.getAgent(agentId);
        AgentTaskFilter filter = new AgentTaskFilterCallType(callType);
        return null != agent && agent.updateCallFilter(filter);
    }

    public boolean resetAgentTaskFilter(long agentId) {
        AgentImpl agent = this.router.getAgent(agentId);
        // Passing null as the filter is how the filter is reset.
        return null != agent && agent.updateCallFilter(null);
    }

    public void forceAutoAnswer(long agentId, boolean enabled) {
        AgentImpl agent = this.router.getAgent(agentId);
        if (null != agent) {
            agent.forceAutoAnswer(enabled);
        }

    }

    /**
     * Gives the agent's preview task a new CDR session when a preview is renewed. The new session
     * copies the list id, campaign id (0 when the call has none), preview task id and CRM record
     * id, and carries over the AMP_FIELDS attached data. Fresh ACD and agent participants are
     * created at childDisposeTime. The agent participant enters the ACD queue before the ACD leg
     * is closed as ANSWERED, and childDisposeTime is then cleared to 0.
     */
    private void renewCDRSessionForPreview(AgentImpl agent) {
        if (this.log.isDebugEnabled()) {
            this.log.debug("renewCDRSessionForPreview for " + agent);
        }

        if (agent != null && agent.isOnPreview()) {
            AgentTask previewTask = agent.getAnyTaskOfType(AcdTaskType.PREVIEW);
            if (previewTask != null) {
                CDRFactory cdrFactory = this.ccs.getCallLog();
                CallInfo callInfo = previewTask.getCallInfo();
                // Only the low byte of the call type is compared with 3 to pick TEST_PREVIEW over
                // PREVIEW; for example, 259 (0x103) also gives TEST_PREVIEW.
                CallType callType = (callInfo.getCallType() & 255) == 3 ? CallType.TEST_PREVIEW : CallType.PREVIEW;
                CDRSession oldCdrSession = previewTask.getCdrLogger().getCDRSession();
                CDRSession cdrSession = cdrFactory.createSession(SessionParams.builder(callType).setCreateTime(previewTask.childDisposeTime).setListId(oldCdrSession.getListId()).setCampaignId(callInfo.getCampaignId() != null ? callInfo.getCampaignId().longValue() : 0L).setPreviewTaskId(previewTask.getId()).setCrmId(callInfo.getCRMRecordValue() != null ? callInfo.getCRMRecordValue().getRecordID() : null).build());
                Object ampFields = oldCdrSession.getCallAttachedData(CallAttachedData.AMP_FIELDS);
                if (ampFields != null) {
                    cdrSession.setCallAttachedData(CallAttachedData.AMP_FIELDS, ampFields);
                }

                // The task's logger receives the new session first, then its ACD participant and
                // its agent participant, in that order.
                previewTask.getCdrLogger().setCDRSession(cdrSession);
                ACDParticipant acdParticipant = cdrSession.createACDParticipant(ACDParticipantParams.builder().setCreateTime(previewTask.childDisposeTime).setQueueTimeout(previewTask.getQueueTimeout()).setPreviewTaskId(previewTask.getId()).setSkillList(previewTask.getConfig().getTargetSkillIds()).build());
                previewTask.getCdrLogger().setACDParticipant(acdParticipant);
                AgentParticipant agentParticipant = cdrSession.createAgentParticipant(AgentParticipantParams.builder().setCreateTime(previewTask.childDisposeTime).setUserId(agent.getId()).setCallType(cdrSession.getType()).setCampaignId(cdrSession.getCampaignId()).setSkillId(previewTask.getSelectedSkillId()).setStationInfo(StationUtils.getAgentStationInfo(this.ccs, agent.getId())).build());
                acdParticipant.enteredAgentQueue(agentParticipant);
                previewTask.getCdrLogger().setAgentParticipant(agentParticipant);
                acdParticipant.leftACDQueue(previewTask.childDisposeTime, SegmentEvent.ANSWERED);
                previewTask.childDisposeTime = 0L;
                if (this.log.isDebugEnabled()) {
                    this.log.debug("PreviewTask: " + previewTask.getId() + ", new CDRSession (" + cdrSession + ") replaced old CDRSession (" + oldCdrSession + ")");
                }
            }
        }

    }

    /**
     * An unknown agent is logged. Otherwise renewal happens only if the agent is on a preview that
     * holds a PREVIEW task.
     */
    public void previewRenewed(Long agentId, String previewSessionId) {
        if (this.log.isDebugEnabled()) {
            this.log.debug("previewRenewed: " + previewSessionId);
        }

        AgentImpl agent = this.router.getAgent(agentId);
        if (agent == null) {
            this.log.warn("Failed to endOfPreviewing, previewSessionId: " + previewSessionId + ". Agent id: " + agentId + " not found in ACD");
        } else {
            this.renewCDRSessionForPreview(agent);
        }

    }

    /**
     * Returns null, after a warning, for a task that is not active.
     */
    public CDRSession getCDRSession(String taskId) {
        this.log.debug("getCDRSession: taskId={}", taskId);
        AgentTask task = this.router.findInActiveTasks(taskId);
        if (task == null) {
            this.log.warn("Task missing: taskId={}", taskId);
            return null;
        } else {
            return task.getCdrLogger().getCDRSession();
        }
    }

    /**
     * Unknown agents are ignored, as in onParkedCallRemovedFromAgent.
     */
    public void onParkedCallAddedToAgent(Long agentId, String callId, Long skillId) {
        AgentImpl agent = this.router.getAgent(agentId);
        if (agent != null) {
            agent.onParkedCallAdded(callId);
        }
    }

    public void onParkedCallRemovedFromAgent(Long agentId, String callId) {
        AgentImpl agent = this.router.getAgent(agentId);
        if (agent != null) {
            agent.onParkedCallRemoved(callId);
        }
    }

    public void onCallMissed(long agentId, Long cdrParticipantId, long timestamp) {
        this.router.onCallMissed(agentId, cdrParticipantId, timestamp);
    }

    /**
     * Hands the switchover manager and the resource info to the router, which starts the
     * switchover for this domain.
     */
    @Override
    public void onReadyToSwitchover(SwitchoverContext ctx, ResourcesInfo resourceInfo) {
        this.log.info("Switchover process has been started for PDC domain {}", this.ccs.getDomainName());
        this.router.onSwitchoverStarted(this.switchoverManager, resourceInfo);
    }

    /**
     * Passes the current primary flag, so a markAsBackup call made before completion changes what
     * the router is told.
     */
    @Override
    public void onSwitchoverCompleted(SwitchoverContext ctx) {
        this.router.onSwitchoverCompleted(this.primaryDomain.get());
    }

    @Override
    public void onResourceMigrated(ResourceType type, Object id) {
        // Reacts only to migration of this domain itself; other resource types and other domains
        // are ignored.
        if (ResourceType.DOMAIN.equals(type) && this.ccs.getDomainId().equals(id)) {
            this.log.info("Switchover process has started BDC domain {}. Agents can start migration", this.ccs.getDomainName());
            this.router.onDomainMigrated();
        }

    }

    /**
     * Average session time is copied from the agent's stats; a stats failure is logged and does
     * not stop the rest of the call setup.
     */
    @Override
    public void prepareCallInfo(AgentTask at, boolean reconnected) {
        Long selectedAgentId = at.getSelectedAgent().getId();
        CallInfo callInfo = at.getCallInfo();

        try {
            AgentStatsValue asv = this.ccs.getStatsManager().getAgentStats(selectedAgentId);
            if (asv != null) {
                callInfo.setAvgSessionTime(asv.getAvgSessionTime());
            }
        } catch (Exception e) {
            this.log.error("Error while setting call stats for " + selectedAgentId, e);
        }

        boolean fastAccepted;
        // When the fast agent bridge can be used, the queue-time bot is stopped and the call is
        // told at once that the transfer completed to this agent, with the task's agent
        // participant attached. A call no longer known to the call manager is skipped, but the
        // task still counts as fast accepted.
        if (this.ccs.getCallManager().canUseFastAgentBridge(callInfo)) {
            this.log.debug("going to make callFastAccept: agentId={}, task={}", selectedAgentId, at);
            at.stopQueueTimeBotSync();
            Call call = this.ccs.getCallManager().getCallByID(at.getId());
            if (call != null) {
                TransferResult transferResult = TransferResult.createAgentFastAcceptedResult(at.getId(), selectedAgentId);
                transferResult.setAgentParticipant(at.getCdrLogger().getAgentParticipant());
                call.onTransferCompleted(transferResult);
            }

            fastAccepted = true;
        } else {
            fastAccepted = false;
        }

        // Auto-answer is forced if any one of four conditions holds: for example, a reconnected
        // task or a fast-accepted call gets true. A plain queued call that is neither reconnected,
        // fast accepted, a retrieve nor dialing gets false.
        callInfo.setAutoAnswerForced(reconnected || fastAccepted || at.isRetrieve() || callInfo.isDialing());
    }

    /**
     * Skills report 0 voicemails when the service has no voicemail manager.
     */
    private int retrieveTotalVoicemailCount(long skillId) {
        return this.ccs.getVoicemailManager() != null ? this.ccs.getVoicemailManager().getTotalVoicemailCount(skillId) : 0;
    }

    public String clearSkillStat(Long skillId) {
        // A negative skill id clears the statistics of all skills
        if (skillId.longValue() >= 0L) {
            SkillGroupImpl sgi = this.router.getSkillGroup(skillId);
            if (sgi == null) {
                // An unknown non-negative id is reported in the returned text, for example
                // "Unknown skill: 7", rather than thrown.
                return "Unknown skill: " + skillId;
            }

            sgi.resetStat();
        } else {
            for (SkillGroupImpl sgi : this.router.getSkillGroups()) {
                sgi.resetStat();
            }
        }

        return "Done";
    }

    /**
     * Feeds nCalls and avgWaitTimeSec into the skill's wait-time stats. Like clearSkillStat, it
     * returns "Done" or the unknown-skill text.
     */
    public String fillSkillStat(Long skillId, int nCalls, int avgWaitTimeSec) {
        SkillGroupImpl sgi = this.router.getSkillGroup(skillId);
        if (sgi == null) {
            return "Unknown skill: " + skillId;
        } else {
            sgi.fillWaitTimeStat(nCalls, avgWaitTimeSec);
            return "Done";
        }
    }

    /**
     * Periodic jobs registered here all go through the one fair scheduler, which destroy stops
     * first; the executor argument is passed along with each command.
     */
    @Override
    public void scheduleAtFixedRate(Executor executor, Runnable command, long initialDelay, long period) {
        this.fairScheduler.scheduleAtFixedRate(executor, command, initialDelay, period);
    }

    public RouterImpl getRouter() {
        return this.router;
    }
}
