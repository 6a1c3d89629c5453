/*
 * Records one agent task's life in a CDR session by turning queue, agent and ringing events into
 * calls on session participants. The object holds the session and up to four participants.
 * createACDParticipant builds the ACD participant on demand, choosing its form by task type. Agent
 * participants are created the first time an event needs one. Tasks with a target agent report
 * through an agent participant, or through the channel participant when one is set. Skill-routed
 * tasks report through the ACD participant. Most events need a session already set; without one
 * they log an error and return.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.SkillTransferAlgorithm;
import com.syratec.cc.acd.impl.cdr.TaskCdrLogger;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.TaskCreationParams;
import com.syratec.time.SystemTime;

import java.util.stream.Collectors;

import org.jboss.logging.Logger;

/**
 * Fields are protected so a subclass such as CDREventProcessorVM can fill in the session and
 * participants itself.
 */
public class CDREventProcessorImpl {

    private static final Logger log = Logger.getLogger(CDREventProcessorImpl.class);

    /**
     * The task whose config, type, id, serial and timeouts feed every participant and every
     * task-creation record.
     */
    protected AgentTask at = null;
    /**
     * Starts as the task's own create time and can be replaced through setCreateTime. It goes to
     * the ACD participant and to the targeted-agent participant, but not to the skill-routed agent
     * participant built in enteredAgent.
     */
    protected long createTime;

    protected CDRSession cdrSession = null;

    /**
     * When non-null, targeted-agent queue, ringing and answer events go through this participant,
     * with the agent participant as an argument.
     */
    protected ChannelParticipant cdrParticipant = null;
    protected AgentParticipant agentParticipant = null;
    /**
     * Cleared after the task leaves the ACD queue or is accepted, so the next createACDParticipant
     * builds a fresh one.
     */
    protected ACDParticipant acdParticipant = null;
    protected IVRParticipant ivrParticipant = null;


    public CDREventProcessorImpl(AgentTask at) {
        this.at = at;
        this.createTime = at.getCreateTime();
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * The argument is cast without a check, so a non-CDRSession object throws ClassCastException;
     * null clears the session.
     */
    public void setCDRSession(Object s) {
        cdrSession = (CDRSession)s;
    }

    public CDRSession getCDRSession() {
        return cdrSession;
    }

    public boolean hasCDRSession() {
        return cdrSession != null;
    }

    public void setCDRParticipant(ChannelParticipant p) {
        cdrParticipant = p;
    }
    public ChannelParticipant getCDRParticipant() {
        return cdrParticipant;
    }

    public void setAgentParticipant(AgentParticipant p) {
        agentParticipant = p;
    }
    public AgentParticipant getAgentParticipant() {
        return agentParticipant;
    }
    
    public void setACDParticipant(ACDParticipant p) {
        acdParticipant = p;
    }
    public ACDParticipant getACDParticipant() {
        return acdParticipant;
    }
    
    public void setIvrParticipant(IVRParticipant p) {
        ivrParticipant = p;
    }

    /**
     * True only for an agent-initiated call whose receiver is not internal and which is not a
     * transfer. For example, an agent-initiated external first call gives true, and any transfer
     * gives false. It assumes the task has call info.
     */
    boolean isOriginating(AgentTask at) {
        CallInfo callInfo = at.getCallInfo();
        return callInfo.getAgentInitiated() && !callInfo.isInternalReceiver() && !callInfo.isTransfer();
    }

    /**
     * Returns true when an ACD participant already exists or was just built. Returns false when
     * there is no session or the task type is unknown. Callers touch acdParticipant only after a
     * true result.
     */
    protected boolean createACDParticipant() {
        if (cdrSession == null) {
            log.error("no CDRSession in " + at);
            return false;
        }

        // An existing participant is reused, so repeated calls from many event handlers never
        // create a second one.
        if (acdParticipant == null) {
            // task type codes: 0, 2 (voicemail) and 1 (preview) are supported
            if (at.getType() == 0) {
                // This type links the channel participant and the IVR participant and takes the
                // skill list from the task config; either participant may still be null here.
                acdParticipant = cdrSession.createACDParticipant(
                        ACDParticipantParams.builder()
                        .setCreateTime(createTime)
                        .setQueueTimeout(at.getQueueTimeout())
                        .setCallToProcess(cdrParticipant)
                        .setSkillList(at.getConfig().getTargetSkillIds())
                        .setIVR(ivrParticipant)
                        .build()
                );
            } else if (at.getType() == 2) {
                CallInfo callInfo = at.getCallInfo();
                // Voicemail id and user group come from the call info, so both the call info and
                // its voicemail must be present.
                if (callInfo != null && callInfo.getVoicemail() != null) {
                    acdParticipant = cdrSession.createACDParticipant(
                            ACDParticipantParams.builder()
                            .setCreateTime(createTime)
                            .setQueueTimeout(at.getQueueTimeout())
                            .setVoicemailId(callInfo.getVoicemail().getId())
                            .setSkill(callInfo.getVoicemail().getUserGroupId())
                            .build()
                    );
                }
                else {
                    // Without voicemail data a participant is still built, with zero ids, so this
                    // path also returns true.
                    log.error("no voicemail data in " + at);

                    // TODO: remove these hardcodes
                    acdParticipant = cdrSession.createACDParticipant(
                            ACDParticipantParams.builder()
                                    .setCreateTime(createTime)
                                    .setQueueTimeout(at.getQueueTimeout())
                                    .setVoicemailId(0L)
                                    .setSkill(0L)
                                    .build()
                    );
                }
            } else if (at.getType() == 1) {
                // A preview task is identified by its own task id and routed by the configured
                // target skills.
                acdParticipant = cdrSession.createACDParticipant(
                        ACDParticipantParams.builder()
                                .setCreateTime(createTime)
                                .setQueueTimeout(at.getQueueTimeout())
                                .setPreviewTaskId(at.getId())
                                .setSkillList(at.getConfig().getTargetSkillIds())
                                .build());
            } else {
                // Nothing is built, so every caller that guards on the result skips its report.
                log.error("unknown AgentTask.Type in " + at);
                return false;
            }
        }
        return true;
    }


    /**
     * The result is ignored; a failure shows only in the error log.
     */
    public void enteredAcdQueue() {
        createACDParticipant();
    }

    /**
     * Describes the task to the session with a fixed capacity of 1. The timeouts combine the
     * task's current queue timeout with the configured per-situation values. This method assumes a
     * session is already set.
     */
    public void enteredAcd() {
        TaskCreationParams.TaskCreationParamsBuilder paramsBuilder = TaskCreationParams.builder();
        
         paramsBuilder
                .createdAt(at.getCreateTime())
                .capacity(1)
                .priority(at.getPriority())
                .serial(at.getSerial())
                .taskId(at.getId())
                .timeouts(TaskCreationParams.Timeouts.builder()
                        .timeout(at.getQueueTimeout())
                        .queueTimeoutMs(at.getConfig().getQueueTimeout())
                        .queueTimeoutIfBusyMs(at.getConfig().getQueueTimeoutIfBusy())
                        .queueTimeoutIfUnavailableMs(at.getConfig().getQueueTimeoutIfUnavailable())
                        .dialTimeoutMs(at.getConfig().getDialTimeout())
                        .placeholderTimeoutMs(at.getConfig().getPlaceholderTimeout())
                        .build());


        // A target agent takes precedence: the record then names only that agent, and the skill
        // target is never built.
        Long agentId = at.getConfig().getTargetAgentId();
        if (null != agentId) {
            paramsBuilder.agentTarget(TaskCreationParams.AgentInfo.builder().id(agentId.toString()).build());
        } else {
            TaskCreationParams.SkillTarget.SkillTargetBuilder skillTargetBuilder = TaskCreationParams.SkillTarget.builder()
                    .skillsEqual(at.getConfig().areTargetSkillsEqual());
            
            SkillTransferAlgorithm algothithm = at.getConfig().getAlgorithm();
            // Routing details are added only when an algorithm is configured; its window interval
            // is narrowed to int.
            if (algothithm != null) {
                skillTargetBuilder.routingAlgorithm(TaskCreationParams.RoutingAlgorithm.builder()
                        .algorithm(algothithm.getAlgorithmType().name())
                        .interval((int) algothithm.statAlgorithmTimeWindow.interval())
                        .build());
            }

            // Each configured skill id becomes one SkillInfo, in the list's order.
            skillTargetBuilder.skills(at.getConfig().getTargetSkillIds().stream()
                    .map(id -> TaskCreationParams.SkillInfo.builder().skillId(id).build())
                    .collect(Collectors.toList()));
            paramsBuilder.skillsTarget(skillTargetBuilder.build());
        }

        cdrSession.taskEnteredAcd(paramsBuilder.build());
    }

    /**
     * The task is identified to the session by serial and id, using the caller's timestamp rather
     * than the current time.
     */
    public void leftACD(long timestamp) {
        cdrSession.taskLeftAcd(at.getSerial(), at.getId(), timestamp);
    }

    /**
     * Only skill-routed tasks report this. The participant is built on demand, so the leave is
     * recorded even if entering the queue failed. It is then dropped so a re-queued task gets a
     * new one.
     */
    public void leftAcdQueue(CDREventProcessor.LeaveCause cause) {
        if (!at.getConfig().isTargetAgent()) {  // TODO create ACDParticipant upfront even for targeted task
            if (createACDParticipant()) {
                acdParticipant.leftACDQueue(SystemTime.asMillis(), convert(cause));
                acdParticipant = null;
            }
        }
    }

    /**
     * Targeted tasks keep one agent participant across calls. Skill-routed tasks get a new agent
     * participant on each call, for the agent and skill passed in.
     */
    public void enteredAgent(Long agentId, Long skillId, AgentStationInfo agentStationInfo) {
        if (cdrSession == null) {
            log.error("no CDRSession in " + at);
            return;
        }

        if (at.getConfig().isTargetAgent()) {
            if (agentParticipant == null) {
                // createdBy is the ACD participant, which may still be null for a targeted task
                // because leftAcdQueue never builds one for it.
                agentParticipant = cdrSession.createAgentParticipant(
                        AgentParticipantParams.builder()
                        .setCreateTime(createTime)
                        .setCallType(cdrSession.getType())
                        .setUserId(at.getConfig().getTargetAgentId())
                        .setIsOriginating(isOriginating(at))
                        .setStationInfo(agentStationInfo)
                        .setCreatedBy(acdParticipant)
                        .build()
                );
                log.debug(at + " Created agentParticipant: " + agentParticipant);
            } else {
                log.debug(at + " Using agentParticipant: " + agentParticipant);
            }

            if (cdrParticipant == null) {
                // With no channel participant, the agent participant records its own queue entry.
                agentParticipant.enteredAgentQueue(SystemTime.asMillis(), null);
            } else {
                cdrParticipant.enteredAgentQueue(SystemTime.asMillis(), agentParticipant);
            }
        } else {
            if (createACDParticipant()) {
                // This replaces any earlier agent participant. The call type goes through
                // inferCallTypeFromSession, so a preview session can be reported as internal here.
                agentParticipant = cdrSession.createAgentParticipant(
                        AgentParticipantParams.builder()
                        .setUserId(agentId)
                        .setCallType(inferCallTypeFromSession() )
                        .setCampaignId(cdrSession.getCampaignId())
                        .setSkillId(skillId)
                        .setStationInfo(agentStationInfo)
                        .setCreatedBy(acdParticipant)
                        .build()
                );
                acdParticipant.enteredAgentQueue(agentParticipant);
            }
            // Logged even when no ACD participant could be built; the value shown is then the
            // previous one or null.
            log.debug(at + " ACD Created agentParticipant: " + agentParticipant);
        }
    }

    // a PREVIEW session serving a non-preview task (type 1) is reported as INTERNAL
    private CallType inferCallTypeFromSession() {
        // For example, a PREVIEW session on a type 0 task gives INTERNAL, while a PREVIEW session
        // on a type 1 task stays PREVIEW; other session types pass through unchanged.
        CallType res = cdrSession.getType();
        if (res == CallType.PREVIEW && at.getType() != 1) {
            res = CallType.INTERNAL;
        }
        return res;
    }

    /**
     * Targeted tasks build the agent participant if it is missing, so a leave is recorded even
     * without an earlier enteredAgent. Skill-routed tasks report only through the ACD participant.
     */
    public void leftAgent(CDREventProcessor.LeaveCause cause, AgentStationInfo agentStationInfo) {
        if (at.getConfig().isTargetAgent()) {
            if (cdrSession == null) {
                log.error("no CDRSession in " + at);
                return;
            }

            if (agentParticipant == null) {
                agentParticipant = cdrSession.createAgentParticipant(
                        AgentParticipantParams.builder()
                        .setCreateTime(createTime)
                        .setCallType(cdrSession.getType())
                        .setUserId(at.getConfig().getTargetAgentId())
                        .setIsOriginating(isOriginating(at))
                        .setStationInfo(agentStationInfo)
                        .setCreatedBy(acdParticipant)
                        .build());
            }
            if (cdrParticipant == null) {
                agentParticipant.leftAgentQueue(SystemTime.asMillis(), null, convert(cause));
                // Cleared only on this path; when a channel participant exists, the agent
                // participant is kept for later events.
                agentParticipant = null;
            } else {
                cdrParticipant.leftAgentQueue(SystemTime.asMillis(), agentParticipant, convert(cause));
            }
        } else {
            if (createACDParticipant()) {
                acdParticipant.leftAgentQueue(SystemTime.asMillis(), convert(cause));
            }
        }
    }

    /**
     * Needs an agent participant made by an earlier enteredAgent, leftAgent, sentToAgent or
     * accepted; the channel participant passed on may be null.
     */
    public void ringingStarted() {
        if (cdrSession == null) {
            log.error("no CDRSession in " + at);
            return;
        }

        if (agentParticipant == null) {
            log.error("AgentParticipant is not created");
            return;
        }

        agentParticipant.ringingStarted(SystemTime.asMillis(), cdrParticipant);
    }
    
    
    /**
     * Records no event; it only makes sure the participant the later ringing and accept events
     * need exists.
     */
    public void sentToAgent(AgentStationInfo agentStationInfo) {
        if (at.getConfig().isTargetAgent()) {
            if (cdrSession == null) {
                log.error("no CDRSession in " + at);
                return;
            }
    
            if (agentParticipant == null) {
                agentParticipant = cdrSession.createAgentParticipant(
                    AgentParticipantParams.builder()
                        .setCreateTime(createTime)
                        .setCallType(cdrSession.getType())
                        .setUserId(at.getConfig().getTargetAgentId())
                        .setIsOriginating(isOriginating(at))
                        .setStationInfo(agentStationInfo)
                        .setCreatedBy(acdParticipant)
                        .build()
                );
            }
            
        } else {
            
            createACDParticipant();
        }
    }

    /**
     * For a targeted task, the agent queue is left with ANSWERED before the answer is recorded, so
     * the leave comes first. For a skill-routed task, both queues are left with ANSWERED and the
     * ACD participant is dropped.
     */
    public void accepted(AgentStationInfo agentStationInfo) {
        if (at.getConfig().isTargetAgent()) {
            if (cdrSession == null) {
                log.error("no CDRSession in " + at);
                return;
            }

            if (agentParticipant == null) {
                agentParticipant = cdrSession.createAgentParticipant(
                    AgentParticipantParams.builder()
                        .setCreateTime(createTime)
                        .setCallType(cdrSession.getType())
                        .setUserId(at.getConfig().getTargetAgentId())
                        .setIsOriginating(isOriginating(at))
                        .setStationInfo(agentStationInfo)
                        .setCreatedBy(acdParticipant)
                        .build()
                );
            }

            if (cdrParticipant == null) {
                agentParticipant.leftAgentQueue(SystemTime.asMillis(), null, convert(CDREventProcessor.LeaveCause.ANSWERED));
            } else {
                cdrParticipant.leftAgentQueue(SystemTime.asMillis(), agentParticipant, convert(CDREventProcessor.LeaveCause.ANSWERED));
            }

            agentParticipant.answered(SystemTime.asMillis(), cdrParticipant);
        } else {
            if (createACDParticipant()) {
                acdParticipant.leftAgentQueue(SystemTime.asMillis(), convert(CDREventProcessor.LeaveCause.ANSWERED));
                acdParticipant.leftACDQueue(SystemTime.asMillis(), SegmentEvent.ANSWERED);
                acdParticipant = null;
            }
        }
    }

    /**
     * suspend, resumed and previewFinished need an agent participant created earlier, and they
     * throw instead of creating one.
     */
    public void suspend(long timestamp, AgentParticipant interruptedBy) {
        if (null == agentParticipant)
            throw new IllegalStateException("no agentParticipant");

        agentParticipant.suspended(timestamp, interruptedBy);
    }

    public void resumed(long timestamp) {
        if (null == agentParticipant)
            throw new IllegalArgumentException("no agentParticipant");

        agentParticipant.resumed(timestamp);
    }

    public void previewFinished(long timestamp) {
        if (null == agentParticipant)
            throw new IllegalStateException("no agentParticipant");

        agentParticipant.previewFinished(timestamp);
    }

    /**
     * Looks the cause up in the shared mapping; any cause without an entry becomes NONE.
     */
    private static SegmentEvent convert(CDREventProcessor.LeaveCause cause) {
        return TaskCdrLogger.ACD_REASON_TO_CDR.getOrDefault(cause, SegmentEvent.NONE);
    }


    /**
     * The session is always printed, even as null; each participant appears only when set.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(256);
        sb.append("cdrSession: " + cdrSession);
        if (cdrParticipant != null)
            sb.append(", cdrParticipant: " + cdrParticipant);
        if (acdParticipant != null)
            sb.append(", acdParticipant: " + acdParticipant);
        if (agentParticipant != null)
            sb.append(", agentParticipant: " + agentParticipant);
        if (ivrParticipant != null)
            sb.append(", ivrParticipant: " + ivrParticipant);
        return sb.toString();
    }
}
