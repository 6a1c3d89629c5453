/*
 * Keeps one in-memory AgentStateValue snapshot per agent user and keeps it in step with login,
 * logout, state, reason-code, skill, recording, hold and parked-call events, passing changes on to
 * the stats manager, the random monitor manager, the agent state publisher service and an audit
 * table. Campaign membership is derived: campaign events fill skillToCampaigns, skill events fill
 * skillToAgents, and both paths push per-agent campaign counts into agentToCampaigns and onto the
 * snapshot. A per-agent pending reason code overlays the stored snapshot, so listeners get a copy
 * built by getAsvWithPendingState rather than the stored object. Each snapshot is guarded by its
 * own monitor, the two skill multimaps by skillToXLock, and audit inserts and campaign updates run
 * in submission order on one executor thread.
 */
package com.syratec.cc.acd;

import com.syratec.cc.acd.impl.AgentImpl;
import com.syratec.cc.acd.impl.AgentStateHolder;
import com.syratec.cc.acd.impl.AgentTask;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.InvalidRecordingStateException;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.SkillGroupValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.interfaces.AgentActiveSkillsChangedEventValue;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.AgentCallEventValue;
import com.syratec.inf.interfaces.AgentLoginEventValue;
import com.syratec.inf.interfaces.AgentLogoutEventValue;
import com.syratec.inf.interfaces.AgentNotReadyEventValue;
import com.syratec.inf.interfaces.AgentReadyEventValue;
import com.syratec.inf.interfaces.AgentStateEventValue;
import com.syratec.inf.interfaces.AuditTable;
import com.syratec.inf.interfaces.EventValue;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.notification.messages.SupervisorInfoMessage;
import com.syratec.time.SystemTime;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Builder;
import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements AgentStateListener; the overriding methods take agent activity from the ACD side,
 * while the public onUser* and onCampaign* methods take directory and campaign changes that decide
 * which agents and skill-to-campaign links exist.
 */
public class AgentStateManager implements AgentStateListener {
    private final CallCenterService ccs;
    private final PublishingService publishingService;
    private final AuditTable auditTable; // Root table to audit agent and call events
    private final Logger log;
    /**
     * Passed into each audit event this class builds, so every audited row carries the domain.
     */
    private final long domainId;

    /**
     * Runs audit inserts, campaign add and remove updates and skill-change notifications one at a
     * time, in the order they were submitted; destroy shuts it down.
     */
    private final ExecutorService singleThreadExecutor;

    /**
     * Per agent, a count per campaign of how many links have reached it; the snapshot's campaign
     * assignment changes only when a count moves from 0 to 1 or from 1 to 0, so an agent reached
     * through two skills stays assigned until both links are gone.
     */
    private final Map<Long, Multiset<Long>> agentToCampaigns = Maps.newConcurrentMap();

    /**
     * HashMultimap is not thread-safe, so both skill multimaps are read and written only while
     * skillToXLock is held.
     */
    private final Multimap<Long/*skillId*/, Long/*campaignId*/> skillToCampaigns = HashMultimap.create();
    private final Multimap<Long/*skillId*/, Long/*agentId*/> skillToAgents = HashMultimap.create();
    private final Lock skillToXLock = new ReentrantLock();


    /**
     * One entry per user holding the Agent role; the entry object also serves as the monitor for
     * that agent's updates.
     */
    private final Map<Long, AgentStateValue> agentToStateValues = Maps.newConcurrentMap();
    /**
     * Created and removed together with the agent's entry in agentToStateValues.
     */
    private final Map<Long, AgentState> agentStates = Maps.newConcurrentMap();
    /**
     * An absent key means no pending code; entries are set by setAgentPendingReasonCode and
     * dropped on login, on logout and when a null code is set.
     */
    private final Map<Long, Long> agentPendingReasonCodes = Maps.newConcurrentMap();

    /**
     * Per-agent data kept outside the snapshot; it is mutated only while holding that agent's
     * AgentStateValue monitor.
     */
    private static final class AgentState {
        /**
         * Parked call ids; being a set, a repeated add of the same id does not raise the count
         * copied into the snapshot.
         */
        private final Set<String> parkedCalls = Sets.newHashSet();

    }

    /**
     * Carries the inputs for one updateAgentState pass; builder fields left unset stay null, or
     * zero and false for the primitives, and those nulls are written onto the snapshot as they
     * are.
     */
    @Builder
    @Data
    private static final class StateUpdateInfo {
        private final Long agentId;
        private final int asvState;
        private final AgentStateHolder state;
        private final Long campaignId;
        private final Integer callType;
        private final String customer;
        private final Long cdrParticipantId;
        private final Long agentParticipantId;
        private final Long skillId;
        private final boolean initialization;
    }

    /**
     * Builds its own single-thread executor from the supplied thread factory.
     */
    public AgentStateManager(CallCenterService ccs, long domainId, AuditTable auditTable, F9ThreadFactory threadFactory) {
        this(ccs, domainId, auditTable, Executors.newSingleThreadExecutor(threadFactory));
    }

    /**
     * Reads the publishing service once from ccs, so ccs must already provide it when this
     * constructor runs.
     */
    public AgentStateManager(CallCenterService ccs, long domainId, AuditTable auditTable, ExecutorService executorService) {
        this.ccs = ccs;
        this.publishingService = ccs.getPublishingService();
        this.domainId = domainId;
        this.auditTable = auditTable;
        this.singleThreadExecutor = executorService;
        // Logger name is the call center service logger's name plus ".AgentStateManager", which
        // places these messages under that logger's hierarchy.
        log = LoggerFactory.getLogger(ccs.getLogger().getName() + '.' + getClass().getSimpleName());
    }

    /**
     * Already queued tasks still run, but executions submitted after this call are rejected.
     */
    public void destroy() {
        singleThreadExecutor.shutdown();
    }

    /**
     * Only users with the Agent role get a snapshot and cached statistics; others are ignored.
     */
    public void onUserAdded(UserValue user) {
        if (CCUtils.userHasAnyRole(user, "Agent")) {
            addAgentToStateHash(user);
            ccs.getStatsManager().cacheAgentStatistics(user.getId());
        }
    }

    /**
     * Handles both directions of a role change: a user who gained the role is added, and one who
     * lost it has recording reset and is removed.
     */
    public void onUserUpdated(UserValue user) {

        try {
            if (CCUtils.userHasAnyRole(user, "Agent")) {
                // A no-op for an agent that already has a snapshot, so the update only refreshes
                // statistics and the recording flag below.
                addAgentToStateHash(user);
                ccs.getStatsManager().cacheAgentStatistics(user.getId());
                // User flag bit 46 drives the permanent recording state on each update, so
                // clearing the flag turns permanent recording off.
                final AgentStateValue.RecState recState = FlagsUtil.isSet(user.getFlags(), 46) ?
                        AgentStateValue.RecState.RS_ON : AgentStateValue.RecState.RS_OFF;
                updateAgentRecordingState(user.getId(), AgentStateValue.RecStateType.PERMANENT, recState);
            } else {
                // Recording is reset before removal because resetAgentRecordingState looks the
                // snapshot up in agentToStateValues and does nothing once it is gone.
                resetAgentRecordingState(user.getId());
                removeAgentFromStateHash(user);
            }
        } catch (Exception ex) {
            // Any failure here, including an InvalidRecordingStateException, is logged and the
            // update is not retried.
            log.error("Couldn't update recording state for agent" + user.getId(), ex);
        }
    }

    /**
     * A user removed while still holding the Agent role loses the snapshot; one whose role was
     * dropped earlier was already removed in onUserUpdated.
     */
    public void onUserRemoved(UserValue user) {
        if (CCUtils.userHasAnyRole(user, "Agent")) {
            removeAgentFromStateHash(user);
        }
    }

    /**
     * Links every skill group of the campaign; assignSkillToCampaign ignores a link that already
     * exists, so repeating init is harmless.
     */
    public void onCampaignInit(PDCampaignValue campaign) {
        for (SkillGroupValue sgv : campaign.getSkillGroups()) {
            assignSkillToCampaign(campaign.getId(), sgv.getUserGroup().getId());
        }
    }

    /**
     * Added links are processed before removed ones, each through the same counted fan-out to
     * agents.
     */
    public void onCampaignUpdated(PDCampaignValue campaign) {
        for (SkillGroupValue sgv : campaign.getAddedSkillGroups()) {
            assignSkillToCampaign(campaign.getId(), sgv.getUserGroup().getId());
        }
        for (SkillGroupValue sgv : campaign.getRemovedSkillGroups()) {
            removeSkillFromCampaign(campaign.getId(), sgv.getUserGroup().getId());
        }
    }

    /**
     * Unlinks the skill groups the campaign value reports as removed.
     */
    public void onCampaignRemoved(PDCampaignValue campaign) {
        for (SkillGroupValue sgv : campaign.getRemovedSkillGroups()) {
            removeSkillFromCampaign(campaign.getId(), sgv.getUserGroup().getId());
        }
    }

    /**
     * Brings the agent's campaign counts in line with campaignIds by set difference; for example,
     * old {10, 11} and new {11, 12} remove one count for 10 and add one for 12, leaving 11 alone.
     * Callers hold the snapshot monitor and skillToXLock.
     */
    private void assignAgentStateToCampaigns(Long agentId, final AgentStateValue state, final Set<Long> campaignIds) {

        Set<Long> campaignIdsOld = state.getAssignedCampaigns().keySet();
        final Multiset<Long> campaignsOfAgent = agentToCampaigns.get(agentId);

        Set<Long> campaignIdsRemove = Sets.difference(campaignIdsOld, campaignIds);
        for (Long campaignId : campaignIdsRemove) {
            // remove returns the count before removal, so 1 means this was the last link and the
            // snapshot drops the campaign.
            if (campaignsOfAgent.remove(campaignId, 1) == 1) {
                state.removeFromCampaign(campaignId);
            }
        }
        final Set<Long> campaignIdsAssign = Sets.difference(campaignIds, campaignIdsOld);
        for (Long campaignId : campaignIdsAssign) {
            // add returns the count before adding, so 0 means the first link and the snapshot
            // gains the campaign.
            if (campaignsOfAgent.add(campaignId, 1) == 0) {
                state.assignToCampaign(campaignId);
            }
        }
    }

    /**
     * Called while skillToXLock is held; the work is deferred to the executor so that the agent
     * monitor is not taken inside skillToXLock, the reverse of the order onSkillsChanged uses.
     */
    private void assignAgentToCampaign(Long agentId, Long campaignId) {
        final AgentStateValue state = agentToStateValues.get(agentId);
        if (state == null) {
            log.warn("Can't update agent state: no state for agent {}", agentId);
            return;
        }
        singleThreadExecutor.execute(() -> {
            synchronized (state) {
                final Multiset<Long> campaignsOfAgent = agentToCampaigns.get(agentId);
                if (campaignsOfAgent.add(campaignId, 1) == 0) {
                    // The copy taken before the change is passed to listeners as the old state.
                    final AgentStateValue oldState = new AgentStateValue(state);
                    state.assignToCampaign(campaignId);
                    final AgentStateValue effectiveNewState = getAsvWithPendingState(state);
                    ccs.getRandomMonitorManager().onAgentStateUpdate(oldState, effectiveNewState);
                    ccs.getStatsManager().onAgentStateChange(agentId, oldState, effectiveNewState);
                    log.debug("assignAgentToCampaign: agentId={}, campaignId={}", agentId, campaignId);

                }
            }
        });
    }

    /**
     * Mirrors assignAgentToCampaign: deferred to the executor, and the snapshot changes only when
     * the last link for the campaign goes.
     */
    private void removeAgentFromCampaign(Long agentId, Long campaignId) {
        final AgentStateValue state = agentToStateValues.get(agentId);
        if (state == null) {
            log.warn("Can't update agent state: no state for agent " + agentId);
            return;
        }
        singleThreadExecutor.execute(() -> {
            synchronized (state) {
                final Multiset<Long> campaignsOfAgent = agentToCampaigns.get(agentId);
                if (campaignsOfAgent.remove(campaignId, 1) == 1) {
                    final AgentStateValue oldState = new AgentStateValue(state);
                    state.removeFromCampaign(campaignId);
                    final AgentStateValue effectiveNewState = getAsvWithPendingState(state);
                    ccs.getRandomMonitorManager().onAgentStateUpdate(oldState, effectiveNewState);
                    ccs.getStatsManager().onAgentStateChange(agentId, oldState, effectiveNewState);
                    log.debug("removeAgentFromCampaign: agentId={}, campaignId={}", agentId, campaignId);

                }
            }
        });
    }

    /**
     * A zero timestamp is filled in now, on the caller's thread, so the event time is the time of
     * the call and not of the later insert.
     */
    public void auditEvent(EventValue event) {
        if (event.getTimestamp() == 0) {
            event.setTimestamp(SystemTime.asMillis());
        }
        singleThreadExecutor.execute(() -> {
            try {
                // Failures are caught and logged with the event, so one bad insert does not escape
                // the task.
                auditTable.add(event);
            } catch (Exception e) {
                log.error("Error while auditing event " + event, e);
            }
        });
    }

    /**
     * Returns snapshots whose last update is strictly after lastUpdate; the list holds the stored
     * objects themselves, so later updates show through, and the pending overlay is not applied.
     */
    public Collection<AgentStateValue> getUpdatedAgentState(long lastUpdate) {
        List<AgentStateValue> ret = new ArrayList<>();
        for (AgentStateValue asv : agentToStateValues.values()) {
            if (asv != null) {
                if (asv.getLastUpdate() > lastUpdate) {
                    ret.add(asv);
                }
            }
        } // End loop through agent states
        return ret;
    }

    /**
     * Returns the stored snapshot, without the pending reason overlay, or null for an unknown
     * agent.
     */
    public AgentStateValue getAgentStateValue(Long agentId) {
        return agentToStateValues.get(agentId);
    }


    /**
     * The list is new, but its elements are the live stored snapshots.
     */
    public Collection<AgentStateValue> getAgentStateValues() {
        log.debug("Attempting to getAgentStateValues");
        return new ArrayList<>(agentToStateValues.values());
    }

    // <agentId, agentState>
    public Map<Long, Integer> getAgentStates() {
        // Agents in state 0 are left out; the rest map to 1 when isReady2ProcessCalls is true and
        // to 2 otherwise, read from stored snapshots without the pending overlay.
        Map<Long, Integer> agentStates = Maps.newHashMapWithExpectedSize(agentToStateValues.size());
        for (AgentStateValue agentSnapshot : agentToStateValues.values()) {
            if (agentSnapshot.getState() != 0) {
                agentStates.put(agentSnapshot.getId(), agentSnapshot.isReady2ProcessCalls() ?
                        1 : 2);
            }
        }
        log.debug("Attempting to getAgentStates");

        return agentStates;

    }

    /**
     * Returns at once if the agent already has a snapshot; otherwise creates the snapshot, the
     * AgentState and an empty campaign multiset together.
     */
    private void addAgentToStateHash(UserValue user) {
        Long agentId = user.getId();
        if (agentToStateValues.containsKey(agentId)) {
            return;
        }

        log.debug("addAgentToStateHash: agentId={}", agentId);

        AgentStateValue asv = new AgentStateValue(user.getName(), agentId);
        // Held while the new snapshot is published into the maps, so a thread that finds it there
        // and synchronizes on it waits until setup is complete.
        synchronized (asv) {
            // Same flag bit 46 as onUserUpdated, so a new agent starts with permanent recording on
            // when it is set.
            if (FlagsUtil.isSet(user.getFlags(), 46)) {
                asv.setRecState(AgentStateValue.RecStateType.PERMANENT, AgentStateValue.RecState.RS_ON);
            }
            agentToStateValues.put(agentId, asv);
            agentStates.put(agentId, new AgentState());
            agentToCampaigns.put(agentId, HashMultiset.create());

            // The stats manager gets the pending-overlay copy, like every other path in this
            // class.
            final AgentStateValue effectiveAsv = getAsvWithPendingState(asv);
            ccs.getStatsManager().onNewAgentState(effectiveAsv);

            // Publish agent state information
            publishingService.publishMessage(new SupervisorInfoMessage(2,
                    0,
                    asv));
        }
    }


    /**
     * Every step is skipped when the agent had no snapshot, so a repeated removal publishes
     * nothing.
     */
    private void removeAgentFromStateHash(UserValue user) {
        Long agentId = user.getId();
        if (agentToStateValues.remove(agentId) != null) {
            agentStates.remove(agentId);
            log.debug("removeAgentFromStateHash: agentId={}", agentId);
            agentToCampaigns.remove(agentId);

            publishingService.publishMessage(new SupervisorInfoMessage(2,
                    1,
                    agentId));
            // No longer need these stats.
            ccs.getStatsManager().removeAgentStatistics(agentId);
        }
    }

    /**
     * Returns a copy; when the agent has a pending reason code and the stored state is 1, the copy
     * reports state 2 with that code. For example, stored state 1 with pending code 42 gives a
     * copy in state 2 with reason 42, while the stored object stays at 1. Null input or a null id
     * gives null.
     */
    AgentStateValue getAsvWithPendingState(final AgentStateValue asv) {
        if (null == asv || null == asv.getId()) {
            return null;
        }
        final long agentId = asv.getId();
        final AgentStateValue result = new AgentStateValue(asv);
        final Long pendingReasonId = agentPendingReasonCodes.get(agentId);
        if ((null != pendingReasonId) && (1 == asv.getState())) {
            result.setState(2);
            result.setReasonId(pendingReasonId);
        }
        return result;
    }

    /**
     * Passes the transition straight to the agent state publisher service; nothing stored here
     * changes.
     */
    public void notifyAgentInPendingTransition(long agentId, long timestamp, int currentState, int nextState, Long reasonId) {
        ccs.getAgentStatePublisherService().onNextStateChange(agentId, timestamp, currentState, nextState, reasonId);
    }

    /**
     * Fills in the current state from the stored snapshot, so the agent must already have one.
     */
    public void notifyAgentInPendingTransition(long agentId, long timestamp, int nextState, Long reasonId) {
        final AgentStateValue asv = agentToStateValues.get(agentId);
        notifyAgentInPendingTransition(agentId, timestamp, asv.getState(), nextState, reasonId);
    }

    /**
     * A null reasonId removes the pending code; any other value replaces it.
     */
    public void setAgentPendingReasonCode(long agentId, Long reasonId) {
        if (null == reasonId) {
            clearAgentPendidngState(agentId);
        } else {
            agentPendingReasonCodes.put(agentId, reasonId);
        }
        final AgentStateValue asv = agentToStateValues.get(agentId);
        if (asv != null) {
            final AgentStateValue effectiveAsv = getAsvWithPendingState(asv);
            // Stored and effective states differ only when getAsvWithPendingState turned a stored
            // state 1 into 2, so setting a code on a ready agent audits the change at once.
            if (asv.getState() != effectiveAsv.getState()) {
                final EventValue eventValue = (2 == effectiveAsv.getState()) ?
                        new AgentNotReadyEventValue(agentId, domainId, effectiveAsv.getReasonId(), SystemTime.asMillis()) :
                        new AgentReadyEventValue(agentId, domainId, effectiveAsv.isReadyForCalls(), effectiveAsv.isReadyForVMs());
                auditEvent(eventValue);
            }
            // Statistics are refreshed whenever the agent exists, even when the effective state
            // did not change.
            ccs.getStatsManager().onNewAgentState(effectiveAsv);
        }
    }

    /**
     * Each entry maps a supervisor id to that supervisor's monitor type and is applied to the
     * snapshot under its monitor.
     */
    public void updateMonitorState(Long agentId, Map<Long, MonitorType> states) {
        //Get related AgentStateValue object from hash
        AgentStateValue asv = agentToStateValues.get(agentId);
        if (asv == null) {
            log.warn("Could not get AgentStateValue from agentStateHash for agentId: " + agentId);
            return;
        }
        synchronized (asv) {
            for (Map.Entry<Long, MonitorType> entry : states.entrySet()) {
                Long supervisorId = entry.getKey();
                MonitorType monitorType = entry.getValue();
                asv.updateAgentMonitoring(supervisorId, monitorType);
            }

            final AgentStateValue effectiveAsv = getAsvWithPendingState(asv);
            ccs.getStatsManager().onNewAgentState(effectiveAsv);
        }
    }

    /**
     * Unknown agents count as not recorded.
     */
    public boolean isAgentAutoRecorded(Long agentId) {
        final AgentStateValue asv = agentToStateValues.get(agentId);
        if (asv == null) {
            return false;
        }
        synchronized (asv) {
            return asv.isRecordingEnabled();
        }
    }

    /**
     * Statistics are refreshed only when the recording state really changed and the agent's state
     * is neither -1 nor 0.
     */
    public void updateAgentRecordingState(Long agentId, AgentStateValue.RecStateType type, AgentStateValue.RecState recState) throws InvalidRecordingStateException {
        final AgentStateValue asv = agentToStateValues.get(agentId);
        if (asv == null) {
            return;
        }
        if (updateAgentRecordingState(asv, type, recState)) {
            if (asv.getState() != -1 && asv.getState() != 0) {
                final AgentStateValue effectiveAsv = getAsvWithPendingState(asv);
                ccs.getStatsManager().onNewAgentState(effectiveAsv);
            }
        }
    }

    /**
     * Turns the permanent state off first; the session state is tried only when the permanent call
     * reports no change, because || stops at the first true result.
     */
    private void resetAgentRecordingState(Long agentId) throws InvalidRecordingStateException {
        final AgentStateValue asv = agentToStateValues.get(agentId);
        if (asv == null) {
            return;
        }
        if (updateAgentRecordingState(asv, AgentStateValue.RecStateType.PERMANENT, AgentStateValue.RecState.RS_OFF) ||
                updateAgentRecordingState(asv, AgentStateValue.RecStateType.SESSION, AgentStateValue.RecState.RS_OFF)) {
            final AgentStateValue effectiveAsv = getAsvWithPendingState(asv);
            if (effectiveAsv.getState() != -1 && effectiveAsv.getState() != 0) {
                ccs.getStatsManager().onNewAgentState(effectiveAsv);
            }
        }
    }

    /**
     * Returns true only when the stored value changed; an unchanged value is logged and returns
     * false.
     */
    private boolean updateAgentRecordingState(AgentStateValue asv, AgentStateValue.RecStateType type, AgentStateValue.RecState recState) throws InvalidRecordingStateException {
        synchronized (asv) {
            final AgentStateValue.RecState oldState = asv.getRecState(type);
            if (oldState == recState) {
                log.info("The same recording state " + recState + " for agentId " + asv.getId() + " and type " + type);
                return false;
            } else if (type == AgentStateValue.RecStateType.SESSION && asv.getRecState(AgentStateValue.RecStateType.PERMANENT) == AgentStateValue.RecState.RS_ON) {
                throw new InvalidRecordingStateException("Supervisor can't change recording state in case of recording is set on by admin");
            }
            asv.setRecState(type, recState);
            return true;
        }
    }

    /**
     * Marks the update as initialization, and otherwise follows the same path as updateAgentState.
     */
    private void initAgentState(Long agentId, int asvState, AgentStateHolder state) {
        this.updateAgentState(StateUpdateInfo.builder()
                .agentId(agentId)
                .asvState(asvState)
                .state(state)
                .initialization(true)
                .build());
    }

    private void updateAgentState(Long agentId, int asvState, AgentStateHolder state) {
        this.updateAgentState(StateUpdateInfo.builder()
                .agentId(agentId)
                .asvState(asvState)
                .state(state)
                .initialization(false)
                .build());
    }

    /**
     * The central state write: under the agent's monitor it copies the holder's readiness and task
     * fields onto the snapshot, notifies listeners, audits by state code, and publishes a change
     * when the stored state code moved.
     */
    private void updateAgentState(StateUpdateInfo sui) {
        AgentStateValue asv = null;
        if (log.isDebugEnabled()) {
            log.debug("Attempting updateAgentState - agentId: " + sui.agentId + ", asvState: " + sui.asvState + ", state: " + sui.state);
        }

        asv = agentToStateValues.get(sui.agentId);
        if (asv == null) {
            log.warn("Could not get AgentStateValue from agentIdState for agentId: " + sui.agentId);
            return;
        }

        boolean stopMonitoring = false;
        // Read once before locking, so this pass works with one pending value even if the code
        // changes meanwhile.
        final Long pendingReasonCode = agentPendingReasonCodes.get(sui.agentId);

        synchronized (asv) {
            final AgentStateValue oldState = new AgentStateValue(asv);
            // Decided from the state before the update: logging out (code 0) while monitored ends
            // monitoring after the lock is released.
            stopMonitoring = (sui.asvState == 0) && asv.isBeingMonitored();

            asv.setReadyForCalls(sui.state.isReadyForCalls());
            asv.setReadyForVMs(sui.state.isReadyForVoicemails());
            asv.setCampaign(sui.campaignId);
            asv.setSkill(sui.skillId);
            asv.setCallType(sui.callType);
            asv.setCustomer(sui.customer);
            // Entering 1 while a pending code exists and a call task is present stores 2 instead;
            // without a call task the stored state stays 1 and only the overlay reports 2.
            asv.setState((1 == sui.asvState) && (null != pendingReasonCode) &&
                    (null != sui.state.getCallTask()) ? 2 : sui.asvState);
            // A nonzero pending code takes precedence over the holder's reason; a pending code of
            // 0 falls back to the holder's reason.
            asv.setReasonId((null != pendingReasonCode) && (0 != pendingReasonCode) ? pendingReasonCode : sui.state.getReasonId());
            // True only on the update where voicemail readiness turns on.
            asv.setVmStateStart(sui.state.isReadyForVoicemails() && !oldState.isReadyForVMs());
            // Old state and overlay-adjusted new state are sent before auditing, so listeners see
            // the change even if auditing fails later.
            final AgentStateValue effectiveNewState = getAsvWithPendingState(asv);
            ccs.getRandomMonitorManager().onAgentStateUpdate(oldState, effectiveNewState);
            ccs.getStatsManager().onAgentStateChange(sui.agentId, oldState, effectiveNewState);

            // Remembers the presence that went with this ready event; updateAgentReadyState
            // compares against it to spot later presence-only changes.
            if (sui.asvState == 1) {//Save the current Ready Event presence
                AgentStateValue.Presence curPresence = new AgentStateValue.Presence(sui.state.isReadyForCalls(), sui.state.isReadyForVoicemails());
                asv.setReadyEventPresence(curPresence);
                // With a pending code the agent is audited as not ready with that code, matching
                // what getAsvWithPendingState reports.
                if (null == pendingReasonCode) {
                    auditEvent(new AgentReadyEventValue(sui.agentId, domainId, sui.state.isReadyForCalls(),
                            sui.state.isReadyForVoicemails(), sui.state.getCurrentTimeMillis()));
                } else {
                    auditEvent(new AgentNotReadyEventValue(sui.agentId, domainId, pendingReasonCode, sui.state.getCurrentTimeMillis()));
                }
            } else if (sui.asvState == 2) {
                // The holder's own reason is audited here, not the pending code written to the
                // snapshot above.
                auditEvent(new AgentNotReadyEventValue(sui.agentId, domainId, sui.state.getReasonId(), sui.state.getCurrentTimeMillis()));
            } else if (sui.asvState == 0) {
                try {
                    // The exception thrown when permanent recording is on is ignored, so logout
                    // processing continues.
                    updateAgentRecordingState(asv, AgentStateValue.RecStateType.SESSION, AgentStateValue.RecState.RS_OFF);
                } catch (Exception e) {
                }
            } else if (oldState.getState() != sui.asvState) {
                // Other codes are audited only when the code differs from the previous one, tagged
                // with the CDR and agent participant ids passed in.
                final EventValue eventValue = new AgentStateEventValue(sui.agentId, domainId, sui.asvState,
                        sui.cdrParticipantId, sui.agentParticipantId);
                eventValue.setTimestamp(sui.state.getCurrentTimeMillis());
                auditEvent(eventValue);
            }

            final AgentStateValue effectiveAsv = getAsvWithPendingState(asv);
            ccs.getStatsManager().onNewAgentState(effectiveAsv);
            // Picks the task that matches the new code, for example the call task for 4 or 5, so
            // the published change can carry its session id and types.
            final AgentTask task = getAgentTaskAccordingToState(sui.asvState, sui.state);
            final String callId = (null != task) && (null != task.getCallInfo()) ?
                    String.valueOf(task.getCallInfo().getCDRSessionId()) :
                    null;
            // Compares stored codes, not overlay codes; an update that only changes the overlay
            // publishes nothing here.
            if (oldState.getState() != asv.getState()) {
                if (task != null) {
                    ccs.getAgentStatePublisherService().onNewAgentState(asv, callId, task.getAcdType(), task.getCdrLogger().getCDRSession().getType());
                } else if (asv.getState() == 1) {
                    ccs.getAgentStatePublisherService().onAgentReady(asv.getId(), asv.getStateStart().getTime());
                } else if (asv.getState() == 2) {
                    ccs.getAgentStatePublisherService().onAgentNotReady(asv.getId(), asv.getStateStart().getTime(), asv.getReasonId());
                }
            }
        }
        // Run outside the snapshot monitor, after the state change is complete.
        if (stopMonitoring) {
            ccs.getMonitorManager().onLogoutMonitoredAgent(sui.agentId);
        }
    }

    /**
     * Maps a state code to its task: 4 and 5 to the call task, 7 to voicemail, 6 to preview, and 3
     * to the offered task only when it is a CALL; any other code, or a non-call offer, gives null.
     */
    public static AgentTask getAgentTaskAccordingToState(final int asvState, final AgentStateHolder state) {
        AgentTask task = null;
        switch (asvState) {
            case 4:
            case 5:
                task = state.getCallTask();
                break;
            case 7:
                task = state.getVmTask();
                break;
            case 6:
                task = state.getPreviewTask();
                break;
            case 3:
                if ((state.getOfferedTask() != null) && (state.getOfferedTask().getAcdType() == AcdTaskType.CALL)) {
                    task = state.getOfferedTask();
                }
                break;
            default:
                break;
        }
        return task;
    }

    /**
     * Refreshes call details when the state code is unchanged; only codes 4, 5 and 7 carry a task
     * here, and other codes do nothing.
     */
    private void updateAgentState(AgentImpl ai, AgentStateHolder curState) {
        final Long agentId = ai.getId();
        final AgentStateValue newAsv = agentToStateValues.get(agentId);
        final AgentStateValue oldAsv = new AgentStateValue(newAsv);
        final int curASVState = curState.getStateCode();
        AgentTask task = null;

        switch (curASVState) {
            case 4:
            case 5:
                task = curState.getCallTask();
                break;
            case 7:
                task = curState.getVmTask();
                break;
        }
        // A null call type or customer also ends the refresh, so partial call info never
        // overwrites the snapshot.
        if (null != task) {
            final CallInfo callInfo = task.getCallInfo();
            final Long campaignId = callInfo.getCampaignId();
            final Integer curCallType = callInfo.getCallType();
            final String customer = CallInfo.getCustomerTitle(callInfo);
            // Returns early only if both the call type and the customer match the old values, so
            // the state value is refreshed when either differs.
            if ((null == curCallType) || (null == customer)
                    || (Objects.equals(oldAsv.getCallType(), curCallType)
                    && Objects.equals(oldAsv.getCustomer(), customer))) {
                return;
            }
            // The snapshot is updated without taking its monitor, unlike updateAgentState.
            newAsv.setCampaign(campaignId);
            newAsv.setSkill(task.getSelectedSkillId());
            newAsv.setCallType(curCallType);
            newAsv.setCustomer(customer);
            // The code is rewritten unchanged, because this path runs only when the code did not
            // change.
            newAsv.setState(curASVState);
            final AgentStateValue effectiveNewAsv = getAsvWithPendingState(newAsv);
            ccs.getRandomMonitorManager().onAgentStateUpdate(oldAsv, effectiveNewAsv);
            ccs.getStatsManager().onAgentStateChange(agentId, oldAsv, effectiveNewAsv);
            ccs.getStatsManager().onNewAgentState(effectiveNewAsv);
            // Published with the overlay copy, whereas the main updateAgentState publishes the
            // stored snapshot.
            ccs.getAgentStatePublisherService().onNewAgentState(effectiveNewAsv, String.valueOf(callInfo.getCDRSessionId()), task.getAcdType(), task.getCdrLogger().getCDRSession().getType());
        }
    }

    /**
     * Handles an agent that stays in state 1 while its call or voicemail readiness changes;
     * nothing happens when the stored presence already matches.
     */
    private void updateAgentReadyState(AgentImpl ai, AgentStateHolder prevState, AgentStateHolder curState) {
        final Long agentId = ai.getId();
        final AgentStateValue asv = agentToStateValues.get(agentId);
        if (asv == null) {
            log.warn("Could not get AgentStateValue from agentStateHash for userId: " + agentId);
            return;
        }

        // A pending code turns this presence change into a not-ready transition instead of a new
        // ready event.
        final Long pendingReasonCode = agentPendingReasonCodes.get(agentId);
        // Create the current Ready Event presence
        AgentStateValue.Presence curPresence = new AgentStateValue.Presence(curState.isReadyForCalls(), curState.isReadyForVoicemails());
        // No need to do anything if the presence has the same value
        if (!asv.getReadyEventPresence().equals(curPresence)) {
            if (null != pendingReasonCode) {
                // The stored state is switched to 2 here, not just overlaid, so the agent stays
                // not ready after this pass.
                asv.setState(2);
                asv.setReasonId(pendingReasonCode);
            }
            // Save the new Ready Event presence
            asv.setReadyEventPresence(curPresence);
            asv.setReadyForCalls(curPresence.readyForCalls);
            asv.setReadyForVMs(curPresence.readyForVMs);
            // The timestamp set on the next line replaces the time given to the not-ready
            // constructor.
            EventValue eventValue = (null == pendingReasonCode) ?
                    new AgentReadyEventValue(agentId, domainId, curPresence.readyForCalls, curPresence.readyForVMs) :
                    new AgentNotReadyEventValue(agentId, domainId, pendingReasonCode, SystemTime.asMillis());
            // Audit the change
            eventValue.setTimestamp(curState.getCurrentTimeMillis());
            auditEvent(eventValue);
            final AgentStateValue effectiveAsv = getAsvWithPendingState(asv);
            ccs.getStatsManager().onNewAgentState(effectiveAsv);
            // The effective state decides between the ready and not-ready publications; with a
            // pending code it is always 2.
            if (effectiveAsv.getState() == 1) {
                ccs.getAgentStatePublisherService().onAgentReady(agentId, curState.getCurrentTimeMillis());
            } else {
                ccs.getAgentStatePublisherService().onAgentNotReady(agentId, curState.getCurrentTimeMillis(), pendingReasonCode);
            }
        }
    }

    /**
     * Removing an absent key is harmless, so login and logout can call this unconditionally.
     */
    private void clearAgentPendidngState(Long agentId) {
        agentPendingReasonCodes.remove(agentId);
    }


    /**
     * Audits the login and publishes it before initializing the snapshot from a fresh holder, so
     * any pending code left from a previous session is gone before the first update reads it.
     */
    @Override
    public void onAgentLoggedIn(Long agentId, Long timestamp, AgentApplicationType appType) {
        AgentStateHolder state = new AgentStateHolder();

        auditEvent(new AgentLoginEventValue(agentId, domainId, timestamp, appType));
        clearAgentPendidngState(agentId);
        ccs.getAgentStatePublisherService().onAgentLogin(agentId, timestamp);

        // A new holder supplies both the starting state code and the readiness flags written to
        // the snapshot.
        initAgentState(agentId, state.getStateCode(), state);
    }

    /**
     * Clears campaign counts and skill membership, then writes state 0 and audits and publishes
     * the logout with the holder's reason.
     */
    @Override
    public void onAgentLoggedOut(AgentImpl ai) {
        Long agentId = ai.getId();
        AgentStateHolder state = ai.getStateHolder();
        Multiset<Long> campaignsOfAgent = agentToCampaigns.get(agentId);
        if (campaignsOfAgent != null) {
            // The multiset object is kept and only emptied, so later campaign updates for this
            // agent still find it.
            campaignsOfAgent.clear();
        }
        skillToXLock.lock();
        try {
            // Removing through the values view drops every skill entry for this agent under the
            // lock.
            skillToAgents.values().removeIf(agId -> agId.equals(agentId));
        } finally {
            skillToXLock.unlock();
        }
        clearAgentPendidngState(agentId);
        // Run after the pending code is cleared, so the logout update is not overlaid with a stale
        // reason.
        updateAgentState(ai.getId(), 0, state);
        auditEvent(new AgentLogoutEventValue(ai.getId(), domainId, state.getReasonId()));
        ccs.getAgentStatePublisherService().onAgentLogout(agentId, state.getCurrentTimeMillis(), state.getReasonId());
    }

    /**
     * Main entry for state transitions: publishes media availability and media start or end first,
     * then either refreshes an unchanged state or dispatches on the new code.
     */
    @Override
    public void onStateChanged(AgentImpl ai, AgentStateHolder prevState, AgentStateHolder newState) {
        if (log.isDebugEnabled()) {
            log.debug("agent " + ai + " state changed, prev: " + prevState + ", cur: " + newState);
        }
        Long agentId = ai.getId();
        // Rejects a null holder at once, before any publication starts.
        checkStatesNotNulls(prevState, newState);

        final int prevStateCode = prevState.getStateCode();
        final int newStateCode = newState.getStateCode();

        publishMediaAvailabilityChange(agentId, prevState, newState);
        publishMediaStateIsChanged(agentId, prevState, newState);

        // Leaving code 5 for any other code publishes offACW with the previous holder's call task,
        // which must be present.
        if ((prevStateCode == 5) && (prevStateCode != newStateCode)) {
            final AgentTask call = prevState.getCallTask();
            ccs.getAgentStatePublisherService().offACW(agentId, newStateCode, newState.getCurrentTimeMillis(), String.valueOf(call.getCallInfo().getCDRSessionId()), call.getAcdType(), call.getCdrLogger().getCDRSession().getType());
        }

        // Same code and same readiness flags means only details inside the holder changed.
        if (prevStateCode == newStateCode
                && prevState.isReadyForVoicemails() == newState.isReadyForVoicemails()
                && prevState.isReadyForCalls() == newState.isReadyForCalls()) {
            // no change made, except state-holder
            if (newStateCode == 1) {
                // In state 1 the readiness flags were just compared equal, so
                // updateAgentReadyState acts only if they differ from the stored presence.
                updateAgentReadyState(ai, prevState, newState);
            } else {
                updateAgentState(ai, newState);
            }
        } else {
            // Each case gathers task data for its code; codes without a case go through the plain
            // update with no task data.
            switch (newStateCode) {
                case 7:
                    updateForVoiceMailOrPreview(newState, agentId, newStateCode, newState.getVmTask());
                    break;

                case 5:
                    updateForACW(newState, agentId);
                    break;

                case 6:
                    updateForVoiceMailOrPreview(newState, agentId, newStateCode, newState.getPreviewTask());
                    break;

                case 4:
                    updateForCall(newState, agentId);
                    break;

                case 3:
                    //state can be offered without an offered call task, so don't send empty values then
                    AgentTask offeredTask = newState.getOfferedTask() != null &&
                            newState.getOfferedTask().getAcdType() == AcdTaskType.CALL
                            ? newState.getOfferedTask()
                            : null;
                    updateForOffered(newState, agentId, newStateCode, offeredTask);
                    break;

                default:
                    updateAgentState(agentId, newStateCode, newState);
            }

        }
    }

    /**
     * A medium counts as active while its state is ON_TASK or WRAPUP; every end is published
     * before any start, so a switch between media reports the end first.
     */
    private void publishMediaStateIsChanged(Long agentId, AgentStateHolder prevState, AgentStateHolder newState) {
        final boolean wasOnPreview = prevState.getPreviewState() == com.syratec.cc.acd.AgentState.ON_TASK || prevState.getPreviewState() == com.syratec.cc.acd.AgentState.WRAPUP;
        final boolean isOnPreview = newState.getPreviewState() == com.syratec.cc.acd.AgentState.ON_TASK || newState.getPreviewState() == com.syratec.cc.acd.AgentState.WRAPUP;
        final boolean wasOnCall = prevState.getCallState() == com.syratec.cc.acd.AgentState.ON_TASK || prevState.getCallState() == com.syratec.cc.acd.AgentState.WRAPUP;
        final boolean isOnCall = newState.getCallState() == com.syratec.cc.acd.AgentState.ON_TASK || newState.getCallState() == com.syratec.cc.acd.AgentState.WRAPUP;
        final boolean wasOnVm = prevState.getVmState() == com.syratec.cc.acd.AgentState.ON_TASK || prevState.getVmState() == com.syratec.cc.acd.AgentState.WRAPUP;
        final boolean isOnVm = newState.getVmState() == com.syratec.cc.acd.AgentState.ON_TASK || newState.getVmState() == com.syratec.cc.acd.AgentState.WRAPUP;

        // publish preview
        if (wasOnPreview && !isOnPreview) {
            // The ended task comes from the previous holder, because the new holder may no longer
            // hold it; a null session is published as an empty id.
            CDRSession session = prevState.getPreviewTask().getCdrLogger().getCDRSession();
            ccs.getAgentStatePublisherService().onPreviewEnd(agentId, newState.getCurrentTimeMillis(), newState.getStateCode(), session != null ? String.valueOf(session.getId()) : "");
        }
        if (wasOnCall && !isOnCall) {
            CDRSession session = prevState.getCallTask().getCdrLogger().getCDRSession();
            ccs.getAgentStatePublisherService().onCallEnd(agentId, newState.getCurrentTimeMillis(), newState.getStateCode(), session != null ? String.valueOf(session.getId()) : "", session != null ? session.getType() : CallType.UNKNOWN);
        }
        if (wasOnVm && !isOnVm) {
            CDRSession session = prevState.getVmTask().getCdrLogger().getCDRSession();
            ccs.getAgentStatePublisherService().onVoicemailEnd(agentId, newState.getCurrentTimeMillis(), newState.getStateCode(), session != null ? String.valueOf(session.getId()) : "", session != null ? session.getType() : CallType.UNKNOWN);
        }
        // The started task comes from the new holder; a missing session gives an empty id and, for
        // calls and voicemail, CallType.UNKNOWN.
        if (!wasOnPreview && isOnPreview) {
            CDRSession session = newState.getPreviewTask().getCdrLogger().getCDRSession();
            ccs.getAgentStatePublisherService().onPreviewStart(agentId, newState.getCurrentTimeMillis(), newState.getStateCode(), session != null ? String.valueOf(session.getId()) : "");
        }
        if (!wasOnCall && isOnCall) {
            CDRSession session = newState.getCallTask().getCdrLogger().getCDRSession();
            ccs.getAgentStatePublisherService().onCallStart(agentId, newState.getCurrentTimeMillis(), newState.getStateCode(), session != null ? String.valueOf(session.getId()) : "", session != null ? session.getType() : CallType.UNKNOWN);
        }
        if (!wasOnVm && isOnVm) {
            CDRSession session = newState.getVmTask().getCdrLogger().getCDRSession();
            ccs.getAgentStatePublisherService().onVoicemailStart(agentId, newState.getCurrentTimeMillis(), newState.getStateCode(), session != null ? String.valueOf(session.getId()) : "", session != null ? session.getType() : CallType.UNKNOWN);
        }
    }

    /**
     * Fires once when either readiness flag flips, carrying both current flags and the new state
     * code.
     */
    private void publishMediaAvailabilityChange(Long agentId, AgentStateHolder prevState, AgentStateHolder newState) {
        final boolean readyForCallChanged = prevState.isReadyForCalls() != newState.isReadyForCalls();
        final boolean readyForVmChanged = prevState.isReadyForVoicemails() != newState.isReadyForVoicemails();
        if (readyForCallChanged || readyForVmChanged) {
            ccs.getAgentStatePublisherService().onAgentMediaAvailabilityChange(agentId, newState.getCurrentTimeMillis(), newState.getStateCode(), newState.isReadyForCalls(), newState.isReadyForVoicemails());
        }
    }

    /**
     * Updates the snapshot for an offered call; a missing task or a retrieve offer leaves the
     * snapshot unchanged.
     */
    private void updateForOffered(AgentStateHolder newState, Long agentId, int newStateCode, AgentTask offeredTask) {
        if (null == offeredTask || offeredTask.isRetrieve()) {
            return;
        }
        CallInfo callInfo = offeredTask.getCallInfo();
        // Without a preview task the CDR participant ids and skill are recorded; with one only the
        // campaign is, and the participant ids stay null.
        if (newState.getPreviewTask() == null) {
            final ChannelParticipant channelParticipant = offeredTask.getCdrLogger().getCDRParticipant();
            final AgentParticipant agentParticipant = offeredTask.getCdrLogger().getAgentParticipant();
            updateAgentState(StateUpdateInfo.builder()
                    .agentId(agentId)
                    .asvState(newStateCode)
                    .state(newState)
                    .cdrParticipantId(channelParticipant == null ? null : channelParticipant.getId())
                    .agentParticipantId(agentParticipant == null ? null : agentParticipant.getId())
                    .skillId(agentParticipant == null ? null : agentParticipant.getSkillId())
                    .initialization(false)
                    .build());
        } else {
            updateAgentState(StateUpdateInfo.builder()
                    .agentId(agentId)
                    .asvState(newStateCode)
                    .state(newState)
                    .campaignId(callInfo.getCampaignId())
                    .initialization(false)
                    .build());

        }
    }

    /**
     * Marks after-call work start on the agent participant, when there is one, then updates
     * exactly like an active call.
     */
    private void updateForACW(AgentStateHolder newState, Long agentId) {
        AgentTask task = newState.getCallTask();
        AgentParticipant agentParticipant = task.getCdrLogger().getAgentParticipant();
        if (agentParticipant != null) {
            agentParticipant.startACW(newState.getCurrentTimeMillis());
        }
        updateForCall(newState, agentId);
    }

    /**
     * Builds the update from the holder's call task, so the holder must have one for codes 4 and
     * 5.
     */
    private void updateForCall(AgentStateHolder newState, Long agentId) {
        final int newStateCode = newState.getStateCode();
        final AgentTask callTask = newState.getCallTask();
        final CallInfo callInfo = callTask.getCallInfo();
        final String customer = CallInfo.getCustomerTitle(callInfo);
        final ChannelParticipant channelParticipant = callTask.getCdrLogger().getCDRParticipant();
        final AgentParticipant agentParticipant = callTask.getCdrLogger().getAgentParticipant();

        final AgentTask previewTask = newState.getPreviewTask();

        // When the call is a child of the current preview task, the preview's call type is shown
        // instead of the call's own.
        int callType = callInfo.getCallType();
        if (previewTask != null) {
            if (null != callTask.getParentTask()) {

                if (previewTask == callTask.getParentTask()) {
                    CallInfo previewInfo = previewTask.getCallInfo();
                    callType = previewInfo.getCallType();
                }
            }
        }
        updateAgentState(StateUpdateInfo.builder()
                .agentId(agentId)
                .asvState(newStateCode)
                .state(newState)
                .campaignId(callInfo.getCampaignId())
                .callType(callType)
                .customer(customer)
                .cdrParticipantId(channelParticipant == null ? null : channelParticipant.getId())
                .agentParticipantId(agentParticipant == null ? null : agentParticipant.getId())
                .skillId(agentParticipant == null ? null : agentParticipant.getSkillId())
                .initialization(false)
                .build());
    }

    /**
     * Shared by codes 7 and 6; the caller passes the voicemail or preview task, which must not be
     * null.
     */
    private void updateForVoiceMailOrPreview(AgentStateHolder newState, Long agentId, int newStateCode, AgentTask task) {
        final CallInfo callInfo = task.getCallInfo();
        final String customer = CallInfo.getCustomerTitle(callInfo);
        final AgentParticipant agentParticipant = task.getCdrLogger().getAgentParticipant();
        // The ACD participant's id fills cdrParticipantId here, where call paths use the channel
        // participant.
        final ACDParticipant acdParticipant = task.getCdrLogger().getACDParticipant();

        updateAgentState(StateUpdateInfo.builder()
                .agentId(agentId)
                .asvState(newStateCode)
                .state(newState)
                .campaignId(callInfo.getCampaignId())
                .callType(callInfo.getCallType())
                .customer(customer)
                .cdrParticipantId(acdParticipant == null ? null : acdParticipant.getId())
                .agentParticipantId(agentParticipant == null ? null : agentParticipant.getId())
                .skillId(agentParticipant == null ? null : agentParticipant.getSkillId())
                .initialization(false)
                .build());

    }

    /**
     * Throws IllegalArgumentException naming both holders when either is null.
     */
    private void checkStatesNotNulls(AgentStateHolder prevState, AgentStateHolder curState) {
        if (prevState == null || curState == null) {
            throw new IllegalArgumentException("prevState: " + prevState + ", curState: " + curState + " invalid");
        }
    }

    /**
     * Writes the new reason, refreshes statistics, and publishes not-ready only while the stored
     * state is 2.
     */
    public void onReasonCodeChanged(long agentId, long reasonId) {
        AgentStateValue asv = agentToStateValues.get(agentId);
        if (asv != null) {
            synchronized (asv) {
                asv.setReasonId(reasonId);
                final AgentStateValue effectiveAsv = getAsvWithPendingState(asv);
                ccs.getStatsManager().onNewAgentState(effectiveAsv);
                if (asv.getState() == 2) {
                    ccs.getAgentStatePublisherService().onAgentNotReady(agentId, asv.getStateStart().getTime(), reasonId);
                }
            }
        } else {
            log.warn("Could not get AgentStateValue from agentStateHash for userId: " + agentId);
        }
        // Audits a not-ready event unless the agent is in state 5 or 7; an unknown agent is still
        // audited.
        if (null == asv || ((5 != asv.getState()) && (7 != asv.getState()))) {
            auditEvent(new AgentNotReadyEventValue(agentId, domainId, reasonId, SystemTime.asMillis()));
        }
    }

    /**
     * Acts only when the agent is ready for neither calls nor voicemail; otherwise the reason
     * change is ignored.
     */
    @Override
    public void onReasonCodeChanged(AgentImpl ai, AgentStateHolder curState) {
        if (log.isDebugEnabled()) {
            log.debug("agent " + ai + " reason changed, state: " + curState);
        }

        if (!curState.isReadyForCalls() && !curState.isReadyForVoicemails()) {
            long agentId = ai.getId();
            onReasonCodeChanged(agentId, curState.getReasonId());
        }
    }

    /**
     * Rebuilds the agent's skill membership and campaign assignment from the full active-skill
     * map; the map's values are only passed on to the publisher.
     */
    @Override
    public void onSkillsChanged(Long agentId, Map<Long, Long> activeSkills, boolean skillsInitialization) {
        final Set<Long> activeSkillIds = activeSkills.keySet();

        AgentStateValue stateNew = agentToStateValues.get(agentId);
        if (stateNew == null) {
            log.error("onSkillsChanged, agent state value not found: agentId={}", agentId);
            return;
        }
        // The old-state copy is taken before entering the monitor.
        final AgentStateValue stateOld = new AgentStateValue(stateNew);
        boolean skillsChanged = false;

        synchronized (stateNew) {
            // Copied so the differences below are not affected when the snapshot's skills are
            // replaced.
            final Set<Long> oldActiveSkillIds = ImmutableSet.copyOf(stateNew.getActiveSkills());

            Set<Long> campaignIds = new HashSet<>();

            skillToXLock.lock();
            try {
                // For example, old {1, 2} and new {2, 3} remove the agent from skill 1 and add it
                // to skill 3, leaving 2.
                for (Long skillId : Sets.difference(oldActiveSkillIds, activeSkillIds)) {
                    skillToAgents.remove(skillId, agentId);
                }
                for (Long skillId : Sets.difference(activeSkillIds, oldActiveSkillIds)) {
                    skillToAgents.put(skillId, agentId);
                }
                // Campaigns are collected as a set, so a campaign reached through several active
                // skills counts once here.
                for (Long skillId : activeSkillIds) {
                    campaignIds.addAll(skillToCampaigns.get(skillId));
                }

                // Called with skillToXLock held, so skillToCampaigns cannot change while counts
                // are adjusted.
                assignAgentStateToCampaigns(agentId, stateNew, campaignIds);

                // For sets, equal sizes plus containsAll means equal sets, so this is true when
                // the sets differ; initialization forces it even when they match.
                if (skillsInitialization ||
                        (activeSkillIds.size() != oldActiveSkillIds.size()) ||
                        !activeSkillIds.containsAll(oldActiveSkillIds)) {

                    stateNew.setActiveSkills(activeSkillIds);
                    skillsChanged = true;
                }

                // Listener notification is queued on the executor, after any campaign updates
                // already queued by assignSkillToCampaign.
                if (!activeSkillIds.equals(oldActiveSkillIds)) {
                    singleThreadExecutor.execute(() -> {
                        final AgentStateValue effectiveNewState = getAsvWithPendingState(stateNew);
                        ccs.getRandomMonitorManager().onAgentStateUpdate(stateOld, effectiveNewState);
                        ccs.getStatsManager().onAgentStateChange(agentId, stateOld, effectiveNewState);
                        log.debug("assignAgentToCampaigns: agentId={}, campaignIds={}", agentId, campaignIds);
                    });
                }
            } finally {
                skillToXLock.unlock();
            }
            // Statistics, audit and publication follow outside skillToXLock but still inside the
            // agent monitor.
            if (skillsChanged) {
                final AgentStateValue effectiveAsv = getAsvWithPendingState(stateNew);
                ccs.getStatsManager().onNewAgentState(effectiveAsv);
                auditEvent(new AgentActiveSkillsChangedEventValue(agentId, domainId, skillsInitialization, activeSkillIds));
                ccs.getAgentStatePublisherService().onAgentSkillAvailabilityChange(agentId, effectiveAsv.getStateStart().getTime(), effectiveAsv.getState(), activeSkills);
            }
        }
    }

    /**
     * A missed call is audited as a zero-length event: start and end share the given timestamp.
     */
    @Override
    public void onAgentMissedCall(long agentId, Long cdrParticipantId, long timestamp) {
        // Audit the missed call
        EventValue eventValue = new AgentCallEventValue(agentId, domainId, 27,
                cdrParticipantId, null);
        eventValue.setTimestamp(timestamp);
        eventValue.setEndTimestamp(timestamp);
        auditEvent(eventValue);
    }

    public void onAgentPlacedCurrentCallOnHold(Long agentId) {
        onAgentChangedCurrentCallHoldState(agentId, true);
    }

    public void onAgentTookCurrentCallOffHold(Long agentId) {
        onAgentChangedCurrentCallHoldState(agentId, false);
    }

    /**
     * Sets the hold flag under the agent monitor and refreshes statistics; an unknown agent is
     * logged and skipped.
     */
    private void onAgentChangedCurrentCallHoldState(Long agentId, boolean onHold) {
        final AgentStateValue asv = agentToStateValues.get(agentId);
        if (asv == null) {
            log.error("onAgentChangedCurrentCallHoldState, agent state value not found for agentId: " + agentId);
            return;
        }
        synchronized (asv) {
            asv.setHoldState(onHold);
            final AgentStateValue effectiveAsv = getAsvWithPendingState(asv);
            ccs.getStatsManager().onNewAgentState(effectiveAsv);
        }
    }

    public void onParkedCallAddedToAgent(Long agentId, String callId, Long skillId) {
        onParkedCallAddedRemoved(agentId, callId, true, skillId);
    }

    public void onParkedCallRemovedFromAgent(Long agentId, String callId, Long skillId) {
        onParkedCallAddedRemoved(agentId, callId, false, skillId);
    }

    /**
     * The park count in the snapshot comes from the call-id set size; the skill id goes to the
     * snapshot's own per-skill tracking.
     */
    private void onParkedCallAddedRemoved(Long agentId, String callId, boolean added, Long skillId) {
        final AgentStateValue asv = agentToStateValues.get(agentId);
        if (asv == null) {
            log.error("onParkedCallAddedRemoved, agent state value not found for agentId: " + agentId);
            return;
        }
        synchronized (asv) {
            // Exists whenever the snapshot exists, because both are added and removed together.
            final AgentState agentState = agentStates.get(agentId);
            if (added) {
                agentState.parkedCalls.add(callId);
                asv.addParkedCall(skillId);
            } else {
                agentState.parkedCalls.remove(callId);
                asv.removeParkedCall(skillId);
            }
            // Set after every add or remove, so the snapshot count follows the set even when an id
            // was already present or absent.
            asv.setParkedCallsCount(agentState.parkedCalls.size());
            final AgentStateValue effectiveAsv = getAsvWithPendingState(asv);
            ccs.getStatsManager().onNewAgentState(effectiveAsv);
        }
    }

    /**
     * put returns false for an existing skill-campaign pair, so only a new link reaches the agents
     * who hold the skill.
     */
    private void assignSkillToCampaign(Long campaignId, Long skillId) {
        skillToXLock.lock();
        try {
            if (skillToCampaigns.put(skillId, campaignId)) {
                // Each agent's count update is queued on the executor, not applied before the lock
                // is released.
                for (Long agentId : skillToAgents.get(skillId)) {
                    assignAgentToCampaign(agentId, campaignId);
                }
            }
        } finally {
            skillToXLock.unlock();
        }
    }

    /**
     * Only an existing pair is removed and fanned out; unknown pairs do nothing.
     */
    private void removeSkillFromCampaign(Long campaignId, Long skillId) {
        skillToXLock.lock();
        try {
            if (skillToCampaigns.remove(skillId, campaignId)) {
                // Each agent loses one count; the snapshot drops the campaign only when no other
                // skill still links it.
                for (Long agentId : skillToAgents.get(skillId)) {
                    removeAgentFromCampaign(agentId, campaignId);
                }
            }

        } finally {
            skillToXLock.unlock();
        }
    }


}
