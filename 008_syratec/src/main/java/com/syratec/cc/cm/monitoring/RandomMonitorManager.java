/*
 * Pairs supervisors with randomly chosen agents for silent monitoring, driven by the campaigns
 * each supervisor has selected. Public calls either answer directly or queue a task on one worker
 * thread, so the supervisor and agent maps and each Context are changed by only one thread at a
 * time. Monitoring starts in two ways: a supervisor who gains campaigns, or whose monitor ended,
 * gets a random eligible agent; an agent that becomes eligible gets a random idle supervisor.
 * Before each queued task runs, the configuration is reloaded if it is older than the poll period.
 * Tasks beyond a computed queue limit are dropped and counted.
 */
package com.syratec.cc.cm.monitoring;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.MonitorAgentException;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.ObjectsConvertor;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.VccConfigLocalHome;
import com.syratec.messenger.objects.ObjectMessenger;
import com.syratec.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.jboss.logging.Logger;

/*
Implements random monitoring logic. Any internal logic is asynchronous, but initial calls are synchronous.

Limitations:
1. a supervisor may have 0 (none) or 1 (single) monitored agent.

Application's entry points are methods from blue and green sections below.
*/
public class RandomMonitorManager {
    /**
     * Prefix for every configuration key, so fullName("monitorRetries") becomes the class's fully
     * qualified name followed by ".monitorRetries".
     */
    private static final String VCC_CONFIG_ROOT_PATH = RandomMonitorManager.class.getName();
    /**
     * reload(false) rereads the configuration at most once per period, and it is only called at
     * the start of each queued task.
     */
    private static final long CONFIG_POLL_PERIOD_MSEC = TimeUnit.MINUTES.toMillis(1);
    private final Logger log;
    /**
     * One thread with an unbounded LinkedBlockingQueue; the size bound is enforced in
     * addTaskToQueue before execute is called.
     */
    private final ThreadPoolExecutor executor;
    private final CallCenterService ccs;
    /**
     * The messenger sends campaign removals into the task queue; the convertor limits the handled
     * object types to campaigns.
     */
    private Pair<ObjectMessenger, ObjectsConvertor> objectMessenger;
    private final Config config;
    /**
     * Supervisor id to its Context. An entry is created the first time campaigns are set for a
     * supervisor with a session, and removed on logout.
     */
    private final Map<Long, Context> supervisors = new ConcurrentHashMap<>();
    /**
     * Reverse index from a monitored agent id to the Context of the supervisor monitoring it.
     * registerMonitor fills it; a stopped monitor or a supervisor logout removes entries.
     */
    private final Map<Long, Context> agents = new ConcurrentHashMap<>();
    private final AtomicLong droppedTasks = new AtomicLong();
    private final AtomicLong getMonitoredCampaignsFailuresCount = new AtomicLong();
    /**
     * maxQueueSize is only updated on the worker thread. lastAlarmTime is updated on whichever
     * thread calls addTaskToQueue.
     */
    private int maxQueueSize = 0;
    private long lastAlarmTime = 0;
    /*
     * BLUE: thread-safe entry points via single thread pool
     */
    public RandomMonitorManager(CallCenterService ccs) {
        this.ccs = ccs;
        this.log = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());
        // Core and maximum size are both 1, so queued tasks run one after another in submission
        // order.
        this.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), ccs.getThreadFactory().newThreadFactory("RMMExecutor"));
        this.objectMessenger = Pair.make(new ObjectMessengerImpl(), new ObjectsConvertorImpl());
        this.config = new Config(ccs.getExtentsLocal());
        // A forced load is needed here because the queue limit is computed from these values. With
        // all of them still zero the limit would be 0, every task would be dropped, and no task
        // would ever run the reload.
        config.reload(true);
    }

    public Pair<ObjectMessenger, ObjectsConvertor> getObjectMessenger() {
        return objectMessenger;
    }

    public void shutdown() {
        log.info("shutdown()");
        // shutdownNow interrupts the running task and discards the tasks still queued.
        executor.shutdownNow();
    }

    /**
     * When threadSafe is true the dump runs on the worker, between tasks, and the caller waits
     * with no timeout. When false, the maps are read directly on the caller's thread.
     */
    public String dumpState(boolean threadSafe) {
        log.info("dumpState(): threadSafe=" + threadSafe);
        try {
            return threadSafe ? executor.invokeAny(Collections.singleton((Callable<String>) this::getManagerStateDump)) : getManagerStateDump();
        } catch (InterruptedException | ExecutionException e) {
            log.error("", e);
            return "error: " + e;
        }
    }

    /**
     * Runs on the caller's thread and ignores the poll period.
     */
    public String reloadConfig() {
        log.info("reloadConfig()");
        config.reload(true);
        log.info("config: " + config);
        return config.toString();
    }

    /**
     * Reads on the worker with a configured timeout. On timeout it counts the failure and reads
     * the map directly on the caller's thread. Returns null when the supervisor has no Context,
     * and an unmodifiable set otherwise.
     */
    public Set<Long> getMonitoredCampaigns(long supervisorId) {
        log.info("getMonitoredCampaigns(): supervisorId=" + supervisorId);
        try {
            return executor.invokeAny(Collections.singleton((Callable<Set<Long>>) () -> doGetMonitoredCampaigns(supervisorId)),
                    config.getBlockingCallTimeoutMsec(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException e) {
            // An interruption or an exception thrown inside the task reaches the caller as an
            // unchecked exception.
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            long failuresCount = getMonitoredCampaignsFailuresCount.incrementAndGet();
            log.warn("failed to get monitored campaigns in thread-safe manner, count: " + failuresCount, e);
            return doGetMonitoredCampaigns(supervisorId);
        }
    }

    private Set<Long> doGetMonitoredCampaigns(long supervisorId) {
        log.info("doGetMonitoredCampaigns(): supervisorId=" + supervisorId);
        Context context = supervisors.get(supervisorId);
        return context == null ? null : context.getCampaigns();
    }

    /**
     * Filtering on the caller's thread lets the caller learn at once which ids were kept. For
     * example, {1, 2, 9} with cached campaign ids {1, 2} returns {1, 2}. A null argument counts as
     * empty, which clears the supervisor's selection. The returned set is the same whether the
     * task is queued or dropped.
     */
    public Set<Long> setMonitoredCampaigns(long supervisorId, Set<Long> campaigns) {
        log.info("setMonitoredCampaigns(): supervisorId=" + supervisorId + ", campaigns=" + campaigns);
        Set<Long> existingCampaigns = new HashSet<>(campaigns == null ? Collections.emptySet() : campaigns);
        if (existingCampaigns.retainAll(ccs.getObjectsManager().getCache().getCampaigns().getIDs())) {
            // remove campaign IDs that are not present in Messenger cache
            log.info("campaigns are limited to existing: " + existingCampaigns);
        }
        // The same set object is passed to the task, which filters it again against the cache when
        // it runs.
        addTaskToQueue(() -> doSetMonitoredCampaigns(supervisorId, existingCampaigns));
        return existingCampaigns;
    }

    /*
     * GREEN: entry points via thread pool executor
     */
    public void onAgentStateUpdate(AgentStateValue oldState, AgentStateValue newState) {
        if (!oldState.getId().equals(newState.getId())) {
            log.error("unexpected states: oldState=" + oldState + "; newState=" + newState);
            return;
        }
        boolean oldCanBeMonitored = canBeMonitored(oldState);
        boolean newCanBeMonitored = canBeMonitored(newState);
        // For example, an agent whose campaign goes from null to 5 queues startMonitoring(id, 5).
        // The reverse change queues stopMonitoring for the same agent.
        if (oldCanBeMonitored && !newCanBeMonitored)
            addTaskToQueue(() -> stopMonitoring(oldState.getId()));
        else if (!oldCanBeMonitored && newCanBeMonitored)
            addTaskToQueue(() -> startMonitoring(newState.getId(), newState.getCampaign()));
    }

    public void onSupervisorLogout(long supervisorId) {
        log.debug("onSupervisorLogout(): supervisorId=" +  supervisorId);
        addTaskToQueue(() -> handleSupervisorLogout(supervisorId));
    }

    public void onAgentMonitorStopped(long monitoredBySupervisorId, long agentId) {
        log.debug("onAgentMonitorStopped(): monitoredBySupervisorId=" + monitoredBySupervisorId + ", agentId=" + agentId);
        addTaskToQueue(() -> handleAgentMonitorStopped(monitoredBySupervisorId, agentId));
    }

    // callback from ObjectMessenger
    private void onCampaignsRemoved(Set<Long> campaigns) {
        log.debug("onCampaignsRemoved(): campaigns=" + campaigns);
        addTaskToQueue(() -> handleCampaignsRemoved(campaigns));
    }

    /*
    * BLACK: single-threaded worker routines
    */
    private void handleAgentMonitorStopped(long monitoredBySupervisorId, long agentId) {
        log.debug("handleAgentMonitorStopped(): monitoredBySupervisorId=" + monitoredBySupervisorId + ", agentId=" + agentId);
        Context context = supervisors.get(monitoredBySupervisorId);
        if (context != null && Objects.equals(agentId, context.getMonitoredAgentId())) {
            context.clearMonitoredAgent();
            agents.remove(agentId);
            tryToMonitorAgentBySupervsior(findSupervisorSession(monitoredBySupervisorId), context);
        }
    }

    /**
     * Does nothing when the supervisor has no session, so a selection for a logged-out supervisor
     * is discarded. Otherwise the Context is created on the first call.
     */
    private void doSetMonitoredCampaigns(long supervisorId, Set<Long> campaigns) {
        log.debug("doSetMonitoredCampaigns(): supervisorId=" + supervisorId + ", campaigns=" + campaigns);
        CCUserSessionImpl session = findSupervisorSession(supervisorId);
        if (session != null) {
            Context context = supervisors.get(supervisorId);
            if (context == null) {
                context = new Context(supervisorId);
                supervisors.put(supervisorId, context);
            }
            // The cache may have changed between the public call and this task, so the ids are
            // filtered again.
            if (campaigns.retainAll(ccs.getObjectsManager().getCache().getCampaigns().getIDs()))
                log.debug("campaigns are limited to existing: " + campaigns);
            // Example: an old selection of {1, 2} and a new one of {2, 3} give added {3} and
            // removed {1}.
            Set<Long> addedCampaigns = getMissed(campaigns, context.getCampaigns());
            Set<Long> removedCampaigns = getMissed(context.getCampaigns(), campaigns);
            log.debug("addedCampaigns=" + addedCampaigns + "; removedCampaigns=" + removedCampaigns);
            context.setCampaigns(campaigns);
            // When the Context is idle the monitored campaign id is null, and a set with no null
            // elements does not contain it. stopMonitoring only sends OFF. The Context and the
            // agents map are cleared in handleAgentMonitorStopped.
            if (removedCampaigns.contains(context.getMonitoredCampaignId()))
                stopMonitoring(context.getMonitoredAgentId());
            // Only newly added campaigns start a search. A selection that only shrank leaves an
            // idle supervisor idle.
            if (!addedCampaigns.isEmpty())
                tryToMonitorAgentBySupervsior(session, context);
        }
    }

    /**
     * Only narrows each supervisor's selection; a monitor already running on a removed campaign is
     * left as it is here.
     */
    private void handleCampaignsRemoved(Set<Long> campaigns) {
        log.debug("handleCampaignsRemoved(): campaigns=" + campaigns);
        supervisors.values().forEach(ctx -> ctx.removeCampaigns(campaigns));
    }

    /**
     * Removes both directions of the mapping. No OFF command is sent from this method.
     */
    private void handleSupervisorLogout(long supervisorId) {
        log.debug("handleSupervisorLogout(): supervisorId=" + supervisorId);
        Context context = supervisors.remove(supervisorId);
        if (context != null) {
            if (context.getMonitoredAgentId() != null)
                agents.remove(context.getMonitoredAgentId());
        }
    }

    /**
     * Finds the supervisor through the reverse index. If the agent is not registered, or that
     * supervisor has no session, nothing is sent. A failure is only logged, and the mappings are
     * left unchanged.
     */
    private void stopMonitoring(long agentId) {
        log.debug("stopMonitoring(): agentId=" + agentId);
        Context context = agents.get(agentId);
        CCUserSessionImpl session = context == null ? null : findSupervisorSession(context.getSupervisorId());
        if (session != null) {
            try {
                ccs.getMonitorManager().monitorAgent(agentId, session.getStation(), MonitorType.OFF);
            } catch (MonitorAgentException e) {
                log.error("", e);
            }
        }
    }

    /**
     * Candidates are supervisors that are idle, have selected this campaign and have a live
     * session; one is chosen at random. The monitor is registered only after monitorAgent
     * succeeds, and a failure is not retried. No migration or station check is made on this path.
     */
    private void startMonitoring(long agentId, long campaignId) {
        log.debug("startMonitoring(): agentId=" + agentId + ", campaignId=" + campaignId);
        List<Pair<Context, CCUserSessionImpl>> items = supervisors.values().stream()
            .filter(ctx->!ctx.isAgentMonitoring())
            .filter(ctx->ctx.campaigns.contains(campaignId))
            .map(ctx->Pair.make(ctx, findSupervisorSession(ctx.getSupervisorId())))
            .filter(p->p.second != null)
            .collect(Collectors.toList());
        Pair<Context, CCUserSessionImpl> item = getRandomItem(items);
        log.debug("found awaiting supervisor: " + item);
        if (item != null) {
            try {
                ccs.getMonitorManager().monitorAgent(agentId, item.second.getStation(), MonitorType.SILENCE);
                registerMonitor(item.first, agentId, campaignId);
            } catch (MonitorAgentException e) {
                log.warn("", e);
            }
        }
    }

    /**
     * The checks run in this order and each one ends the attempt. Then up to monitorRetries
     * attempts follow, each choosing a random agent; the method returns on the first success or
     * when no candidate remains. With three retries that all fail, three random picks are tried,
     * possibly the same agent more than once.
     */
    private void tryToMonitorAgentBySupervsior(CCUserSessionImpl session, Context context) {
        log.debug("tryToMonitorAgentBySupervsior(): session=" + session + ", context=" + context);
        if (ccs.isMigrating()) {
            log.debug("won't monitor: migrating");
            return;
        }
        if (session == null) {
            log.debug("won't monitor: session is null");
            return;
        }
        if (session.isSessionGoingToBeDestroyed()) {
            log.debug("won't monitor: session is going to be destroyed");
            return;
        }
        if (!session.isStationConnected()) {
            log.debug("won't monitor: station is not connected");
            return;
        }
        if (context.getCampaigns().isEmpty()) {
            log.debug("won't monitor: no campaigns");
            return;
        }
        if (context.isAgentMonitoring()) {
            log.debug("won't monitor: already monitoring");
            return;
        }
        for (int i = 0; i < config.getMonitorRetries(); ++i) {
            // Refreshed on every attempt, so an agent that any station has started monitoring in
            // the meantime is left out.
            Set<Long> alreadyMonitoredAgents = ccs.getMonitorManager().getMonitoredAgents();
            List<AgentStateValue> candidatesToMonitor = ccs.getAgentStateManager().getAgentStateValues().stream()
                .filter(v->canBeMonitored(v))
                .filter(v->context.getCampaigns().contains(v.getCampaign()))
                .filter(v->!alreadyMonitoredAgents.contains(v.getId()))
                .collect(Collectors.toList());
            AgentStateValue agent = getRandomItem(candidatesToMonitor);
            log.debug("agent to monitor: " + (agent == null ? null : "agentId=" + agent.getId() + ", campaignId=" + agent.getCampaign()));
            if (agent == null)
                return;
            try {
                ccs.getMonitorManager().monitorAgent(agent.getId(), session.getStation(), MonitorType.SILENCE);
                registerMonitor(context, agent.getId(), agent.getCampaign());
                return;
            } catch (MonitorAgentException e) {
                log.warn("try=" + i + "; agent=" + agent, e);
            }
        }
    }

    /*
    * RED: working with task queue
    */
    private void addTaskToQueue(Runnable task) {
        int queueSize = executor.getQueue().size();
        if (queueSize < config.getQueueSizeLimit()) {
            executor.execute(() -> {
                config.reload(false);
                logMaxQueueSize();
                task.run();
            });
        } else {
            droppedTasks.incrementAndGet();
            // An alarm is logged at most once per alarm period. With the default period of 0,
            // every dropped task logs one.
            if (System.currentTimeMillis() - lastAlarmTime >= config.getQueueSizeAlarmPeriodMsec()) {
                lastAlarmTime = System.currentTimeMillis();
                log.error("ALARM: task is ignored. queue size: " + queueSize
                    + "; limit: " + config.getQueueSizeLimit()
                    + "; dropped tasks: " + droppedTasks.get());
            }
        }
    }

    /**
     * Measured when a task starts, so it counts the tasks still waiting behind it.
     */
    private void logMaxQueueSize() {
        int queueSize = executor.getQueue().size();
        if (queueSize > maxQueueSize) {
            maxQueueSize = queueSize;
            log.info("max queue size is " + maxQueueSize);
        }
    }

    /**
     * Order: mark the Context busy, add the reverse index entry, then notify the supervisor
     * messenger with agent, supervisor and campaign.
     */
    private void registerMonitor(Context context, long agentId, long campaignId) {
        log.debug("registerMonitor(): agentId=" + agentId + ", campaignId=" + campaignId + ", context=" + context);
        context.setMonitoredAgent(agentId, campaignId);
        agents.put(agentId, context);
        ccs.getFreedomSupervisorMessenger().randomMonitorStarted(agentId, context.getSupervisorId(), campaignId);
    }

    /*
     * auxiliary classes
     */
    private final class ObjectMessengerImpl implements ObjectMessenger {
    	@Override public void objectUpdated(Long domaId, ObjectType objectType, Collection<?> values) {}

        @Override
        public void objectRemoved(Long domainId, ObjectType objectType, Set<Long> objectIds) {
            if (objectType == ObjectType.CAMPAIGN)
                onCampaignsRemoved(objectIds);
        }
    }

    /**
     * Values are passed through unchanged; only campaign objects are reported as supported.
     */
    private static final class ObjectsConvertorImpl implements ObjectsConvertor {
        @Override
        public boolean typeSupported(ObjectType objectType) {
            return objectType == ObjectType.CAMPAIGN;
        }

        @Override
        public Object convertValue(ObjectType objectType, Object value) {
            return value;
        }
    }

    /**
     * State for one supervisor: the selected campaigns and at most one monitored agent with that
     * agent's campaign. setMonitoredAgent and clearMonitoredAgent always set both ids together.
     */
    private static final class Context {
        private final long supervisorId;
        private Set<Long> campaigns;
        private Long monitoredAgentId;
        private Long monitoredCampaignId;

        Context(long supervisorId) {
            this.supervisorId = supervisorId;
            setCampaigns(Collections.emptySet());
        }

        public Set<Long> getCampaigns() {
            return campaigns;
        }

        /**
         * The input is copied into a concurrent set wrapped as unmodifiable, and every change
         * replaces the reference. A caller reading getCampaigns from another thread therefore
         * iterates a set that is never changed in place. A null argument would throw at addAll.
         */
        public void setCampaigns(Set<Long> campaigns) {
            Set<Long> newCampaigns = ConcurrentHashMap.newKeySet();
            newCampaigns.addAll(campaigns);
            this.campaigns = Collections.unmodifiableSet(newCampaigns);
        }

        /**
         * Builds a new set, because the current one is unmodifiable, and then swaps it in through
         * setCampaigns.
         */
        public void removeCampaigns(Set<Long> campaigns) {
            Set<Long> newCampaigns = new HashSet<>(this.campaigns);
            newCampaigns.removeAll(campaigns);
            setCampaigns(newCampaigns);
        }

        public long getSupervisorId() {
            return supervisorId;
        }

        public Long getMonitoredAgentId() {
            return monitoredAgentId;
        }

        public Long getMonitoredCampaignId() {
            return monitoredCampaignId;
        }

        public boolean isAgentMonitoring() {
            return monitoredAgentId != null;
        }

        public void setMonitoredAgent(Long monitoredAgentId, Long monitoredCampaignId) {
            this.monitoredAgentId = monitoredAgentId;
            this.monitoredCampaignId = monitoredCampaignId;
        }

        public void clearMonitoredAgent() {
            this.monitoredAgentId = null;
            this.monitoredCampaignId = null;
        }

        @Override
        public String toString() {
            return "Context [supervisorId=" + supervisorId + ", monitoredAgentId=" + monitoredAgentId + ", monitoredCampaignId=" + monitoredCampaignId + ", campaigns=" + campaigns + "]";
        }
    }

    /**
     * Holds tuning values read from the VCC configuration under class-name keys, plus the agent
     * count from ExtentsLocal, which is used for the queue limit.
     */
    private static final class Config {
        private final ExtentsLocal extentsLocal;
        private long configLoadTime = 0;
        private int maxConcurrentAgents;
        private int monitorRetries;
        private long queueSizeAlarmPeriodMsec;
        private int minQueueSizeLimit;
        private double queueSizeLimitAgentsMultiplier;
        private long blockingCallTimeoutMsec;

        public Config(ExtentsLocal extentsLocal) {
            this.extentsLocal = extentsLocal;
        }

        /**
         * The timestamp is set before reading, so a read that throws still counts as a load until
         * the poll period passes.
         */
        public void reload(boolean forcible) {
            if (forcible || (System.currentTimeMillis() - configLoadTime) > CONFIG_POLL_PERIOD_MSEC) {
                configLoadTime = System.currentTimeMillis();
                // The reads happen inside a joinable transaction that try-with-resources closes.
                try(Transaction t = TransactionUtils.beginJoinableTransaction()) {
                    VccConfigLocalHome vccConfig = LocalHomes.getVccConfigHome(false);
                    monitorRetries = vccConfig.getIntValue(fullName("monitorRetries"), 3);
                    queueSizeAlarmPeriodMsec = vccConfig.getLongValue(fullName("queueSizeAlarmPeriodMSec"), 0);
                    minQueueSizeLimit = vccConfig.getIntValue(fullName("minQueueSizeLimit"), 300);
                    queueSizeLimitAgentsMultiplier = vccConfig.getDoubleValue(fullName("queueSizeLimitAgentsMultiplier"), 1.5);
                    blockingCallTimeoutMsec = vccConfig.getLongValue(fullName("blockingCallTimeoutMsec"), 5000);
                    maxConcurrentAgents = extentsLocal.getNumAgents();
                }
            }
        }

        /**
         * Example: minimum 300, 400 agents, multiplier 1.5 gives max(300, 600) = 600. With 100
         * agents it gives max(300, 150) = 300. A multiplier below 1 is treated as 1.
         */
        public int getQueueSizeLimit() {
            return (int)Math.max(minQueueSizeLimit, maxConcurrentAgents * Math.max(1.0, queueSizeLimitAgentsMultiplier));
        }

        public int getMonitorRetries() {
            return monitorRetries;
        }

        public long getQueueSizeAlarmPeriodMsec() {
            return queueSizeAlarmPeriodMsec;
        }

        public long getBlockingCallTimeoutMsec() {
            return blockingCallTimeoutMsec;
        }

        private static String fullName(String propertyName) {
            return VCC_CONFIG_ROOT_PATH + "." + propertyName;
        }

        @Override
        public String toString() {
            return "Config [configLoadTime=" + configLoadTime + ", maxConcurrentAgents=" + maxConcurrentAgents
                + ", monitorRetries=" + monitorRetries + ", queueSizeAlarmPeriodMsec=" + queueSizeAlarmPeriodMsec
                + ", minQueueSizeLimit=" + minQueueSizeLimit + ", queueSizeLimitAgentsMultiplier=" + queueSizeLimitAgentsMultiplier
                + ", blockingCallTimeoutMsec=" + blockingCallTimeoutMsec + "]";
        }
    }

    /*
     * GENERAL
     */
    private static boolean canBeMonitored(AgentStateValue state) {
        return state.getState() != 7 && state.getCampaign() != null;
    }

    /**
     * Picks an element uniformly at random; returns null for an empty list, which callers treat as
     * "no candidate".
     */
    private static <T> T getRandomItem(List<T> list) {
        return list.isEmpty() ? null : list.get(ThreadLocalRandom.current().nextInt(list.size()));
    }

    /**
     * Set difference: the elements of lookFor that lookIn does not contain.
     */
    private static Set<Long> getMissed(Set<Long> lookFor, Set<Long> lookIn) {
        return lookFor.stream().filter(o->!lookIn.contains(o)).collect(Collectors.toSet());
    }

    /**
     * Looks up the supervisor's "DomainSupervisor" session. Class.cast lets null through and
     * throws ClassCastException for any other session type.
     */
    private CCUserSessionImpl findSupervisorSession(long supervisorId) {
        return CCUserSessionImpl.class.cast(
                ccs.getSessionManager().getUserSessionForUser(supervisorId, "DomainSupervisor"));
    }

    /**
     * Each entry is on its own line, and every entry after the first starts with a comma. Counters
     * and executor state are appended after the maps.
     */
    private String getManagerStateDump() {
        log.info("getManagerStateDump()");
        StringBuilder supervisorsDump = new StringBuilder();
        for (Context context : supervisors.values()) {
            if (supervisorsDump.length() > 0)
                supervisorsDump.append(",");
            supervisorsDump.append("  ").append(context).append("\n");
        }
        StringBuilder agentsDump = new StringBuilder();
        for (Map.Entry<Long, Context> entry : agents.entrySet()) {
            if (agentsDump.length() > 0)
                agentsDump.append(",");
            agentsDump.append("  ").append("[agentId=" + entry.getKey() + ", supervisorId=" + entry.getValue().getSupervisorId() + "]").append("\n");
        }
        String dump = "supervisors=[\n" + supervisorsDump + "]\nagents=[\n" + agentsDump + "]\nconfig=" + config
                + "\nexecutor=" + executor + "\nmaxQueueSize=" + maxQueueSize + "\ndroppedTasks=" + droppedTasks.get()
                + "\ngetMonitoredCampaignsFailuresCount=" + getMonitoredCampaignsFailuresCount.get();
        log.info("state dump: " + dump);
        return dump;
    }
}
