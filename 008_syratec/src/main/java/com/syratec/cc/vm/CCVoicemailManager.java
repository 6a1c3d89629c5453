/*
 * Manages voicemails left for agents and skills. Personal voicemails are written straight to the
 * voicemail table, while skill voicemails are held in per-skill SkillQueue objects that are
 * created on first use, activated while the skill has logged-in agents, and purged once idle. As
 * an ACD router listener, the class tracks which agents hold which skills and which call session
 * belongs to which skill, and it routes accept, dispose and agent-removal events to the owning
 * queue. Every queue operation runs through executeUnderLock, which takes the map lock to find or
 * create the queue and then runs the operation under that queue's own monitor. The constructor
 * only builds the maps; init must run before any voicemail is posted.
 */
package com.syratec.cc.vm;

import com.syratec.cc.acd.AcdException;
import com.syratec.cc.acd.AcdTask;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.acd.RouterAgentListener;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.greeting.GreetingManager;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.UserGroupLocalHome;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.rec.RecordingType;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.cc.vm.impl.PersonalVoicemailSession;
import com.syratec.cc.vm.impl.SkillVoicemailSession;
import com.syratec.cc.vm.impl.SkillVoicemailSubmitter;
import com.syratec.cc.vm.impl.VoicemailNotifier;
import com.syratec.cc.vm.impl.VoicemailSession;
import com.syratec.cc.vm.switchover.VMCommonSwitchoverListener;
import com.syratec.datamodel.VoicemailTable;
import com.syratec.db.DatabaseException;
import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.VoicemailParticipant;
import com.syratec.inf.dc.DCListener;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.time.SystemTime;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeMultimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import javax.ejb.FinderException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CCVoicemailManager implements RouterAgentListener, SkillQueue.Listener, SkillVoicemailSubmitter {
    /**
     * Period of the purge task, in seconds, because init schedules it with TimeUnit.SECONDS.
     */
    private static final int CLEANUP_INTERVAL = 10 * 60;        // 10 minutes
    /**
     * Multiplier in calcWaterMarks: each logged-in member plus one adds this many to the high
     * water mark, up to 100 times this factor.
     */
    private static final int HIGH_WATER_FACTOR = 3;
    private static final int LOW_WATER_DIVIDER = 3;

    /**
     * Read from a system property, with a default of 30000. It is passed to
     * VMCommonSwitchoverListener as its poll period.
     */
    private static final long VM_SWITCHOVER_POLL_PERIOD = PropUtil.getSystemPropertyLong(
            "com.syratec.vm.switchover.poll_period", 30_000L);

    /**
     * Read from a system property, with a default of 600000. It is passed to
     * VMCommonSwitchoverListener as the replication wait.
     */
    private static final long VM_WAIT_FOR_DB_REPLICATION = PropUtil.getSystemPropertyLong(
            "com.syratec.db.wait_for_replication", 10 * 60_000L);

    private final long partitionId;
    private final long domainId;
    private final boolean isPCODomain;

    private final CCConfigurationManager configManager;
    private final UserGroupLocalHome userGroupHome;
    private final VoicemailNotifier voicemailNotifier;
    private final ExecutorService executor;
    private final ScheduledExecutorService scheduler;
    private final VoicemailTable voicemailTable;
    private final Logger log;


    /**
     * Volatile so that a change made by setEnabled is seen by postVoicemail and the record methods
     * without any lock. When it is false, calls are disposed with the caller's disposition and no
     * voicemail is created.
     */
    private volatile boolean enabled;

    /**
     * These collaborators stay null until init runs. disposeCall needs campaignController, and
     * queue creation in executeUnderLock needs acdManager, crmManager and crmUpdateDispatcher.
     */
    private CCRecordingManager recordingManager;
    private CCACDManager acdManager;
    private CCCampaignController campaignController;
    private CCCrmManager crmManager;
    private GreetingManager greetingManager;
    private PromptManager promptManager;
    private CrmUpdateDispatcher crmUpdateDispatcher;

    /* Switchover support */
    private SwitchoverManager soManager;
    /**
     * Stays null in PCO domains, and shutdown checks for that before removing it.
     */
    private VMCommonSwitchoverListener soListener;

    /**
     * Maps each call session whose voicemail is loaded in a skill queue to that skill.
     * afterVoicemailAdded fills it and beforeVoicemailRemoved clears it. The ACD callbacks use it
     * to find the queue for a task id. It is a concurrent map, so it is read without
     * skillQueuesLock.
     */
    private final Map<String, Long> callSessionIdToSkillId;
    /**
     * Holds the one call session each agent has currently accepted. It is set by onAccepted,
     * cleared when the voicemail is removed, and read by onRemoveAgent to dispose a session the
     * agent leaves behind.
     */
    private final Map<Long, String> agentIdToCallSessionId;
    /**
     * Holds task ids whose child task was accepted. onDisposed skips the campaign disposition for
     * such a task and then removes the id, so the skip applies once.
     */
    private final Set<String> callSessionIdDispositioned;

    /* Guarded by skillQueuesLock */
    private final ReadWriteLock skillQueuesLock;
    /**
     * Holds the live queue for each skill id. Queues are created in executeUnderLock and removed
     * by purgeUnusedQueues or shutdown.
     */
    private final Map<Long, SkillQueue> skillQueues;
    /**
     * Holds voicemail counts for skills that have no live queue, so getTotalVoicemailCount avoids
     * repeating the database query. An entry is dropped when a queue for the skill is created or
     * the skill is removed.
     */
    private final Map<Long, Integer> queueSizeCache;
    /**
     * agentToSkills and skillToAgents are kept as inverses of each other by manageSkillQueues. The
     * size of skillToAgents.get(skill) is the number of logged-in members that sets a queue's
     * water marks and decides whether it is active.
     */
    private final SetMultimap<Long, Long> agentToSkills;
    private final SetMultimap<Long, Long> skillToAgents;

    /**
     * Derives the low and high water marks from the member count. For 0 members, high = min(1*3,
     * 300) = 3 and low = 3/3 = 1. For 4 members, high = 15 and low = 5. From 99 members up, high
     * is capped at 300 and low at 100. A negative count is rejected.
     */
    private static Pair<Integer, Integer> calcWaterMarks(int membersLoggedIn) {
        if (membersLoggedIn < 0) {
            throw new IllegalArgumentException("Member count cannot be less then zero");
        }

        int highWaterMark = Math.min((membersLoggedIn + 1) * HIGH_WATER_FACTOR, 100 * HIGH_WATER_FACTOR);
        // Integer division, so low is always one third of high, rounded down. Because high is a
        // multiple of 3, the division is exact.
        int lowWaterMark = highWaterMark / LOW_WATER_DIVIDER;

        return Pair.make(lowWaterMark, highWaterMark);
    }

    /**
     * Only stores the dependencies and builds empty maps. The other managers arrive later through
     * init, and nothing that uses them may run before that.
     */
    public CCVoicemailManager(DomainLocal domainLocal, CCConfigurationManager configManager,
                              UserGroupLocalHome userGroupHome, ExecutorService executor,
                              ScheduledExecutorService scheduler, VoicemailTable voicemailTable,
                              VoicemailNotifier voicemailNotifier, String parentLoggerName) {
        partitionId = domainLocal.getPartition().getId();
        domainId = domainLocal.getId();
        isPCODomain = domainLocal.isPCODomain();

        this.configManager = configManager;
        this.userGroupHome = userGroupHome;

        this.voicemailTable = voicemailTable;

        this.voicemailNotifier = voicemailNotifier;

        this.executor = executor;
        this.scheduler = scheduler;

        // The logger name is the parent name plus the simple class name, so output nests under the
        // caller's logger.
        log = LoggerFactory.getLogger(parentLoggerName + '.' + this.getClass().getSimpleName());

        enabled = true;

        skillQueuesLock = new ReentrantReadWriteLock();
        skillQueues = Maps.newHashMap();
        queueSizeCache = Maps.newHashMap();

        // MapMaker().makeMap() yields a concurrent map, so these ACD-facing lookups need no
        // external lock.
        callSessionIdToSkillId = new MapMaker().makeMap();
        agentIdToCallSessionId = new MapMaker().makeMap();
        callSessionIdDispositioned = Collections.synchronizedSet(new HashSet<>());

        agentToSkills = TreeMultimap.create();
        skillToAgents = TreeMultimap.create();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Called when a queue loads a skill voicemail. It records the session's skill so later ACD
     * callbacks for that task can find the queue.
     */
    @Override
    public void afterVoicemailAdded(VoicemailValue voicemail) {
        callSessionIdToSkillId.put(voicemail.getCallSessionId(), voicemail.getUserGroupId());
    }

    /**
     * Drops the session-to-skill mapping. When the voicemail carries a user id, it also drops that
     * agent's accepted-session entry, so the agent no longer appears to hold a session.
     */
    @Override
    public void beforeVoicemailRemoved(VoicemailValue voicemail) {
        callSessionIdToSkillId.remove(voicemail.getCallSessionId());
        Long userId = voicemail.getUserId();
        if (userId != null) {
            agentIdToCallSessionId.remove(voicemail.getUserId());
        }
    }

    /**
     * Called when an agent takes a voicemail task. The task id is the call session id. The method
     * fails with AcdException if the session is not loaded in any queue, and it wraps any failure
     * from the queue in AcdException.
     */
    @Override
    public void onAccepted(AcdTask task, CCUserSessionImpl agentSession, AgentParticipant agentParticipant,
                           boolean playTone, boolean placeOnHold) throws AcdException {
        final String callSessionId = task.getId();
        final Long userId = agentSession.getUserId();

        // A null result means the voicemail was never added to a queue or has already been
        // removed.
        final Long skillId = callSessionIdToSkillId.get(callSessionId);
        if (skillId == null) {
            throw new AcdException("Invalid call session: " + callSessionId);
        }

        log.debug("acceptVoicemail: callSessionId=" + callSessionId + ", userId=" + userId);
        try {
            // acceptCallSession runs under the queue monitor, so it is serialized with dispose and
            // transfer calls on the same skill.
            executeUnderLock(skillId, new SkillQueueMethod<Object>() {
                public Object apply(SkillQueue skillQueue) throws VoicemailException, DatabaseException {
                    skillQueue.acceptCallSession(callSessionId, userId);
                    return null;
                }
            });
        } catch (Exception e) {
            throw new AcdException(e);
        }

        // Recorded only after the queue accepted the session, so a failed accept leaves no
        // dangling entry for onRemoveAgent.
        agentIdToCallSessionId.put(userId, callSessionId);
    }

    /**
     * Marks the parent task so the next onDisposed for it leaves the campaign disposition alone,
     * and sets flag 11 on the agent participant.
     */
    @Override
    public void onChildAccepted(AcdTask task, AcdTask childTask, AgentParticipant agentParticipant) {
        final String taskId = task.getId();

        callSessionIdDispositioned.add(taskId);
        agentParticipant.setFlag(11, true);
    }

    /**
     * The rejecting agent's participant gets flag 22 and is disconnected at time 0. The queue is
     * not touched here.
     */
    @Override
    public void onRejected(AcdTask task, AgentParticipant agentParticipant) {
        agentParticipant.setFlag(22, true);
        agentParticipant.disconnected(0, false);
    }


    /**
     * Handles the end of an agent's work on a voicemail task. It disconnects the agent
     * participant, sets the campaign disposition unless a child task was accepted, and tells the
     * skill queue to dispose the session. Every failure, including an unknown session, is logged
     * rather than thrown.
     */
    @Override
    public void onDisposed(final AcdTask task, final CDRSession cdrSession, AgentParticipant agentParticipant,
                           Long dispositionId, long dispositionTimeout, boolean rescheduleTask) {

        final String taskId = task.getId();

        // A missing disposition becomes -30, the same value onRemoveAgent passes for sessions it
        // disposes.
        final int adjustedDispositionId = dispositionId == null ? -30 : dispositionId.intValue();
        try {

            if (agentParticipant != null) {
                agentParticipant.disconnected(0, false);

                // For -29 the agent only gets flag 10. For -20 the agent gets flag 28 and the
                // disposition is written straight to the CDR session.
                if (adjustedDispositionId == -29) {
                    agentParticipant.setFlag(10, true);
                } else if (adjustedDispositionId == -20) {
                    agentParticipant.setFlag(28, true);
                    cdrSession.setDisposition(0, adjustedDispositionId, agentParticipant);
                }
            }

            // Disposition -20 stops here, before the campaign controller, the dispositioned marker
            // and the skill queue are touched. The task stays in callSessionIdToSkillId.
            if (adjustedDispositionId == -20) {
                return;
            }

            // For a task in callSessionIdDispositioned, onChildAccepted already handled the
            // disposition, so only the queue update below runs.
            if (!callSessionIdDispositioned.contains(taskId)) {
                Long campaignId = task.getCallInfo().getDispositionedCampaignId();
                DispositionSetterDataImpl dispositionSetterData = new DispositionSetterDataImpl(
                        campaignId, cdrSession, agentParticipant, adjustedDispositionId, dispositionTimeout, false,
                        SystemTime.asMillis());
                campaignController.setDisposition(dispositionSetterData);
            }

            // Removing the marker even when it was absent keeps the set from growing and limits
            // the skip to one dispose.
            callSessionIdDispositioned.remove(taskId);

            // This check comes after the campaign disposition, so an unknown session still gets
            // its campaign disposition before the thrown exception is caught and logged below.
            final Long skillId = callSessionIdToSkillId.get(taskId);
            if (skillId == null) {
                throw new VoicemailException("Invalid call session: " + taskId);
            }

            log.debug("disposeVoicemail: taskId={}, disposition={}", taskId, adjustedDispositionId);

            // The user id is null when there is no agent participant, which is the same form
            // onRemoveAgent uses.
            final Long userId = agentParticipant != null ? agentParticipant.getUserId() : null;
            executeUnderLock(skillId, new SkillQueueMethod<Object>() {
                public Object apply(SkillQueue skillQueue) throws VoicemailException, DatabaseException {
                    skillQueue.disposeCallSession(taskId, adjustedDispositionId, cdrSession, userId);
                    return null;
                }
            });
        } catch (Exception e) {
            // The exception itself is not logged, only the task and the original, unadjusted
            // disposition id.
            log.error("Failed to set disposition: taskId={}, disposition={}", taskId, dispositionId);
        }
    }

    @Override
    public void onChildDisposed(AcdTask task, AcdTask childTask, AgentParticipant agentParticipant) {
    }

    /**
     * Unlike onDisposed, this never touches a skill queue or the session maps. It only disconnects
     * the agent and, when a disposition is supplied, passes it to the campaign controller.
     */
    @Override
    public void onCanceled(AcdTask task, CDRSession cdrSession, AgentParticipant agentParticipant, Long dispositionId,
                           Long dispositionTimeout) {


        // Without a CDR session nothing is done, not even disconnecting the agent.
        if (cdrSession != null) {

            if (agentParticipant != null) {
                agentParticipant.disconnected(0, false);
            }

            if (dispositionId != null) {
                // A missing timeout is treated as 0.
                final long adjustedTimeout = dispositionTimeout == null ? 0 : dispositionTimeout;

                Long campaignId = task.getCallInfo().getDispositionedCampaignId();
                DispositionSetterDataImpl dispositionSetterData = new DispositionSetterDataImpl(
                        campaignId, cdrSession, agentParticipant, dispositionId, adjustedTimeout, SystemTime
                        .asMillis());
                campaignController.setDisposition(dispositionSetterData);
            }
        }
    }

    @Override
    public void onChildCanceled(AcdTask task, AcdTask childTask, CDRSession cdrSession,
                                AgentParticipant agentParticipant) {
    }

    @Override
    public void onDiscarded(AcdTask task, TransferResult reason, CDRSession cdrSession,
                            AgentParticipant agentParticipant) {
    }

    @Override
    public void onAddAgent(Long agentId, String stationId, String stationType) {
        // Skill matching is based on agent-skill relationship only
    }

    @Override
    public void onUpdateAgent(Long agentId, String stationId, String stationType) {
        // Skill matching is based on agent-skill relationship only
    }

    @Override
    public void onTaskAccepted(Long agentId, Long campaignId, TaskType type) {
        // Skill matching is based on agent-skill relationship only
    }

    @Override
    public void onAvailable(Long agentId) {
        // Skill matching is based on agent-skill relationship only
    }

    @Override
    public void onUnavailable(Long agentId) {
        // Skill matching is based on agent-skill relationship only
    }

    /**
     * Keeps only those active skills whose user-group flags have bit 0 set. A skill whose lookup
     * throws FinderException is logged and left out, so this agent is treated as having left it.
     */
    @Override
    public void onUpdateSkills(Long agentId, Set<Long> activeSkillIds) {
        ImmutableSet.Builder<Long> updatedSkillSetBuilder = ImmutableSet.builder();

        for (Long skillId : activeSkillIds) {
            try {
                final long skillFlags = userGroupHome.findByPrimaryKey(skillId).getFlags();
                if (FlagsUtil.isSet(skillFlags, 0)) {
                    updatedSkillSetBuilder.add(skillId);
                }
            } catch (FinderException e) {
                log.error("Failed to obtain skill flags: skillId=" + skillId, e);
            }
        }

        ImmutableSet<Long> updatedSkillSet = updatedSkillSetBuilder.build();
        log.debug("onUpdateSkills: agentId=" + agentId + ", updatedSkillSet=" + updatedSkillSet);

        // The filtered set replaces the agent's previous skills. Skills missing from it lose this
        // agent, which can deactivate their queue.
        manageSkillQueues(agentId, updatedSkillSet);
    }

    /**
     * Releases everything the agent holds: any accepted session is disposed in its queue, and then
     * the agent leaves all its skills.
     */
    @Override
    public void onRemoveAgent(Long agentId) {
        log.debug("onRemoveAgent: agentId=" + agentId);

        // Both lookups come from the concurrent maps. A session whose skill mapping is already
        // gone is logged as dangling and not disposed.
        final String acceptedSession = agentIdToCallSessionId.get(agentId);
        final Long skillId = acceptedSession != null ? callSessionIdToSkillId.get(acceptedSession) : null;

        if (acceptedSession != null) {
            if (skillId != null) {
                try {
                    executeUnderLock(skillId, new SkillQueueMethod<Object>() {
                        public Object apply(SkillQueue skillQueue) throws Exception {
                            // This uses disposition -30 with no CDR session and no user, the same
                            // value onDisposed substitutes for a missing disposition.
                            skillQueue.disposeCallSession(acceptedSession, -30,
                                    null, null);
                            return null;
                        }
                    });
                } catch (Exception e) {
                    log.error("Failed to set disposition for an accepted session: agentId=" + agentId + ", " +
                            "callSessionId=" + acceptedSession, e);
                }
            } else {
                log.warn("Agent has a dangling session accepted: agentId=" + agentId + ", callSessionId=" +
                        acceptedSession);
            }
        }

        // An empty skill set removes the agent from every skill. Queues whose member count falls
        // to zero get deactivated.
        manageSkillQueues(agentId, ImmutableSet.<Long>of());
    }

    /**
     * Must be called once after construction and before any voicemail is posted or any ACD event
     * arrives. It wires the collaborators, builds the CRM dispatcher, sets up switchover handling
     * outside PCO domains, and schedules the purge.
     */
    public void init(CCACDManager acdManager, CCCampaignController campaignController,
                     CCCrmManager crmManager, CCRecordingManager recordingManager, GreetingManager greetingManager,
                     PromptManager promptManager, SwitchoverManager soManager) {
        this.acdManager = acdManager;
        this.campaignController = campaignController;
        this.crmManager = crmManager;
        this.recordingManager = recordingManager;
        this.greetingManager = greetingManager;
        this.promptManager = promptManager;
        this.soManager = soManager;

        // The dispatcher is handed to every queue created afterwards and is returned by
        // getDCListener, so it must exist before either is used.
        this.crmUpdateDispatcher = new CrmUpdateDispatcher(partitionId, crmManager, executor, log);

        if (!isPCODomain) {
            soListener = new VMCommonSwitchoverListener(soManager, this, voicemailTable, scheduler,
                    VM_SWITCHOVER_POLL_PERIOD, VM_WAIT_FOR_DB_REPLICATION);
            // The return value is inverted: a false result from addSwitchoverListener marks this
            // instance as primary. Only the primary runs the table sanity check, and a failed
            // check is only logged.
            boolean primary = !soManager.addSwitchoverListener(soListener);
            if (primary) {
                // the sanity check should only occur if the current Maintenance Instance is the Primary Instance
                try {
                    voicemailTable.sanityCheck(false);
                } catch (DatabaseException e) {
                    log.error("Voicemail table sanity check failed", e);
                }
            } else {
                // If the current instance is the Secondary, we make the CCVoicemailManager passive
                soListener.makeMaintenance();
            }
        } else {
            soListener = null;
        }

        // start a timer to periodically remove unused queues
        scheduler.scheduleAtFixedRate(new Runnable() {
            // Runs purgeUnusedQueues every CLEANUP_INTERVAL seconds, starting one interval after
            // init. It stops when shutdown shuts the scheduler down.
            public void run() {
                CCVoicemailManager.this.purgeUnusedQueues();
            }
        }, CLEANUP_INTERVAL, CLEANUP_INTERVAL, TimeUnit.SECONDS);

        log.info("Skill voicemail queues initialized successfully");
    }

    public DCListener getDCListener() {
        return crmUpdateDispatcher;
    }

    /**
     * Creates a personal voicemail (when personal is true, recipientId is an agent id) or a skill
     * voicemail (recipientId is a skill id), then hangs up and disposes the call. A successful
     * voicemail replaces the caller's disposition with -20.
     */
    public void postVoicemail(boolean personal, long recipientId, boolean record, Call call,
                              List<RecordingValue> recordings, long disposition) {
        log.debug("postVoicemail: " + (personal ? ", agentId=" : ", skillId=") + recipientId + ", callSessionId=" + call
                .getCallSessionID() + ", record=" + record + ", attachments=" + (recordings == null ? 0 : recordings
                .size()));

        // When disabled, the call is still hung up and dispositioned, just without a voicemail.
        if (!enabled) {
            log.debug("Voicemail feature disabled: callSessionId=" + call.getCallSessionID());
            disposeCall(call, disposition);
            return;
        }

        // A skill session receives this manager, so it hands finished voicemails back through
        // submitSkillVoicemail into the skill's queue. A personal session writes to the table and
        // notifier directly.
        final VoicemailSession voicemailSession = personal ?
                new PersonalVoicemailSession(call, recipientId, recordings, recordingManager, voicemailTable,
                        voicemailNotifier, greetingManager, promptManager, log) :
                new SkillVoicemailSession(call, recipientId, recordings, recordingManager, userGroupHome,
                        greetingManager, promptManager, this, log);

        // Recording runs on the executor and this method returns at once. The non-recording branch
        // runs synchronously on the caller's thread.
        if (record) {
            executor.execute(() -> {

                Object vmParticipant = null;

                // A CDR participant is created so the recording shows up in call records. For a
                // skill voicemail this happens only when the paired participant is a
                // ChannelParticipant, otherwise no participant is added.
                if (personal) {
                    vmParticipant = call.getCDRSession().createAgentVMParticipant(0, recipientId);
                } else {
                    final CDRParticipant callerParticipant = call.getPairedCDRParticipant();
                    if (callerParticipant instanceof ChannelParticipant) {
                        vmParticipant = call.getCDRSession().createSkillVMParticipant(
                                ACDParticipantParams.builder()
                                        .setCallToProcess((ChannelParticipant) callerParticipant)
                                        .setSkill(recipientId)
                                        .setIsVoicemailRecording()
                                        .build());
                    }
                }

                // This blocks the executor thread until the recording ends. The result decides
                // whether the call is disposed as -20 or with the caller's disposition.
                boolean recordingCreated = voicemailSession.record();

                // The participant is disconnected after recording finishes, whether or not a
                // recording was created.
                if (vmParticipant != null) {
                    ((VoicemailParticipant) vmParticipant).disconnected(SystemTime.asMillis());
                }

                disposeCall(call, recordingCreated ? -20L : disposition);
            });

        } else {
            // create(null) builds the voicemail from the supplied recordings without a new
            // recording. The call is disposed only after it returns.
            boolean vmSuccess = voicemailSession.create(null);
            disposeCall(call, vmSuccess ? -20L : disposition);
        }
    }

    /**
     * Records a personal voicemail on the caller's thread, with no attachments and no CDR
     * participant, then disposes the call with -20 if a recording was created, or with the given
     * disposition otherwise.
     */
    public void recordAgentVoicemail(Call call, long agentId, long disposition) {
        log.debug("recordAgentVoicemail: agentId=" + agentId + ", callSessionId=" + call.getCallSessionID() + ", " +
                "disposition=" + disposition);

        if (enabled) {
            final VoicemailSession voicemailSession = new PersonalVoicemailSession(call, agentId, null,
                    recordingManager, voicemailTable, voicemailNotifier, greetingManager, promptManager, log);

            boolean recordingCreated = voicemailSession.record();
            disposeCall(call, recordingCreated ? -20L : disposition);
        } else {
            log.debug("Voicemail feature disabled: callSessionId=" + call.getCallSessionID());
            disposeCall(call, disposition);
        }
    }

    /**
     * The skill counterpart of recordAgentVoicemail. It also records synchronously, and the
     * session submits the result back through submitSkillVoicemail.
     */
    public void recordSkillVoicemail(Call call, long skillId, long disposition) {
        log.debug("recordSkillVoicemail: skillId=" + skillId + ", callSessionId=" + call.getCallSessionID() + ", " +
                "disposition=" + disposition);

        if (enabled) {
            final VoicemailSession voicemailSession = new SkillVoicemailSession(call, skillId, null, recordingManager,
                    userGroupHome, greetingManager, promptManager, this, log);

            boolean recordingCreated = voicemailSession.record();
            disposeCall(call, recordingCreated ? -20L : disposition);
        } else {
            log.debug("Voicemail feature disabled: callSessionId=" + call.getCallSessionID());
            disposeCall(call, disposition);
        }
    }

    /**
     * Drops the cached count and marks the skill's queue deleted. executeUnderLock creates a queue
     * if none exists, so the mark lands even on a skill that had no live queue.
     */
    public void onSkillRemoved(long skillId) {
        log.debug("onSkillRemoved: skillId=" + skillId);

        // The cache entry is removed first, so getTotalVoicemailCount stops returning a stale
        // count for the removed skill.
        skillQueuesLock.writeLock().lock();
        queueSizeCache.remove(skillId);
        skillQueuesLock.writeLock().unlock();

        try {
            // markDeleted throws no checked exception, so any failure here is unexpected and
            // becomes an AssertionError.
            executeUnderLock(skillId, new SkillQueueMethod<Object>() {
                public Object apply(SkillQueue skillQueue) {
                    skillQueue.markDeleted();
                    return null;
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Marks every voicemail addressed to the user as deleted in the table, without touching skill
     * queues. A database failure is logged, not thrown.
     */
    public void onUserRemoved(long userId) {
        log.debug("onUserRemoved: userId=" + userId);

        try {
            voicemailTable.markDeleted(new Address(new Address.Agent(userId, false)));
        } catch (DatabaseException e) {
            log.error("Failed to delete user voicemails: userId=" + userId, e);
        }
    }

    /**
     * Returns the skill's ACCEPTED plus QUEUED voicemails. A live queue's own count comes first,
     * then the cached value, and only then a database count, which is cached for later calls. A
     * database error yields 0 and caches nothing.
     */
    public int getTotalVoicemailCount(long skillId) {

        // Access the skill queues map under read lock
        skillQueuesLock.readLock().lock();
        try {
            SkillQueue skillQueue = skillQueues.get(skillId);
            if (skillQueue != null) {
                return skillQueue.getTotalCount();
            } else {
                // The cache is consulted only when no queue exists, because a live queue's count
                // supersedes it.
                Integer cachedSize = queueSizeCache.get(skillId);
                if (cachedSize != null) {
                    return cachedSize;
                }
            }
        } finally {
            skillQueuesLock.readLock().unlock();
        }

        // Read total voicemail count straight from the database
        try {
            // The query runs without any lock, so a queue may be created for this skill while it
            // is in flight.
            Address address = new Address(new Address.Skills(Arrays.asList(skillId), false));

            Integer totalCount = voicemailTable.count(address, EnumSet.of(VMStatus.ACCEPTED, VMStatus.QUEUED)).first;

            // The queue is checked again under the write lock. If one appeared during the query,
            // its count wins and the database result is not cached, so the cache never shadows a
            // live queue.
            skillQueuesLock.writeLock().lock();
            try {
                SkillQueue skillQueue = skillQueues.get(skillId);
                if (skillQueue != null) {
                    return skillQueue.getTotalCount();
                } else {
                    queueSizeCache.put(skillId, totalCount);
                    return totalCount;
                }
            } finally {
                skillQueuesLock.writeLock().unlock();
            }
        } catch (DatabaseException e) {
            log.error("Failed to count voicemails: skillId=" + skillId, e);
            return 0;
        }
    }

    /**
     * Builds a diagnostic dump: the summary from toString, both skill mappings, accepted sessions,
     * the size cache, every queue in detail and the CRM dispatcher. All of it is read under the
     * read lock.
     */
    public String showVoicemailToSkillQueue() {
        StringBuilder builder = new StringBuilder(toString()).append("\n");

        skillQueuesLock.readLock().lock();
        try {
            builder.append("  Agent-to-Skills:\n    ").append(agentToSkills).append("\n");

            builder.append("  Skill-to-Agents:\n    ").append(skillToAgents).append("\n");

            builder.append("  Accepted:\n    ").append(agentIdToCallSessionId).append("\n");

            builder.append("  Queue Size Cache:\n    {");
            if (!queueSizeCache.isEmpty()) {
                for (Map.Entry<Long, Integer> entry : queueSizeCache.entrySet()) {
                    builder.append(entry.getKey()).append("=").append(entry.getValue()).append(", ");
                }
                // Replaces the trailing ", " with the closing brace, so entries 5=3 and 7=0 print
                // as {5=3, 7=0}.
                builder.replace(builder.length() - 2, builder.length(), "}\n");
            } else {
                builder.append("None\n");
            }
            builder.append("\n");

            for (SkillQueue skillQueue : skillQueues.values()) {
                builder.append(skillQueue.toDetailedString()).append("\n");
            }

            builder.append(crmUpdateDispatcher.toDetailedString());

        } finally {
            skillQueuesLock.readLock().unlock();
        }

        return builder.toString();
    }

    /**
     * Shorter variant of the dump that lists each queue's toString after the summary.
     */
    public String showVoicemailToSkillQueueState() {
        StringBuilder builder = new StringBuilder(toString()).append("\n");

        skillQueuesLock.readLock().lock();
        try {

            for (SkillQueue skillQueue : skillQueues.values()) {
                builder.append(skillQueue.toString()).append("\n");
            }
        } finally {
            skillQueuesLock.readLock().unlock();
        }

        return builder.toString();
    }

    /**
     * Returns true only when batchStateChange reports no failed voicemails.
     */
    public boolean bulkStateChange(long skillId, Map<Long, VMStatus> lastKnownStates, VMStatus targetState,
                                   long userId) {
        return batchStateChange(skillId, lastKnownStates, targetState, userId).isEmpty();
    }

    /**
     * Applies the state change to the listed voicemails inside the skill's queue, using each
     * voicemail's last known state. It returns a map of voicemail id to exception for those that
     * failed, and an empty map means all succeeded.
     */
    public Map<Long, Exception> batchStateChange(final long skillId, final Map<Long, VMStatus> lastKnownStates,
                                                 final VMStatus targetState, final long userId) {
        log.debug("batchStateChange: skillId=" + skillId + ", targetState=" + targetState + ", lastKnownStates=" +
                lastKnownStates + ", userId=" + userId);

        try {
            return executeUnderLock(skillId, skillQueue ->
                    skillQueue.batchStateChange(lastKnownStates, targetState, userId));

        } catch (Exception e) {
            // Never happens.
            throw new AssertionError(e);
        }
    }

    /**
     * The voicemail with this id if it is a personal voicemail of the user.
     */
    public VoicemailValue getPersonalVoicemail(long voicemailId, long userId)
            throws VoicemailNotFoundException, DatabaseException {

        // A missing voicemail and one that does not belong to the user both raise
        // VoicemailNotFoundException.
        VoicemailValue voicemail = getVoicemailById(voicemailId);
        if (voicemail == null) {
            throw new VoicemailNotFoundException("Voicemail " + voicemailId + " doesn't exist");
        }
        // A non-null user-group id marks a skill voicemail, which is never returned here even when
        // its user id matches.
        if (voicemail.getUserGroupId() != null || voicemail.getUserId() != userId) {
            throw new VoicemailNotFoundException(
                    "Voicemail " + voicemailId + " is not addressed to the user with id " + userId);
        }
        return voicemail;
    }

    /**
     * Changes the number and comment of a personal voicemail the originator owns, then writes it
     * back. A null argument leaves that field unchanged, so passing both as null just rewrites the
     * record as read.
     */
    public VoicemailValue updatePersonalVoicemail(long voicemailId, long originatorId, String number, String comment)
            throws VoicemailNotFoundException, DatabaseException {

        VoicemailValue voicemail = getPersonalVoicemail(voicemailId, originatorId);

        if (number != null) {
            voicemail.setNumber(number);
        }

        if (comment != null) {
            voicemail.setComment(comment);
        }

        voicemailTable.update(voicemail);

        return voicemail;
    }

    /**
     * Sets or clears flag 18 and writes the voicemail back. Unlike updatePersonalVoicemail, this
     * looks the voicemail up by id only, with no owner check.
     */
    public VoicemailValue updatePersonalVoicemailNewFlag(long voicemailId, boolean flag)
            throws VoicemailNotFoundException, DatabaseException {

        VoicemailValue voicemail = voicemailTable.findById(voicemailId);
        if (voicemail == null) {
            throw new VoicemailNotFoundException("Voicemail " + voicemailId + " doesn't exist");
        }

        if (flag) {
            voicemail.setFlag(18);
        } else {
            voicemail.clearFlag(18);
        }

        voicemailTable.update(voicemail);
        return voicemail;
    }

    /**
     * Marks the voicemail deleted and, when the request did not come from an agent, notifies the
     * owner that it was revoked.
     */
    public void removePersonalVoicemail(long voicemailId, boolean originatorIsAgent)
            throws VoicemailNotFoundException, DatabaseException {

        log.info("removePersonalVoicemail: voicemailId=" + voicemailId);

        // The record is read before it is marked deleted, so the revoke notification carries its
        // values.
        VoicemailValue voicemail = voicemailTable.findById(voicemailId);
        voicemailTable.markDeleted(voicemailId);

        if (!originatorIsAgent) {
            voicemailNotifier.notifyVoicemailRevoked(voicemail);
        }
    }

    /**
     * Thin logging wrapper around the table query. The final false argument is passed through
     * unchanged.
     */
    public List<VoicemailValue> getVoicemails(
            Address recipient,
            EnumSet<VMStatus> states,
            Selector<VoicemailField> selector) throws DatabaseException {

        log.debug("getVoicemails: recipient=" + recipient + ", states=" + states + ", selector=" + selector);

        List<VoicemailValue> result = voicemailTable.find(recipient, states, selector, false);

        log.debug("Voicemails selected: recipient=" + recipient + ", count=" + result.size());
        return result;
    }

    /**
     * The first value of the pair is the total count and the second is the count the table reports
     * as new, matching the log line below.
     */
    public Pair<Integer, Integer> getVoicemailCount(Address recipient, EnumSet<VMStatus> states)
            throws DatabaseException {

        log.debug("getVoicemailCount: recipient=" + recipient + ", states=" + states);

        Pair<Integer, Integer> count = voicemailTable.count(recipient, states);

        log.debug("Voicemail count obtained: recipient=" + recipient + ", totalCount=" + count.first + ", " +
                "newCount=" + count.second);
        return count;
    }

    public VoicemailValue getVoicemailById(long id) throws VoicemailNotFoundException, DatabaseException {
        log.debug("getVoicemailById: id=" + id);
        return voicemailTable.findById(id);
    }

    /**
     * Transfers the voicemail an agent is working on in a skill queue, identified by call session.
     * The session is resolved to a voicemail id in the source queue, and the transfer is then
     * treated as agent-initiated from that skill.
     */
    public void transferSkillVoicemail(final String callSessionId, final Long fromSkillId, final Address recipient,
                                       final CDRSession cdrSession, final long originatorId)
            throws VoicemailNotFoundException, DatabaseException, VoicemailException {

        Long voicemailId;

        try {
            // getVoicemailId throws no checked exception, so only an unexpected failure reaches
            // the AssertionError below.
            voicemailId = executeUnderLock(fromSkillId, new SkillQueueMethod<Long>() {
                public Long apply(SkillQueue skillQueue) {
                    return skillQueue.getVoicemailId(callSessionId);
                }
            });
        } catch (Exception e) {
            // Never happens
            throw new AssertionError(e);
        }

        // A null id means the source queue does not hold this session.
        if (voicemailId == null) {
            throw new VoicemailException("Invalid call session: " + callSessionId);
        }

        transfer(voicemailId, fromSkillId, null, recipient, cdrSession, originatorId, true);
    }

    /**
     * Moves a voicemail to an agent or a skill. Exactly one source is used: fromSkillId takes
     * precedence, and otherwise fromUserId must still own the voicemail as a personal one. Target
     * types other than agent or skill are rejected.
     */
    public void transfer(final long voicemailId, final Long fromSkillId, Long fromUserId, Address recipient,
                         final CDRSession cdrSession, final long originatorId, boolean originatorIsAgent)
            throws VoicemailNotFoundException, DatabaseException, VoicemailException {

        log.debug("transfer: " + "voicemailId=" + voicemailId + ", fromSkillId=" + fromSkillId + ", fromUserId=" +
                fromUserId + ", to=" + recipient + ", cdrSession=" + cdrSession + ", originatorId=" + originatorId);

        if (fromSkillId == null && fromUserId == null) {
            throw new IllegalArgumentException("Both fromSkillId and fromUserId cannot be null");
        }

        // Only one of these ids is non-null, depending on the recipient type. The check below
        // rejects a recipient whose id is missing for its type.
        final Long toUserId = recipient.getType() == Address.Type.AGENT ? recipient.getAgent().getAgentId() : null;
        final Long toSkillId = recipient.getType() == Address.Type.SKILLS ? Address.getSkillId(recipient
                .getSkills()) : null;

        Address.Type recipientType = recipient.getType();

        if (!(recipientType == Address.Type.AGENT || recipientType == Address.Type.SKILLS) ||
                (recipientType == Address.Type.AGENT && toUserId == null) ||
                (recipientType == Address.Type.SKILLS && toSkillId == null)) {
            throw new IllegalArgumentException("Invalid recipient: " + recipient);
        }

        // The voicemail comes from the source queue via yankForTransfer under that queue's
        // monitor, and the source lock is released before the target is updated. The two queue
        // monitors are never held together.
        if (fromSkillId != null) {
            final VoicemailValue voicemail;
            try {
                voicemail = executeUnderLock(fromSkillId, new SkillQueueMethod<VoicemailValue>() {
                    public VoicemailValue apply(SkillQueue skillQueue) throws Exception {
                        return skillQueue.yankForTransfer(voicemailId, cdrSession, originatorId);
                    }
                });
            } catch (VoicemailException | VoicemailNotFoundException | DatabaseException e) {
                throw e;
            } catch (Exception e) {
                // Never happens
                throw (AssertionError) new AssertionError("Unexpected exception").initCause(e);
            }

            // Skill-to-user: the voicemail is rewritten as a personal voicemail of the target, and
            // the target is notified.
            if (recipientType == Address.Type.AGENT) {
                log.debug("Voicemail transfer: type=Skill-to-User, fromSkillId=" + fromSkillId + ", toUserId=" +
                        toUserId + ", originatorId=" + originatorId);

                makePersonalVoicemail(voicemail, toUserId);
                voicemailNotifier.notifyVoicemailTransferred(voicemail, originatorId);

            } else { // Skill-to-Skill
                log.debug("Voicemail transfer: type=Skill-to-Skill, fromSkillId=" + fromSkillId + ", toSkillId=" +
                        toSkillId + ", originatorId=" + originatorId);

                // Skill-to-skill: the voicemail is added to the target skill's queue under its own
                // lock.
                makeSkillVoicemail(voicemail, toSkillId);
            }
        } else { // fromUserId != null

            // For a personal source, the current table record is re-read, so a voicemail moved
            // since the caller saw it is detected below.
            VoicemailValue voicemail = voicemailTable.findById(voicemailId);
            // The voicemail must still be personal (no user group) and owned by fromUserId,
            // otherwise it counts as already transferred.
            if (voicemail.getUserGroupId() != null || !fromUserId.equals(voicemail.getUserId())) {
                throw new VoicemailException("Voicemail has already been transferred: " + voicemail);
            }

            if (recipientType == Address.Type.AGENT) {

                // A transfer to the current owner does nothing: no notification and no update.
                if (!toUserId.equals(fromUserId)) {
                    log.debug("Voicemail transfer: type=User-to-User, fromUserId=" + fromUserId + ", toUserId=" +
                            toUserId + ", originatorId=" + originatorId);

                    // fromUserId is unboxed for this comparison. The owner is notified of the
                    // revoke only when someone other than the owner, acting as agent, started the
                    // transfer.
                    if (null != fromUserId && fromUserId == originatorId && originatorIsAgent) {
                        // Transfer initiated by an agent - do nothing yet
                    } else {
                        // Transfer is initiated by a third party -
                        // notify old agent of the change.
                        voicemailNotifier.notifyVoicemailRevoked(voicemail);
                    }

                    makePersonalVoicemail(voicemail, toUserId);
                    voicemailNotifier.notifyVoicemailTransferred(voicemail, originatorId);
                }

            } else { // User-to-Skill

                if (null != fromUserId && fromUserId == originatorId && originatorIsAgent) {
                    // Transfer initiated by an agent - do nothing yet
                } else {
                    // Transfer is initiated by a third party -
                    // notify old agent of the change.
                    voicemailNotifier.notifyVoicemailRevoked(voicemail);
                }

                log.debug("Voicemail transfer: type=User-to-Skill, fromUserId=" + fromUserId + ", toSkillId=" +
                        toSkillId + ", originatorId=" + originatorId);
                makeSkillVoicemail(voicemail, toSkillId);
            }
        }

        log.debug("Voicemail transfer completed");
    }


    /**
     * Stops the scheduler and the switchover listener, takes all queues out of the map and
     * deactivates them, then gives the executor up to a minute to finish. The scheduler and the
     * executor are then forced down, and any tasks they had not started are logged.
     */
    public void shutdown() {
        // stop periodic maintenance/cleanup tasks
        scheduler.shutdown();

        //stop switchover management
        try {
            if (null != soListener)
                soManager.removeSwitchoverListener(soListener);
        } catch (Exception e) {
            log.warn("Exception during removing soListener from soManager", e);
        }

        // clear queues map and return removed ones
        skillQueuesLock.writeLock().lock();
        final Collection<SkillQueue> tempSkillQueues;
        try {
            // The queues are copied before clearing, so deactivation and waiting happen outside
            // the write lock.
            Collection<SkillQueue> queues = new ArrayList<>(skillQueues.values());
            skillQueues.clear();
            tempSkillQueues = queues;
        } finally {
            skillQueuesLock.writeLock().unlock();
        }

        // deactivate all removed queues.
        tempSkillQueues.forEach(sq -> sq.deactivate());

        // run task to wait for all deactivated queues to clean up accepted voicemails
        executor.submit(() ->
        {
            try {
                // Polls once a second, dropping queues whose working set has emptied, until none
                // are left. The shutdownNow call further down interrupts this loop if it is still
                // running.
                while (!tempSkillQueues.isEmpty())
                    if (!tempSkillQueues.removeIf(sq -> sq.workingSetSize() == 0))
                        Thread.sleep(1_000);
            } catch (InterruptedException e) {
                // After an interrupt, the remaining entries are exactly the queues that still had
                // work, and their skill ids are logged.
                List<Long> skillIds = tempSkillQueues.stream().map(sq -> sq.getSkillId()).collect(Collectors.toList());
                log.warn("Following skill queues still have accepted voicemails: " + skillIds);
            }
        });

        // shutdown to prevent starting new tasks
        executor.shutdown();

        // wait for 1 minute for ongoing tasks to complete
        try {
            // shutdown lets the waiter submitted above, and tasks already queued, run.
            // Interruption of this wait is ignored and shutdown proceeds.
            executor.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // do nothing
        }

        // clean up queue after termination, cancelling all ongoing tasks
        int schedulerTasksCount = scheduler.shutdownNow().size();
        // shutdownNow returns the tasks that never started, so a non-zero count means work was
        // dropped.
        if (0 != schedulerTasksCount) {
            log.warn("Scheduler cancelled " + schedulerTasksCount + " tasks.");
        }
        int executorTasksCount = executor.shutdownNow().size();
        if (0 != executorTasksCount) {
            log.warn("Executor cancelled " + executorTasksCount + " tasks.");
        }
        log.warn("Shutdown completed.");
    }

    /**
     * Reports the sizes of the queue map, the size cache, the two session maps and both multimaps.
     * All are read under the read lock, so the multimap sizes are taken consistently.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        int skillQueueSize;
        int statCacheSize;
        int voicemailsLoaded;
        int sessionsAccepted;
        int agentsRegistered;
        int skillsRegistered;

        skillQueuesLock.readLock().lock();
        skillQueueSize = skillQueues.size();
        statCacheSize = queueSizeCache.size();
        voicemailsLoaded = callSessionIdToSkillId.size();
        sessionsAccepted = agentIdToCallSessionId.size();
        agentsRegistered = agentToSkills.size();
        skillsRegistered = skillToAgents.size();
        skillQueuesLock.readLock().unlock();

        builder.append(this.getClass().getSimpleName())
                .append("(")
                .append("skillQueueCount=").append(skillQueueSize).append(", ")
                .append("voicemailsLoaded=").append(voicemailsLoaded).append(", ")
                .append("acceptedSessions=").append(sessionsAccepted).append(", ")
                .append("statCacheSize=").append(statCacheSize).append(", ")
                .append("agentsRegistered=").append(agentsRegistered).append(", ")
                .append("skillsRegistered=").append(skillsRegistered).append(", ")
                .append(")");

        return builder.toString();
    }

    /* Package-private */

    boolean isCallSessionQueued(String callSessionId) {
        // True from afterVoicemailAdded until beforeVoicemailRemoved for this session.
        return callSessionIdToSkillId.containsKey(callSessionId);
    }

    /**
     * Removes queues that have an empty working set and are either inactive or empty. Candidates
     * are chosen under the read lock and re-checked under the write lock and each queue's monitor,
     * because accept and add calls can change a queue between the two phases.
     */
    void purgeUnusedQueues() {
        ImmutableSet.Builder<SkillQueue> toBeRemovedBuilder = ImmutableSet.builder();

        // Selection phase
        // Read lock is held to prevent mappings changes due to accept/dispose calls.
        skillQueuesLock.readLock().lock();
        // Both conditions must hold: an active queue with voicemails stays, and so does any queue
        // with a non-empty working set.
        for (SkillQueue skillQueue : skillQueues.values()) {
            if (skillQueue.workingSetSize() == 0 &&
                    (!skillQueue.isActivated() || skillQueue.getTotalCount() == 0)) {
                toBeRemovedBuilder.add(skillQueue);
            }
        }
        skillQueuesLock.readLock().unlock();

        ImmutableSet<SkillQueue> toBeRemoved = toBeRemovedBuilder.build();
        ImmutableSet.Builder<Long> removedBuilder;

        // Removal phase
        // Write lock is held to make sure skillIds are not accessed while skills are being removed
        if (!toBeRemoved.isEmpty()) {
            removedBuilder = ImmutableSet.builder();

            // The write lock keeps executeUnderLock from handing out a queue that is being
            // removed. Taking it before the queue monitor matches the order executeUnderLock uses.
            skillQueuesLock.writeLock().lock();
            try {
                for (SkillQueue skillQueue : toBeRemoved) {
                    synchronized (skillQueue) {
                        // Only queues that still qualify under the monitor are removed and closed.
                        // Others are left in place until the next run.
                        if (skillQueue.workingSetSize() == 0 &&
                                (!skillQueue.isActivated() || skillQueue.getTotalCount() == 0)) {
                            skillQueues.remove(skillQueue.getSkillId());
                            removedBuilder.add(skillQueue.getSkillId());
                            skillQueue.close();
                        }
                    }
                }
            } finally {
                skillQueuesLock.writeLock().unlock();
            }

            log.info("purgeUnusedQueues removed skill queues: " + removedBuilder.build());
        }
    }

    /**
     * Hangs up first, then sets the campaign disposition with no agent participant and a timeout
     * of -1. The last boolean tells the controller whether the CDR session is a preview call.
     */
    private void disposeCall(Call call, long disposition) {
        log.debug("disposeCall: callSessionId=" + call.getCallSessionID() + ", disposition=" + disposition);

        call.hangUp();

        campaignController.setDisposition(new DispositionSetterDataImpl(
                call.getDispositionedCampaignID(), call.getCDRSession(), null, disposition, -1,
                CallType.PREVIEW == call.getCDRSession().getType(), System.currentTimeMillis()));
    }

    /**
     * Rewrites the voicemail in place as a personal one for toUserId: the user group is cleared,
     * flag 18 is set and the state is reset to NONE. Clearing the group is what lets
     * getPersonalVoicemail and later user-source transfers accept it.
     */
    private void makePersonalVoicemail(VoicemailValue voicemail, Long toUserId) throws DatabaseException {
        voicemail.setUserId(toUserId);
        voicemail.setUserGroupId(null);
        voicemail.setType(RecordingType.PERSONAL_VOICEMAIL);
        voicemail.setFlag(18);
        voicemail.setState(VMStatus.NONE);
        voicemailTable.update(voicemail);
    }

    /**
     * Adds the voicemail to the target skill's queue, creating the queue if needed, and lets the
     * queue store it.
     */
    private void makeSkillVoicemail(final VoicemailValue voicemail, Long skillId) throws DatabaseException {
        try {
            executeUnderLock(skillId, new SkillQueueMethod<Object>() {
                public Object apply(SkillQueue skillQueue) throws DatabaseException {
                    skillQueue.addVoicemail(voicemail);
                    return null;
                }
            });
        } catch (DatabaseException e) {
            throw e;
        } catch (Exception e) {
            // A database error is passed on to the caller; any other failure adding the voicemail
            // to the target queue ends as an AssertionError.
            throw (AssertionError) new AssertionError("addVoicemail must not fail").initCause(e);
        }
    }

    /**
     * The callback executeUnderLock runs while holding the queue's monitor. It may throw anything,
     * and callers decide which exceptions they expect.
     */
    private interface SkillQueueMethod<T> {
        T apply(SkillQueue skillQueue) throws Exception;
    }

    /**
     * Finds or creates the skill's queue and runs method while holding that queue's monitor, so
     * each skill's operations run one at a time. A null skill id is rejected at once with
     * NullPointerException.
     */
    private <T> T executeUnderLock(Long skillId, SkillQueueMethod<T> method) throws Exception {

        if (skillId == null) {
            throw new NullPointerException("skillId");
        }

        skillQueuesLock.readLock().lock();

        // Fast path: under the read lock an existing queue is found without blocking other
        // readers.
        SkillQueue skillQueue = skillQueues.get(skillId);
        boolean shouldActivateQueue = false;
        if (skillQueue == null) {
            skillQueuesLock.readLock().unlock();
            // The read lock cannot be upgraded, so it is released before the write lock is taken.
            // Another thread may create the queue in between, hence the second lookup.
            skillQueuesLock.writeLock().lock();

            skillQueue = skillQueues.get(skillId);
            if (skillQueue == null) {
                // Water marks come from the skill's current member count, so with 2 members a new
                // queue starts with low 3 and high 9.
                int membersLoggedIn = skillToAgents.get(skillId).size();
                Pair<Integer, Integer> waterMarks = calcWaterMarks(membersLoggedIn);
                skillQueue = new SkillQueue(skillId, waterMarks.first, waterMarks.second, configManager, acdManager,
                        crmManager, crmUpdateDispatcher, log, voicemailTable, executor, campaignController, this);
                skillQueues.put(skillId, skillQueue);
                // Once a queue exists its own count is authoritative, so the cached database count
                // is dropped.
                queueSizeCache.remove(skillId);

                // A queue created while no member is logged in stays inactive until
                // manageSkillQueues sees a member join.
                shouldActivateQueue = (membersLoggedIn > 0);
            }

            // downgrade to the read lock before releasing the write lock
            skillQueuesLock.readLock().lock();
            skillQueuesLock.writeLock().unlock();
        }

        // The monitor is taken while the read lock is still held, so purgeUnusedQueues, which
        // needs the write lock, cannot close the queue before the monitor is owned.
        synchronized (skillQueue) {
            // The map lock is released once the monitor is held, so long queue operations do not
            // block creation or removal of other skills' queues.
            skillQueuesLock.readLock().unlock();

            // Activation happens under the monitor but after the map lock is released, and only
            // for a queue this call created.
            if (shouldActivateQueue) {
                skillQueue.activate();
            }

            return method.apply(skillQueue);
        }
    }

    /**
     * Replaces an agent's skill set, updates the reverse mapping, and records the new member count
     * of every skill that gained or lost the agent. Queues are then activated, re-marked or
     * deactivated outside the map lock, one skill at a time.
     */
    private void manageSkillQueues(Long userId, ImmutableSet<Long> updatedSkillSet) {

        ImmutableMap.Builder<Long, Integer> updatedSkillsBuilder = ImmutableMap.builder();

        skillQueuesLock.writeLock().lock();
        try {

            // detect added / deleted skills
            Set<Long> effectiveSkillSet = agentToSkills.get(userId);
            if (effectiveSkillSet == null) {
                effectiveSkillSet = ImmutableSet.of();
            }

            // If the agent had {1, 2} and now has {2, 3}, skill 3 is added and skill 1 removed,
            // while skill 2 stays unchanged and does not appear in updatedSkills.
            ImmutableSet<Long> addedSkills = Sets.difference(updatedSkillSet, effectiveSkillSet).immutableCopy();
            ImmutableSet<Long> removedSkills = Sets.difference(effectiveSkillSet, updatedSkillSet).immutableCopy();

            // replaceValues with an empty set removes the agent's entry entirely, which is how
            // onRemoveAgent clears an agent.
            agentToSkills.replaceValues(userId, updatedSkillSet);

            for (Long skillId : removedSkills) {
                skillToAgents.remove(skillId, userId);

                // The count is taken after the change, so it is the member count the queue must
                // now reflect.
                updatedSkillsBuilder.put(skillId, skillToAgents.get(skillId).size());
            }

            for (Long skillId : addedSkills) {
                skillToAgents.put(skillId, userId);

                updatedSkillsBuilder.put(skillId, skillToAgents.get(skillId).size());
            }
        } finally {
            skillQueuesLock.writeLock().unlock();
        }

        ImmutableMap<Long, Integer> updatedSkills = updatedSkillsBuilder.build();
        if (!updatedSkills.isEmpty()) {
            log.debug("manageSkillQueues: updatedSkills=" + updatedSkills);
        }

        // executeUnderLock may create a queue here even for a skill whose count fell to 0. Such a
        // queue stays inactive and is later removed by purgeUnusedQueues.
        for (Map.Entry<Long, Integer> entry : updatedSkills.entrySet()) {
            final Long skillId = entry.getKey();
            final int membersLoggedIn = entry.getValue();

            try {
                executeUnderLock(skillId, new SkillQueueMethod<Object>() {
                    public Object apply(SkillQueue skillQueue) {

                        // With no members left, the queue is deactivated. Otherwise its water
                        // marks are recalculated for the new count and it is activated.
                        if (membersLoggedIn == 0) {
                            skillQueue.deactivate();
                        } else {
                            Pair<Integer, Integer> waterMarks = calcWaterMarks(membersLoggedIn);
                            skillQueue.setWaterMarks(waterMarks.first, waterMarks.second);
                            skillQueue.activate();
                        }

                        return null;
                    }
                });

            } catch (Exception e) {
                log.error("Failed to activate queue: skillId=" + skillId, e);
            }
        }
    }

    /**
     * Entry point for SkillVoicemailSession instances created by this manager: the finished
     * voicemail is added to the skill's queue under its monitor. Exceptions reach the session
     * unchanged.
     */
    @Override
    public void submitSkillVoicemail(Long skillId, final VoicemailValue voicemail) throws Exception {
        executeUnderLock(skillId, new SkillQueueMethod<Object>() {
            public Object apply(SkillQueue skillQueue) throws DatabaseException {
                skillQueue.addVoicemail(voicemail);
                return null;
            }
        });
    }

    /**
     * Forwards the notice to every live queue under the read lock. Queues created later do not
     * receive it.
     */
    public void theDBCanBeChanged() {
        log.debug("call to theDBCanBeChanged()");
        skillQueuesLock.readLock().lock();
        try {
            for (SkillQueue queue : skillQueues.values()) {
                queue.theDBCanBeChanged();
            }
        } finally {
            skillQueuesLock.readLock().unlock();
        }
    }

    /**
     * Adds the accepted voicemail ids of every live queue to the caller's set and returns that
     * same set.
     */
    private Set<Long> gatherVoicemailIds(Set<Long> voicemailIds) {
        skillQueuesLock.readLock().lock();
        try {
            for (SkillQueue queue : skillQueues.values()) {
                queue.addAcceptedVoicemailIds(voicemailIds);
            }
        } finally {
            skillQueuesLock.readLock().unlock();
        }
        return voicemailIds;
    }

    /**
     * Deactivates every live queue and sets each one's switchover flag, collecting the ids the
     * queues return. Only the size of that collection is logged, and it is not kept afterwards.
     */
    public void onSwitchoverStartedPrimary() {
        log.debug("call to onSwitchoverStartedPrimary()");

        Set<Long> switchoverVoicemailIds = Sets.newHashSet();

        // process every queue
        skillQueuesLock.readLock().lock();
        try {
            for (SkillQueue queue : skillQueues.values()) {
                // deactivate all queues, nothing should be processed until switchover process completed
                queue.deactivate();
                // then set handling during switchover flag
                switchoverVoicemailIds.addAll(queue.setHandlingDuringSwitchoverFlag());
            }
        } finally {
            skillQueuesLock.readLock().unlock();
        }
        log.debug("voicemails count at begin: " + switchoverVoicemailIds.size());
    }

    public long getDomainId() {
        return domainId;
    }
}
