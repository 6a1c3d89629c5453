package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.conf.CachedValue;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.ConferenceException;
import com.syratec.cc.interfaces.MaxSimultaneousRecordingsReachedException;
import com.syratec.cc.interfaces.RecordingException;
import com.syratec.cc.interfaces.RecordingInProgressException;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupPromptValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.agent.AgentUserGroupValue;
import com.syratec.cc.objects.AgentObjectsConvertor;
import com.syratec.cc.ui.common.CallSession;
import com.syratec.cti.verint.SessionRecordingManagement;
import com.syratec.cti.verint.Verint;
import com.syratec.cti.verint.ris.ContentType;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.IllegalCallStateException;
import com.syratec.inf.interfaces.RecordUtil;
import com.syratec.inf.interfaces.UserKeyValue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CCAgentSessionImpl extends CCUserSessionImpl implements CCAgentSession, CallSnapshotMessenger {
    /**
     * Upper bound on the number of call sessions kept per agent session. It is read on every
     * registration, so a changed value takes effect the next time a session is added.
     */
    private static final CachedValue<Integer> CALL_SESSIONS_LIMIT;

    /**
     * Volatile because the start and stop paths may run on different threads. It records whether
     * this session itself started the current recording.
     */
    private volatile boolean wasRecorded;

    private Call callLeg;

    /**
     * Guarded by its own monitor. Every access goes through synchronized blocks on this list.
     */
    private final List<CallSession> callSessions = new LinkedList<CallSession>();

    private static final void leaveConference_aroundBody72(CCAgentSessionImpl ajc$this$, String callID1, Long dispID1, long dispTimeout, String dispCallID, JoinPoint ajc$aroundClosure) {
        try {
            try {
                ajc$this$.leaveConference_NR(callID1, dispID1, dispTimeout, dispCallID);
            } catch (ConferenceException e) {
                ajc$this$.log.warn(e.getMessage(), e);
                throw new IllegalCallStateException(e.getMessage());
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * This wrapper logs the call and its return around leaveConference. Any RuntimeException is
     * logged at info level and rethrown as a VCCServerRuntimeException, keeping the message and
     * the cause. The other *$advice methods in this class follow the same pattern.
     */
    private static final Object leaveConference_aroundBody73$advice(CCAgentSessionImpl ajc$this$, String callID1, Long dispID1, long dispTimeout, String dispCallID, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            leaveConference_aroundBody72(ajc$this$, callID1, dispID1, dispTimeout, dispCallID, ajc$aroundClosure);
            // The wrapped method returns void, so the wrapper always returns null.
            Object ajc$ret = null;
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void registerCallSession_aroundBody74(CCAgentSessionImpl ajc$this$, CallSession callSession1, JoinPoint ajc$aroundClosure) {
        // Adding and trimming happen under the list's own lock, so a reader never sees it above
        // the limit. The LinkedList is not thread-safe by itself.
        synchronized (ajc$this$.callSessions) {
            ajc$this$.callSessions.add(callSession1);
            // Trims from the head so the oldest sessions go first and at most CALL_SESSIONS_LIMIT
            // remain. Math.max keeps a negative limit at zero, which empties the list, including
            // the session just added. With a limit of 3 and sessions A, B, C, adding D leaves B,
            // C, D.
            while (ajc$this$.callSessions.size() > Math.max(0, CALL_SESSIONS_LIMIT.get())) {
                ajc$this$.callSessions.remove(0);
            }
        }
    }

    private static final Object registerCallSession_aroundBody75$advice(CCAgentSessionImpl ajc$this$, CallSession callSession1, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            registerCallSession_aroundBody74(ajc$this$, callSession1, ajc$aroundClosure);
            Object ajc$ret = null;
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns a snapshot of the registered call sessions in the order they were added, oldest
     * first.
     */
    private static final List getCallSessions_aroundBody76(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure) {
        List callSessions1;
        synchronized (ajc$this$.callSessions) {
            // Returns a copy taken under the lock, so callers can iterate or change the result
            // without holding the lock or touching the session's list.
            callSessions1 = new ArrayList<CallSession>(ajc$this$.callSessions);
        }
        return callSessions1;
    }

    private static final Object getCallSessions_aroundBody77$advice(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            Object ajc$ret = getCallSessions_aroundBody76(ajc$this$, ajc$aroundClosure);
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void startRecordingCall_aroundBody78(CCAgentSessionImpl ajc$this$, String callSessionId, JoinPoint ajc$aroundClosure) {
        try {
            ajc$this$.checkAccessSession();
            /* Ignore request if recording is already in progress */
            if (ajc$this$.ccs.getRecordingManager().isCallBeingRecorded(ajc$this$.callLeg)) {
                ajc$this$.log.debug("Recording is already in progress: callSessionId=" + callSessionId);
                return;
            }

            try {
                ajc$this$.ccs.getRecordingManager().startRecordingCall(callSessionId, true);
                // Set only after the manager accepts the start. stopRecordingCall uses this flag
                // to let the agent stop a recording it started.
                ajc$this$.wasRecorded = true;
            } catch (RecordingInProgressException e) {
                ajc$this$.log.error("startRecordingCall ", e);
            } catch (MaxSimultaneousRecordingsReachedException e) {
                throw e;
            } catch (Exception e) {
                throw new RecordingException(e.getMessage(), e);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static final Object startRecordingCall_aroundBody79$advice(CCAgentSessionImpl ajc$this$, String callSessionId, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            startRecordingCall_aroundBody78(ajc$this$, callSessionId, ajc$aroundClosure);
            Object ajc$ret = null;
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void stopRecordingCall_aroundBody80(CCAgentSessionImpl ajc$this$, String callSessionId, JoinPoint ajc$aroundClosure) {
        ajc$this$.checkAccessSession();

        // callLeg must be set before this is called. Otherwise the chain of calls throws a
        // NullPointerException, which the wrapper turns into a VCCServerRuntimeException.
        Long campId = ajc$this$.callLeg.getCallInfo().getCampaignId();
        final boolean isAgentAutoRecorded = ajc$this$.ccs.getAgentStateManager().isAgentAutoRecorded(ajc$this$.userId);
        final boolean isCampaignAutoRecorded = ajc$this$.ccs.getCampaignController().getCampaignFlag(campId, 24);
        final boolean isCampaignAgentControledRecorded = ajc$this$.ccs.getCampaignController().getCampaignFlag(campId, 56);
        // The recording can be stopped if the agent and campaign flags allow it, or if this
        // session started the recording itself. An agent can therefore always stop a recording it
        // started, even on an auto-recorded campaign.
        final boolean canBeStopped = RecordUtil.recordCanBeStopped(isAgentAutoRecorded, isCampaignAutoRecorded, isCampaignAgentControledRecorded) || ajc$this$.wasRecorded();
        ajc$this$.log.debug("stopRecordingCall "
                + "canBeStopped = " + canBeStopped
                + " wasRecorded = " + ajc$this$.wasRecorded());

        // When stopping is not allowed, the call returns quietly and wasRecorded keeps its value.
        if (!canBeStopped) {
            return;
        }

        ajc$this$.ccs.getRecordingManager().stopRecordingCall(callSessionId);
        // This is cleared only after the manager's stop call returns. If that call throws, the
        // flag stays true, so a later stop is still allowed.
        ajc$this$.wasRecorded = false;
    }

    private static final Object stopRecordingCall_aroundBody81$advice(CCAgentSessionImpl ajc$this$, String callSessionId, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            stopRecordingCall_aroundBody80(ajc$this$, callSessionId, ajc$aroundClosure);
            Object ajc$ret = null;
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void pauseVerintCallRecording_aroundBody82(CCAgentSessionImpl ajc$this$, String callSessionId, ContentType contentType, String requestor, JoinPoint ajc$aroundClosure) {
        try {
            ajc$this$.checkAccessSession();
            Verint verint = ajc$this$.ccs.getVerint();
            // Without a Verint integration, the request is logged and dropped with no error to the
            // caller.
            if (verint == null) {
                ajc$this$.log.warn("Verint is not configured for " + ajc$this$.username + " id:" + ajc$this$.userId);
                return;
            }
            SessionRecordingManagement sessionMgmt = verint.getSessionRecordingManagement();
            // The pause request is asynchronous. Its outcome reaches the caller only through these
            // callbacks, which only log, so this method returns before the pause is accepted or
            // rejected. The recording is keyed by the user id, not by callSessionId. callSessionId
            // appears only in the log lines.
            sessionMgmt.pauseRecord(ajc$this$.userId.toString(), contentType, requestor, new SessionRecordingManagement.Callback() {
                @Override
                public void onAccept() {
                    ajc$this$.log.debug("pauseVerintCallRecording accepted callSessionId=" + callSessionId + " contentType=" + contentType + " requestor=" + requestor);
                }

                @Override
                public void onReject() {
                    ajc$this$.log.debug("pauseVerintCallRecording rejected callSessionId=" + callSessionId + " contentType=" + contentType + " requestor=" + requestor);
                }

                @Override
                public void onFailure(Throwable e) {
                    ajc$this$.log.error("pauseVerintCallRecording failed callSessionId=" + callSessionId + " contentType=" + contentType + " requestor=" + requestor, e);
                }
            });
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static final Object pauseVerintCallRecording_aroundBody83$advice(CCAgentSessionImpl ajc$this$, String callSessionId, ContentType contentType, String requestor, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            pauseVerintCallRecording_aroundBody82(ajc$this$, callSessionId, contentType, requestor, ajc$aroundClosure);
            Object ajc$ret = null;
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void resumeVerintCallRecording_aroundBody84(CCAgentSessionImpl ajc$this$, String callSessionId, ContentType contentType, String requestor, JoinPoint ajc$aroundClosure) {
        try {
            ajc$this$.checkAccessSession();
            Verint verint = ajc$this$.ccs.getVerint();
            // A missing Verint integration means a logged no-op, the same as for pause.
            if (verint == null) {
                ajc$this$.log.warn("Verint is not configured for " + ajc$this$.username + " id:" + ajc$this$.userId);
                return;
            }
            SessionRecordingManagement sessionMgmt = verint.getSessionRecordingManagement();
            // Works like the pause request: asynchronous, keyed by user id, with the outcome only
            // logged.
            sessionMgmt.resumeRecord(ajc$this$.userId.toString(), contentType, requestor, new SessionRecordingManagement.Callback() {
                @Override
                public void onAccept() {
                    ajc$this$.log.debug("resumeVerintCallRecording accepted callSessionId=" + callSessionId + " contentType=" + contentType + " requestor=" + requestor);
                }

                @Override
                public void onReject() {
                    ajc$this$.log.debug("resumeVerintCallRecording rejected callSessionId=" + callSessionId + " contentType=" + contentType + " requestor=" + requestor);
                }

                @Override
                public void onFailure(Throwable e) {
                    ajc$this$.log.error("resumeVerintCallRecording failed callSessionId=" + callSessionId + " contentType=" + contentType + " requestor=" + requestor, e);
                }
            });
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static final Object resumeVerintCallRecording_aroundBody85$advice(CCAgentSessionImpl ajc$this$, String callSessionId, ContentType contentType, String requestor, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            resumeVerintCallRecording_aroundBody84(ajc$this$, callSessionId, contentType, requestor, ajc$aroundClosure);
            Object ajc$ret = null;
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Builds one AgentUserGroupValue for each cached skill. The access check runs before any cache
     * data is read.
     */
    private static final Collection getAllSkills_aroundBody86(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure) {
        ajc$this$.log.info("Attempting to getAllSkills");

        ajc$this$.checkAccessSession();

        // Java agents see only themselves as skill members unless disabled by configuration
        final boolean isJavaAgent = AgentApplicationType.JAVA_AGENT == ajc$this$.getApplicationType();
        // Only the presence of the property matters. Any value, even an empty one, turns off the
        // single-agent skill view.
        final boolean disableJavaAgentSkillPack = LocalHomes.getVccConfigHome(false).getPropertyValue("com.syratec.cc.spi.CCAgentSessionImpl.disableJavaAgentSkillPack") != null;
        ajc$this$.log.info("disableJavaAgentSkillPack = " + disableJavaAgentSkillPack + "; isJavaAgent = " + isJavaAgent);

        Collection values = new ArrayList();
        for (UserGroupFullValue value : ajc$this$.ccs.getObjectsManager().getCache().getSkills().getValues()) {
            long[] users;
            // In that view each skill's member list holds either just this agent or nobody. A Java
            // agent therefore never sees which other agents belong to a skill.
            if (isJavaAgent && !disableJavaAgentSkillPack) {
                // Set agents assigned to a skill to just current Agent
                final Long agentId = ajc$this$.getUserId();
                // agentId is boxed, so equals compares it with the boxed key id by value.
                // Reference comparison on Long would fail for large ids.
                final boolean currentAgentIsInSkill = Arrays.stream(value.getUserKeys()).anyMatch(key -> agentId.equals(key.getId()));
                users = currentAgentIsInSkill ? new long[]{agentId} : new long[0];
            } else {
                // In every other case, all member ids are copied in the same order as the skill's
                // user keys.
                UserKeyValue[] userKeys = value.getUserKeys();
                users = new long[userKeys.length];
                for (int i = 0; i < users.length; i++) {
                    users[i] = userKeys[i].getId();
                }
            }

            // Prompt ids are copied in the skill's order. A skill with no prompts gets an empty
            // array rather than null.
            UserGroupPromptValue[] prompts = value.getPrompts();
            long[] userGroupPromptIds = new long[prompts.length];
            for (int i = 0; i < prompts.length; i++) {
                userGroupPromptIds[i] = prompts[i].getPromptId();
            }
            values.add(new AgentUserGroupValue(value.getId(), value.getName(), value.getMotD(), value.getFlags(), users, userGroupPromptIds));
        }
        ajc$this$.log.info("Got " + values.size() + " skill(s)");

        return values;
    }

    private static final Object getAllSkills_aroundBody87$advice(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            Object ajc$ret = getAllSkills_aroundBody86(ajc$this$, ajc$aroundClosure);
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    // Campaigns available to this user
    private static final Collection getAvailableCampaigns_aroundBody88(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure) {
        ajc$this$.log.info("Attempting to getCampaignsForUser " + ajc$this$.username);

        ajc$this$.checkAccessSession();

        Collection cmp = ajc$this$.ccs.getCampaignsForUser(ajc$this$.getUserId());
        ajc$this$.log.info("Got campaigns for user " + ajc$this$.username + " " + cmp.size());
        return cmp;
    }

    private static final Object getAvailableCampaigns_aroundBody89$advice(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            Object ajc$ret = getAvailableCampaigns_aroundBody88(ajc$this$, ajc$aroundClosure);
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }


    // All campaigns from the cache
    private static final Collection getCampaigns_aroundBody90(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure) {
        ajc$this$.log.info("Attempting to getCampaigns");

        ajc$this$.checkAccessSession();
        // Every cached campaign is converted, with no filtering by user. Compare
        // getAvailableCampaigns.
        Collection result = ajc$this$.getCache().getCampaigns().getValues()
                .stream()
                .map(AgentObjectsConvertor::convert)
                .collect(Collectors.toList());
        // The guard skips building the message string when info logging is off.
        if (ajc$this$.log.isInfoEnabled()) {
            ajc$this$.log.info("Got " + result.size() + " campaign(s)");
        }
        return result;
    }

    private static final Object getCampaigns_aroundBody91$advice(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            Object ajc$ret = getCampaigns_aroundBody90(ajc$this$, ajc$aroundClosure);
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

}
