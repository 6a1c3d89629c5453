/*
 * Keeps, for each skill group, one queue of waiting tasks and one list of ranked available agents
 * for each AcdTaskType, both indexed by the type's ordinal. It also holds sets of logged-in and
 * active agents and a wait-time statistic. Agents enter the available lists through
 * setAvailableAgent or addAvailableAgent, which mark that type's list dirty. getAgentsInQueue then
 * sorts the list again with the comparator for the requested algorithm, but only when the list is
 * dirty or the algorithm differs from the last one used. Task queues are guarded by the
 * queuedTasks monitor, agent lists by this object's monitor, and the statistic by its own monitor,
 * while the snapshot methods combine copies of the queues with per-agent skill snapshots.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.SkillTransferAlgorithm;
import com.syratec.cc.acd.SkillTransferAlgorithmType;
import com.syratec.cc.acd.impl.stat.IntervalStat;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.AgentSnapshotValue;
import com.syratec.inf.interfaces.AgentTaskSnapshotValue;
import com.syratec.inf.interfaces.BriefSkillGroupSnapshotValue;
import com.syratec.inf.interfaces.DetailedSkillGroupSnapshotValue;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.jetty.util.ConcurrentHashSet;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Skill group holding queued tasks and available agents, which are ordered by the configured transfer algorithm.
 */
public class SkillGroupImpl {
    private static final Logger log = LoggerFactory.getLogger(SkillGroupImpl.class);

    /**
     * Kept per instance rather than static because actualReadyQ resets its checkpoint field from
     * this group's sorted round-robin list; the other two comparators are static and shared by all
     * groups.
     */
    private final RoundRobinCmp roundRobinCmp = new RoundRobinCmp();
    private static final LongestReadyTimeComparator compLRT = new LongestReadyTimeComparator();
    private static final LongestReadyTimeExcludeMcComparator compLRTexMC = new LongestReadyTimeExcludeMcComparator();

    private final Long id;

    // the list of tasks waiting for agents (call, vm or ...)
    private final Vector<SortedSet<AgentTask>> queuedTasks = new Vector<SortedSet<AgentTask>>();

    // all logged in agents
    private final Set<AgentImpl> loggedInAgents = new ConcurrentHashSet<AgentImpl>();

    // cumulative set of agents allowed to process any kind of task (call, vm, etc.)
    private final Set<AgentImpl> activeAgents = new ConcurrentHashSet<AgentImpl>();

    // the set of average handled call wait times in this skill
    private final IntervalStat waitTimeStat = new IntervalStat(15);

    /**
     * One list per task type, holding each available agent with its level; entries are appended
     * unsorted and the list is sorted in place only when actualReadyQ next needs it.
     */
    private final EnumMap<AcdTaskType, List<RankedAgent>> availableAgentsByType = new EnumMap<AcdTaskType, List<RankedAgent>>(
              AcdTaskType.class);

    /**
     * Indexed by task type ordinal: the algorithm the matching list was last sorted with, and
     * whether entries were added or removed since then; together they decide whether actualReadyQ
     * must sort again.
     */
    private final Vector<SkillTransferAlgorithm> currentAlgorithm = new Vector<SkillTransferAlgorithm>(); 
    private final Vector<Boolean> readyAgentsDirty = new Vector<Boolean>();


    public SkillGroupImpl(@NotNull Long id) {
        super();
        this.id = id;
        // Relies on values() returning types in ordinal order, so each add at the ordinal index
        // appends and every per-type Vector lines up with AcdTaskType ordinals. Because a default
        // algorithm is stored, the first call with an equal algorithm skips sorting, which does no
        // harm since the lists start empty.
        for (AcdTaskType t : AcdTaskType.values()) {
            queuedTasks.add(t.ordinal(), createTasksQueue());
            availableAgentsByType.put(t, new LinkedList<RankedAgent>());
            readyAgentsDirty.add(false);
            currentAlgorithm.add(new SkillTransferAlgorithm());
        }
    }

    /**
     * Picks the comparator for the algorithm type. The statistics-based ones get a fresh instance
     * bound to the task type and the algorithm's time window, and any unmatched type falls back to
     * longest ready time.
     */
    private Comparator<RankedAgent> getComparator(int taskType, SkillTransferAlgorithm alg) {
        if (alg.algorithmType == SkillTransferAlgorithmType.LongestReadyTime) {
            return compLRT;
        } else if (alg.algorithmType == SkillTransferAlgorithmType.LongestReadyTimeExcludeMC) {
            return compLRTexMC;
        } else if (alg.algorithmType == SkillTransferAlgorithmType.RoundRobin) {
            return roundRobinCmp;
        } else if (alg.algorithmType == SkillTransferAlgorithmType.MinCallsHandled) {
            return new MinCallsHandledComparator(taskType, alg.statAlgorithmTimeWindow);
        } else if (alg.algorithmType == SkillTransferAlgorithmType.MinHandleTime) {
            return new MinHandleTimeComparator(taskType, alg.statAlgorithmTimeWindow);
        } else {
            return compLRT;
        }
    }


    /**
     * Returns the live per-type list, sorted in place when needed, not a copy. The only caller
     * shown, getAgentsInQueue, holds this object's monitor, which also guards the per-type flags.
     * Example: two calls with an equal algorithm and no agent change in between sort only once.
     */
    private List<RankedAgent> actualReadyQ(int taskType, SkillTransferAlgorithm algorithm) {
        SkillTransferAlgorithm currAlgorithm = currentAlgorithm.get(taskType);

        boolean algorithmChanged = currAlgorithm == null || !algorithm.equals(currAlgorithm);
        boolean isDirty = readyAgentsDirty.get(taskType);

        List<RankedAgent> actualReadyQ = availableAgentsByType.get(AcdTaskType.valueOf(taskType));
        if (algorithmChanged || isDirty) {
            Collections.sort(actualReadyQ, getComparator(taskType, algorithm));
            readyAgentsDirty.set(taskType, false);
            currentAlgorithm.set(taskType, algorithm);

            if (algorithm.getAlgorithmType() == SkillTransferAlgorithmType.RoundRobin && !actualReadyQ.isEmpty()) {
                // the round-robin checkpoint is the creation time of the first agent in the freshly sorted queue
                roundRobinCmp.checkpoint = actualReadyQ.get(0).agent.getCreatedAt();
                // Agent ids are logged only for queues of fewer than ten agents; larger queues log
                // nothing here.
                if (actualReadyQ.size() < 10) { 
                    List<Long> agentIds = Lists.newArrayListWithExpectedSize(actualReadyQ.size());
                    for (RankedAgent rankedAgent : actualReadyQ) {
                        agentIds.add(rankedAgent.getAgent().getId());
                    }
                    log.debug("Round-Robin: algorithmChanged={}, isDirty={}, checkpoint={}, agentIds={}",
                              algorithmChanged, isDirty, roundRobinCmp.checkpoint, agentIds);
                }
            }
        }

        return actualReadyQ;
    }

    
    /**
     * Creates a set of AgentTasks sorted in reverse natural order.
     */
    private static TreeSet<AgentTask> createTasksQueue() {
        // The greatest task by AgentTask's natural order comes first, and as a set the queue drops
        // a task that compares equal to one already queued.
        return new TreeSet<AgentTask>(Collections.reverseOrder());
    }


    public Long getId() {
        return id;
    }

    
    /**
     * 
     * Returns true if there is one or more agents ready for the task type.
     * 
     */
    public boolean hasAgentPresentFor(int taskType) {
        // Checks each active agent directly instead of the available lists, so the result does not
        // depend on those lists having been sorted or kept in step.
        for (AgentImpl agent : activeAgents) {
            if (agent.isReadyFor(taskType)) {
                return true;
            }
        }
        return false;
    }

    
    /**
     * 
     * Current AgentTask queue size for skill group
     */
    public int queueSize(int taskType) {
        // Reads the size without the queuedTasks lock that inserts and removes take.
        return queuedTasks.get(taskType).size();
    }
    
    
    /**
     * Returns position of the task in the it's type queue or -1 if it wasn't found.
     */
    public int queuePositionOf(@NotNull AgentTask task) {
        // Positions are 1-based. The queue runs from greatest to least in natural order, so once
        // an entry compares below the task, the task cannot appear later and the scan stops.
        // Example: with tasks ranked 9, 7, 5, looking for 7 gives 2, and looking for 8 stops at 7
        // and gives -1. Matching uses compareTo, not equals.
        int currPosition = 1;
        // This reads the queue under the same lock on queuedTasks that inserts and removes take.
        synchronized (queuedTasks) {
            SortedSet<AgentTask> sameTypeQueue = queuedTasks.get(task.getType());
            if (sameTypeQueue == null) {
                return -1;
            }
            for (AgentTask currentTask : sameTypeQueue) {
                int comparisonResult = currentTask.compareTo(task);
                if (comparisonResult == 0) {
                    return currPosition;
                } else if (comparisonResult < 0){
                    return -1;
                }
                ++currPosition;
            }
            return -1;
        }
    }
    

    /**
     * 
     * Getting the list of agents currently ready to accept the specified task type for this skill group with help of
     * specified algorithm.
     * 
     * @param taskType
     *            AcdTaskType ordinal.
     * @param algorithm
     *            algorithm object with configured parameters.
     * @return AgentImpl list.
     */
    public synchronized List<AgentImpl> getAgentsInQueue(int taskType, SkillTransferAlgorithm algorithm) {
        // Copies only the agents into a new list, so callers never hold the live sorted list.
        ArrayList<AgentImpl> a = new ArrayList<AgentImpl>();
        for (final RankedAgent ainfo : actualReadyQ(taskType, algorithm)) {
            a.add(ainfo.agent);
        }

        return a;
    }
    
    public synchronized List<RankedAgent> getRankedAgentsInQueue(int taskType) {
        // Returns the list in its stored order without sorting again, so entries added since the
        // last sort sit at the end in arrival order.
        return new ArrayList<>(availableAgentsByType.get(AcdTaskType.valueOf(taskType)));
    }

    /**
     * Returns a copy of the queued tasks of the given type.
     * 
     * @return ArrayList of AgentTask in queue order
     */
    public ArrayList<AgentTask> getAgentTasksInQueue(int taskType) {
        synchronized (queuedTasks) {
          // The copy keeps the queue's iteration order, greatest task first.
          return new ArrayList<AgentTask>(queuedTasks.get(taskType));
        }
    }
        
    synchronized void addAvailableAgent(final @NotNull AgentImpl agent, final @NotNull AcdTaskType taskType, int level) {
        // Appends without checking for an existing entry of the same agent; setAvailableAgent
        // removes such entries before calling this.
        availableAgentsByType.get(taskType).add(new RankedAgent(agent, level));
        readyAgentsDirty.set(taskType.ordinal(), true);
    }

    
    /**
     * Marks specified agent as available for specified task type at the given level.
     */
    synchronized void setAvailableAgent(final @NotNull AgentImpl agent, final @NotNull AcdTaskType taskType, int level) {
        // Agents are matched by identity. An unchanged level returns early without marking the
        // list dirty, so no new sort is triggered. Otherwise the agent's entries met in the scan
        // are removed and a fresh one is appended, which marks the list dirty.
        List<RankedAgent> availableAgents = availableAgentsByType.get(taskType);
        for (Iterator<RankedAgent> iter = availableAgents.iterator(); iter.hasNext();) {
            final RankedAgent r = iter.next();
            if (r.agent == agent) {
                if (level == r.level) {
                    // already available at the same level
                    return;
                }

                // drop the stale entry; it is added again below with the new level
                iter.remove();
            }
        }

        addAvailableAgent(agent, taskType, level);
    }

    synchronized boolean removeAvailableAgent(final @NotNull AgentImpl agent, final @NotNull AcdTaskType taskType) {
        // Removes only the first entry that matches by identity, marks the list dirty only when
        // something was removed, and returns whether it was.
        for (Iterator<RankedAgent> iter = availableAgentsByType.get(taskType).iterator(); iter.hasNext();) {
            final RankedAgent r = iter.next();
            if (r.agent == agent) {
                iter.remove();
                readyAgentsDirty.set(taskType.ordinal(), true);
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the specified agent from all available agent lists
     */
    void removeAvailableAgent(final @NotNull AgentImpl agent) {
        // Not synchronized itself: each per-type call takes the monitor separately, so another
        // thread may see the agent gone from some types and not yet from others.
        for (AcdTaskType t : AcdTaskType.values()) {
            removeAvailableAgent(agent, t);
        }
    }

    
    void _insertAgentTask(AgentTask at) {
        synchronized (queuedTasks) {
            // A task that compares equal to one already in its queue is not added, because the
            // queue is a set ordered by compareTo.
            queuedTasks.get(at.getType()).add(at);
        }
    }

    
    /**
     * Removes the specified task from the queue
     */
    boolean _removeAgentTask(AgentTask at) {
        synchronized (queuedTasks) {
          // Finds the task by compareTo and returns false if no queued task compares equal.
          return queuedTasks.get(at.getType()).remove(at);
        }
    }
    

    public void addLoggedInAgent(@NotNull AgentImpl agent) {
        loggedInAgents.add(agent);
    }
    

    public void removeLoggedInAgent(@NotNull AgentImpl agent) {
        // The agent is taken out of the available lists and the active set before it leaves the
        // logged-in set.
        removeActiveAgent(agent);
        loggedInAgents.remove(agent);
    }
    

    void addActiveAgent(AgentImpl ai) {
        // Does not put the agent in any available list; that happens only through
        // setAvailableAgent or addAvailableAgent.
        activeAgents.add(ai);
    }
    

    void removeActiveAgent(@NotNull AgentImpl agent) {
        removeAvailableAgent(agent);  // makes agent invisible for this skill group
        // Done after the lists are cleared, so hasAgentPresentFor and the snapshots can still see
        // the agent as active for a moment after it is no longer available.
        activeAgents.remove(agent);
    }

    
    /**
     * No synchronization.
     */
    public ArrayList<AgentImpl> getActiveAgents() {
        // Copies the concurrent set without any lock, so the copy may miss or include agents that
        // other threads change during the copy.
        return new ArrayList<AgentImpl>(activeAgents);
    }

    
    /**
     * Returns the number of registered agents.
     */
    public int getRegisteredAgentsSize() {
        return loggedInAgents.size();
    }

    
    /**
     * Returns the number of active agents.
     */
    public int getRegisteredActiveAgentsSize() {
        return activeAgents.size();
    }
    
    
    @Override
    public String toString() {
        return "SG#" + id;
    }

    public IntervalStat getWaitTimeStat() {
        synchronized (waitTimeStat) {
            // Returns a copy made under the statistic's lock, so callers can read it while new
            // wait times keep arriving.
            return new IntervalStat(waitTimeStat);
        }
    }

    public void appendWaitTimeStat(int waitTimeSec) {
        synchronized (waitTimeStat) {
            waitTimeStat.add(waitTimeSec);
        }
    }

    public void resetStat() {
        synchronized (waitTimeStat) {
            waitTimeStat.reset();
        }
    }

    public void fillWaitTimeStat(int nCalls, int avgWaitTimeSec) {
        synchronized (waitTimeStat) {
            // Replaces the history with nCalls samples of the same average, and for nCalls of zero
            // or less only resets the statistic. Example: nCalls 3 with 20 seconds adds 20 three
            // times.
            waitTimeStat.reset();

            for (int i = 0; i < nCalls; i++) {
                waitTimeStat.add(avgWaitTimeSec);
            }
        }
    }


    /**
     * Counts queued calls and confirmed callbacks of task type 0 and the longest queue time in
     * seconds. It also adds calls held against active agents that are neither ready for a call nor
     * on one.
     */
    public BriefSkillGroupSnapshotValue takeBriefSnapshot() {

        int inQueueCallCount = 0;
        int inQueueCallbackCount = 0;
        int longestTimeInQueueSec = 0;

        // task type 0: calls
        for (AgentTask callTask : getAgentTasksInQueue(0)) {
            if (callTask.shouldCountLongestQueueTime()) {
                // Dividing by 1000 truncates, so a queue time of 2999 gives 2; only tasks that say
                // they should count take part in the maximum.
                longestTimeInQueueSec = Math.max(longestTimeInQueueSec, (int) (callTask.getQueueTime() / 1000));
            }

            if (callTask.isCallbackConfirmed()) {
                ++inQueueCallbackCount;
            } else {
                ++inQueueCallCount;
            }
        }

        // iterate over copies of concurrent collections so concurrent updates do not affect the stats
        for (final AgentImpl agent : ImmutableList.copyOf(activeAgents)) {
            final AgentImpl.SkillSnapshot agentSkillSnapshot = agent.takeSkillSnapshot(id);
            // Agents ready for a call or already on one are skipped. For the rest, a call queued
            // against the agent adds to the counts like one in the group queue, and a missing
            // queue time leaves the maximum unchanged.
            if (!agentSkillSnapshot.isReadyForCall() && !agentSkillSnapshot.isOnCall()) {
                AgentTaskSnapshotValue queuedCallSnapshot = agentSkillSnapshot.getQueuedCallSnapshot();
                if (queuedCallSnapshot != null) {
                    Integer queueTimeSec = agentSkillSnapshot.getQueueTimeSec();
                    if (queueTimeSec != null) {
                        longestTimeInQueueSec = Math.max(longestTimeInQueueSec, queueTimeSec);
                    }

                    if (queuedCallSnapshot.isCallback()) {
                        ++inQueueCallbackCount;
                    } else {
                        ++inQueueCallCount;
                    }
                }
            }
        }

        return new BriefSkillGroupSnapshotValue(id, inQueueCallCount, inQueueCallbackCount, longestTimeInQueueSec);
    }
    
    /**
     * Works like takeBriefSnapshot, but also splits callbacks into visual ones and the rest,
     * counts agents by call and voicemail state, and keeps which call waited longest for the debug
     * log.
     */
    public SkillGroupSnapshotValue takeSnapshot(int voicemailCount) {

        int maxQueueTimeSec = 0;
        String maxQueueTimeCallId = null;
        String maxQueueTimeTaskId = null;

        int inQueueCallCount = 0;
        int inQueueCallbackCount = 0;
        int vivrCallbackCount = 0;

        // task type 0: calls
        for (AgentTask callTask : getAgentTasksInQueue(0)) {
            if (callTask.shouldCountLongestQueueTime()) {
                int queueTimeSec = (int)(callTask.getQueueTime() / 1000);
                // The strict comparison keeps the first task found among equal waits.
                if (queueTimeSec > maxQueueTimeSec) {
                    maxQueueTimeSec = queueTimeSec;
                    maxQueueTimeCallId = callTask.getId();
                }
            }

            if (callTask.isCallbackConfirmed()) {
                // A confirmed callback counts as visual only when its CDR session exists and has
                // type VISUAL; a null session counts it as an ordinary callback.
                CDREventProcessor cdrLogger = callTask.getCdrLogger();
                CDRSession cdrSession = cdrLogger.getCDRSession();
                if (null != cdrSession && CallType.VISUAL == cdrSession.getType()) {
                    vivrCallbackCount++;
                } else {
                    inQueueCallbackCount++;
                }
            } else {
                ++inQueueCallCount;
            }
        }

        int readyForCallAgentCount = 0;
        int onCallAgentCount = 0;
        int readyForVoicemailAgentCount = 0;
        int inProgressVoicemailCount = 0;

        // iterate over copies of concurrent collections so concurrent updates do not affect the stats

        for (final AgentImpl agent : ImmutableList.copyOf(activeAgents)) {
            final AgentImpl.SkillSnapshot agentSkillSnapshot = agent.takeSkillSnapshot(id);
            // Ready, on call and the remaining state are exclusive, while the voicemail check
            // below runs for every agent whatever its call state.
            if (agentSkillSnapshot.isReadyForCall()) {
                readyForCallAgentCount++;
            } else if (agentSkillSnapshot.isOnCall()) {
                onCallAgentCount++;
            } else {
                AgentTaskSnapshotValue queuedCallSnapshot = agentSkillSnapshot.getQueuedCallSnapshot();
                if (queuedCallSnapshot != null) {
                    Integer queueTimeSec = agentSkillSnapshot.getQueueTimeSec();
                    if (queueTimeSec != null && queueTimeSec > maxQueueTimeSec) {
                        maxQueueTimeSec = queueTimeSec;
                        maxQueueTimeCallId = queuedCallSnapshot.getSessionId();
                        // The task id is set only from an agent's queued call. The group queue is
                        // scanned first, so when the maximum comes from it the task id stays null
                        // in the log line.
                        maxQueueTimeTaskId = "T#" + queuedCallSnapshot.getSerial();
                    }

                    if (queuedCallSnapshot.isCallback()) {
                        if (!queuedCallSnapshot.isVivr()) {
                            ++inQueueCallbackCount;
                        } else {
                            vivrCallbackCount++;
                        }
                    } else {
                        ++inQueueCallCount;
                    }
                }
            }
            if (agentSkillSnapshot.isReadyForVm()) {
                readyForVoicemailAgentCount++;
            } else {
                if (agentSkillSnapshot.getAcceptedVmSnapshot() != null) {
                    inProgressVoicemailCount++;
                }
            }
        }

        if (maxQueueTimeCallId != null) {
            log.debug("takeSnapshot(): SkillId {}. Longest queue time: {} {}={}", id, maxQueueTimeTaskId, maxQueueTimeCallId, maxQueueTimeSec);
        }

        // Read after the loop from the live set, so it can differ from the number of agents
        // counted above if agents joined or left meanwhile.
        int activeAgentCount = getRegisteredActiveAgentsSize();
        return new SkillGroupSnapshotValue(id, this.getRegisteredAgentsSize(), activeAgentCount,
                                           onCallAgentCount, readyForCallAgentCount,
                                           inQueueCallCount, inQueueCallbackCount, vivrCallbackCount, maxQueueTimeSec,
                                           readyForVoicemailAgentCount, voicemailCount, inProgressVoicemailCount);
                
    }


    /**
     * Builds lists rather than counts: queued calls and callbacks of type 0 together with calls
     * held by agents, queued voicemails of type 2 together with those held by agents, and agents
     * grouped by state. Plain calls get no separate count here.
     */
    public DetailedSkillGroupSnapshotValue takeDetailedSnapshot(int voicemailCount) {

        int maxQueueTimeSec = 0;
        String maxQueueTimeCallId = null;
        List<AgentTaskSnapshotValue> inQueueCallsAndCBs = Lists.newArrayList();
        int inQueueCallbackCount = 0;
        int vivrCallbackCount = 0;
        
        // task type 0: calls
        for (AgentTask callTask : getAgentTasksInQueue(0)) {
            if (callTask.shouldCountLongestQueueTime()) {
                int queueTimeSec = (int)(callTask.getQueueTime() / 1000);
                if (queueTimeSec > maxQueueTimeSec) {
                    maxQueueTimeSec = queueTimeSec;
                    maxQueueTimeCallId = callTask.getId();
                }
            }

            if (callTask.isCallbackConfirmed()) {
                CDREventProcessor cdrLogger = callTask.getCdrLogger();
                CDRSession cdrSession = cdrLogger.getCDRSession();
                if (null != cdrSession && CallType.VISUAL == cdrSession.getType()) {
                    vivrCallbackCount++;
                } else {
                    inQueueCallbackCount++;
                }
            }

            // Every queued type 0 task is listed, callback or not, after the counters are updated.
            inQueueCallsAndCBs.add(AgentTaskSnapshotValueFactory.create(callTask));
        }

        // iterate over copies of concurrent collections so concurrent updates do not affect the stats

        // task type 2: voicemails
        List<AgentTaskSnapshotValue> inQueueVoicemails = Lists.newArrayList();
        for (AgentTask at : getAgentTasksInQueue(2)) {
            inQueueVoicemails.add(AgentTaskSnapshotValueFactory.create(at));
        }

        List<AgentSnapshotValue> loggedInAgents = Lists.newArrayList();
        // The local lists shadow the fields of the same names, hence the this. prefix on the field
        // reads.
        for (final AgentImpl agent : ImmutableList.copyOf(this.loggedInAgents)) {
            AgentSnapshotValue agentSnapshot = (new AgentSnapshotValue(agent.getId()));
            loggedInAgents.add(agentSnapshot);
        }

        List<AgentSnapshotValue> activeAgents = Lists.newArrayList();
        List<AgentSnapshotValue> onCallAgents = Lists.newArrayList();
        List<AgentSnapshotValue> readyForCallsAgents = Lists.newArrayList();
        List<AgentSnapshotValue> notReadyForCallAgents = Lists.newArrayList();
        List<AgentSnapshotValue> readyForVoicemailAgents = Lists.newArrayList();
        List<AgentTaskSnapshotValue> inProgressVoicemails = Lists.newArrayList();

        for (final AgentImpl agent : ImmutableList.copyOf(this.activeAgents)) {
            AgentSnapshotValue agentSnapshot = (new AgentSnapshotValue(agent.getId()));
            AgentImpl.SkillSnapshot agentSkillSnapshot = agent.takeSkillSnapshot(id);

            activeAgents.add(agentSnapshot);
            if (agentSkillSnapshot.isReadyForCall()) {
                readyForCallsAgents.add(agentSnapshot);
            } else if (agentSkillSnapshot.isOnCall()) {
                onCallAgents.add(agentSnapshot);
            } else {
                // Every agent that is neither ready nor on call lands here, with or without a
                // queued call.
                notReadyForCallAgents.add(agentSnapshot);
                AgentTaskSnapshotValue queuedCallSnapshot = agentSkillSnapshot.getQueuedCallSnapshot();
                if (queuedCallSnapshot != null) {
                    Integer queueTimeSec = agentSkillSnapshot.getQueueTimeSec();
                    if (queueTimeSec != null && queueTimeSec > maxQueueTimeSec) {
                        maxQueueTimeSec = queueTimeSec;
                        maxQueueTimeCallId = queuedCallSnapshot.getSessionId();
                    }

                    if (queuedCallSnapshot.isCallback()) {
                        if (!queuedCallSnapshot.isVivr()) {
                            ++inQueueCallbackCount;
                        } else {
                            vivrCallbackCount++;
                        }
                    }

                    inQueueCallsAndCBs.add(queuedCallSnapshot);
                }
            }

            if (agentSkillSnapshot.isReadyForVm()) {
                readyForVoicemailAgents.add(agentSnapshot);
            } else {
                // Voicemails held by an agent are listed only when that agent is not ready for
                // voicemail. They join the group-queued voicemails, and one agent can add to both
                // the queued and in-progress lists.
                if (agentSkillSnapshot.getQueuedVmSnapshot() != null) {
                    inQueueVoicemails.add(agentSkillSnapshot.getQueuedVmSnapshot());
                }
                if (agentSkillSnapshot.getAcceptedVmSnapshot() != null) {
                    inProgressVoicemails.add(agentSkillSnapshot.getAcceptedVmSnapshot());
                }
            }
        }

        if (maxQueueTimeCallId != null) {
            log.debug("takeDetailedSnapshot(): Longest queue time: {}={}", maxQueueTimeCallId, maxQueueTimeSec);
        }

        return new DetailedSkillGroupSnapshotValue(id, loggedInAgents, activeAgents, onCallAgents, readyForCallsAgents,
                                                   notReadyForCallAgents, inQueueCallsAndCBs,
                                                   inQueueCallbackCount, vivrCallbackCount, maxQueueTimeSec,
                                                   readyForVoicemailAgents, voicemailCount, inQueueVoicemails, inProgressVoicemails);
    }
}
