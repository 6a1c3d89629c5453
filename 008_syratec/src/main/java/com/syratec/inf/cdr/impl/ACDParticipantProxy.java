/*
 * Fans ACD participant events out to one ACD implementation per CDR listener and keeps
 * session-level state in step. The constructor creates those implementations through each
 * listener's session implementation, swapping proxy references for that listener's own objects.
 * Each public event method normalizes the timestamp, updates the proxy's own fields (call to
 * process, skill, agent, timeout flag) and the session's custom values, and forwards the event to
 * every listener implementation that exists. When `needsDSNotifications` allows, it also reports
 * queue entry, exit, answer and timeout to the session's event notifier.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRListener;
import com.syratec.inf.cdr.interfaces.CDRListenerObjects;
import com.syratec.inf.cdr.interfaces.CDRListenerType;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.SegmentEvent;

import java.util.Collection;

public class ACDParticipantProxy extends ChannelParticipantProxy implements ACDParticipant {
    /**
     * The proxy-level call; listener implementations receive their own translated copy through
     * `proxyToImpl`.
     */
    private ChannelParticipant callToProcess;
    protected Collection<Long> skillList;
    /**
     * Starts as the first listed skill and is replaced in `enteredAgentQueue`. `setQueueCallback`
     * falls back to it, and the answered notification reports it.
     */
    protected Long skillId = null;
    /**
     * Set in `enteredAgentQueue`; it stays null in the answered notification when no agent
     * entered.
     */
    protected Long agentId = null;
    /**
     * Set once flag 45 is raised; from then on `needsDSNotifications` no longer depends on the
     * call type.
     */
    private boolean isQueueCallbackTask = false;
    /**
     * Maps listener type to implementation; `getImpl()` reads the CDR_IMPL entry.
     */
    private CDRListenerObjects<ACDParticipant> listeners = new CDRListenerObjects<>();
    private boolean queueTimedOut;

    public ACDParticipantProxy(CDRLoggerBase logger, CDRSessionProxy session, ACDParticipantParams params) {
        super(logger, session, params);
        callToProcess = params.getCallToProcess();
        skillList = params.getSkillList();

        if (skillList != null && !skillList.isEmpty()) {
            skillId = skillList.iterator().next();
        }

        // Only listeners with a session implementation get an ACD implementation. The others have
        // none, and every forwarding loop below skips them through its null check.
        logger.getListeners().runForAll((listener) -> {
            if (sessionProxy.getImpl(listener) != null) {
                listeners.put(listener, sessionProxy.getImpl(listener).createACDParticipant(
                        params
                                .update()
                                .setCallToProcess(proxyToImpl(params.getCallToProcess(), listener))
                                .setIVR(proxyToImpl(params.getIvr(), listener)).build()));
            }
        });

        if (params.isVoicemailRecording()) {
            setFlag(9, true);
        }

        // Only the main participant's call sets the skill custom value to the first skill and is
        // told it entered the skill queue.
        if (callToProcess != null) {
            if (sessionProxy.getMainParticipant() == callToProcess) {
                if (skillList != null && !skillList.isEmpty()) {
                    sessionProxy.setSkillCAV(skillList.iterator().next());
                }

                if (callToProcess instanceof ChannelParticipantProxy) {
                    ((ChannelParticipantProxy) callToProcess).enteredSkillQueue(createTime, this);
                }
            }
        }

        if (needsDSNotifications()) {
            // Sends the whole skill list, not just `skillId`.
            sessionProxy.getEventNotifier().onCallEnteredSkillQueue(createTime, sessionProxy, skillList);
        }
    }

    @Override
    public String toString() {
        return "{p:" + "acd[" + sessionProxy.id + ":" + id + "]" + " skills=" + skillList + "}";
    }

    public final ACDParticipantImpl getImpl() {
        return (ACDParticipantImpl) listeners.get(CDRListenerType.CDR_IMPL);
    }

    /**
     * Returns null after logging a warning when the listener has no implementation; callers must
     * check.
     */
    public final ACDParticipant getImpl(CDRListener listener) {
        ACDParticipant res = listeners.get(listener.getType());
        if (res == null) {
            log.warn("Participant impl " + listener.getType() + " is null for " + this.toString());
        }
        return res;
    }

    public Collection<Long> getSkillList() {
        return skillList;
    }

    /**
     * <p/>
     * CDRCallback implementation
     *
     * @param ts
     * @param reason
     */
    @Override
    public void leftAgentQueue(long ts, SegmentEvent reason) {
        // The timestamp is normalized once, so the log and every listener see the same value.
        final long timeStamp = CDRUtil.fillTimeStamp(ts);
        log.debug(getLabel() + ".leftAgentQueue( timeStamp=" + formatTime(timeStamp) + ", reason=" + reason + ")");
        if (callToProcess != null && callToProcess instanceof ChannelParticipantProxy) {
            if (reason == SegmentEvent.ANSWERED) {
                ((ChannelParticipantProxy) callToProcess).answeredByAgent(timeStamp);
            }
        } else {
            log.warn("ACDParticipant " + id + " leftAgentQueue() has no callToProcess specified");
        }
        logger.getListeners().runForAll((listener) -> {
            if (getImpl(listener) != null) {
                getImpl(listener).leftAgentQueue(timeStamp, reason);
            }
        });
    }

    public boolean queueTimedOut() {
        return queueTimedOut;
    }

    @Override
    public void leftACDQueue(long ts, SegmentEvent reason) {
        final long timeStamp = CDRUtil.fillTimeStamp(ts);
        log.debug(getLabel() + ".leftACDQueue( timeStamp=" + formatTime(timeStamp) + ", reason=" + reason + ")");
        // Latched for the rest of the participant's life and read through `queueTimedOut()`.
        if (reason == SegmentEvent.QUEUE_TIMEOUT) {
            queueTimedOut = true;
        }

        // Only an answer is passed to the proxy-level call here; the implementations handle the
        // other reasons.
        if (callToProcess != null && callToProcess instanceof ChannelParticipantProxy) {
            if (reason == SegmentEvent.ANSWERED) {
                ((ChannelParticipantProxy) callToProcess).answeredByAgent(timeStamp);
            }
        } else {
            log.warn("ACDParticipant " + id + " leftACDQueue() has no callToProcess specified");
        }

        logger.getListeners().runForAll((listener) -> {
                    if (getImpl(listener) != null) {
                        getImpl(listener).leftACDQueue(timeStamp, reason);
                    }
                });

        // Notifications run after the listeners have processed the exit. They go in order: left
        // queue, then answered (with the skill and agent from the last `enteredAgentQueue`), then
        // timeout.
        if (needsDSNotifications()) {
            sessionProxy.getEventNotifier().onCallLeftSkillQueue(timeStamp, sessionProxy, skillList);
            if (reason == SegmentEvent.ANSWERED) {
                sessionProxy.getEventNotifier().onCallAnsweredByAgent(timeStamp, sessionProxy, skillId, agentId);
            }
            if (reason == SegmentEvent.QUEUE_TIMEOUT) {
                sessionProxy.getEventNotifier().onSkillTransferTimeout(timeStamp, sessionProxy);
            }
        }
    }

    @Override
    boolean needsDSNotifications() {
        // A queue callback task is always reported when notifications are enabled; otherwise the
        // call to process must be of a tracked type.
        return sessionProxy.isNotificationEnabled()
                && (isQueueCallbackTask || isTrackedCallType(callToProcess));
    }

    @Override
    public void invalidateParticipant() {
        if (log.isTraceEnabled()) {
            log.trace(getLabel() + ".invalidateParticipant()");
        }

        logger.getListeners().runForAll((listener) -> {
                    if (getImpl(listener) != null) {
                        getImpl(listener).invalidateParticipant();
                    }
                });
    }

    @Override
    public void setCallToProcess(ChannelParticipant callToProcess) {
        log.debug(getLabel() + ".setCallToProcess( callToProcess=" + callToProcess + " )");
        this.callToProcess = callToProcess;
        logger.getListeners().runForAll((listener) -> {
                    if (getImpl(listener) != null) {
                        getImpl(listener).setCallToProcess(proxyToImpl(callToProcess, listener));
                    }
                }
        );
    }

    @Override
    public void setFlag(final int flagBitNumber, final boolean set) {
        super.setFlag(flagBitNumber, set);
        // flag 45 marks a queue callback task
        if (flagBitNumber == 45 && set) {
            isQueueCallbackTask = true;
            // A task with no call to process sends its queue-entry notification here, stamped with
            // `createTime` so the event keeps the original entry time.
            if (callToProcess == null && sessionProxy.isNotificationEnabled()) {
                sessionProxy.getEventNotifier().onCallEnteredSkillQueue(createTime, sessionProxy, skillList);
            }
        }
    }

    @Override
    public void enteredAgentQueue(AgentParticipant agent) {
        // Kept on the proxy for the answered notification sent from `leftACDQueue`.
        skillId = agent.getSkillId();
        agentId = agent.getUserId();
        // The session skill is set (with session flag 15) when the queued call is the main one. It
        // is also set when this ACD is itself the main participant or the call type is PREVIEW.
        // The agent value is set in every case.
        if (callToProcess != null && sessionProxy.getMainParticipant() == callToProcess) {
            sessionProxy.setFlag(15, true);
            sessionProxy.setSkillCAV(skillId);
        } else if (sessionProxy.getMainParticipant() == this || callType == CallType.PREVIEW) {
            sessionProxy.setSkillCAV(skillId);
        }

        sessionProxy.setAgentCAV(agentId, agent.getStationInfo());

        log.debug(getLabel() + ".enteredAgentQueue( " + agent + ")");
        logger.getListeners().runForAll((listener) -> {
                    if (getImpl(listener) != null) {
                        getImpl(listener).enteredAgentQueue(proxyToImpl(agent, listener));
                    }
                }
        );
    }

    @Override
    public void setQueueCallback(Long skillId, String phoneNumber) {
        if (log.isTraceEnabled()) {
            log.trace(getLabel() + ".setQueueCallback(" + skillId + ", " + phoneNumber + ")");
        }

        logger.getListeners().runForAll((listener) -> {
                    if (getImpl(listener) != null) {
                        // A null skill falls back to the proxy's current `skillId`, which may
                        // itself still be null.
                        getImpl(listener).setQueueCallback(skillId == null ? this.skillId : skillId, phoneNumber);
                    }
                }
        );
    }

    public ChannelParticipant getCallToProcess() {
        return callToProcess;
    }

}
