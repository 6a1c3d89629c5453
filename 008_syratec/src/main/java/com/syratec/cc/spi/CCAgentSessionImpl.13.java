package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.conf.CachedValue;
import com.syratec.cc.connectors.ConnectorExecutionResultInfo;
import com.syratec.cc.interfaces.ActiveCallInfo;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.RecordingInfo;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.agent.AgentCRMFieldInfoLight;
import com.syratec.cc.interfaces.agent.AgentIssueData;
import com.syratec.inf.IssueLoggerUtils;
import com.syratec.inf.WebAgentUtils;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.RecordUtil;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;

/**
 * Agent-side session: each public operation is split into a body method holding the logic and an
 * advice method that logs entry and exit and turns any RuntimeException into
 * VCCServerRuntimeException, so every UI call sees one exception type.
 */
public class CCAgentSessionImpl extends CCUserSessionImpl implements CCAgentSession, CallSnapshotMessenger {
    static private final CachedValue<String> CONNECTIVITY_TEST_URL;

    /**
     * Volatile because it is read by sendActiveCall and wasRecorded without locking.
     */
    private volatile boolean wasRecorded;

    /**
     * Logs the invocation and return; runtime failures are logged and rethrown as
     * VCCServerRuntimeException to notify UI that cc server has blocked
     * execution of some requested operation.
     */
    private static final Object processConnectorExecutionResult_aroundBody215$advice(CCAgentSessionImpl ajc$this,
            ConnectorExecutionResultInfo result, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            // The closure is never called; the body method is invoked directly in the next line.
            AroundClosure closure = ajc$aroundClosure;
            processConnectorExecutionResult_aroundBody214(ajc$this, result, thisJoinPoint);
            // Void operations return null to the caller of the advice.
            o = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            // Logged at info level with the session prefix so the failure can be traced to one
            // session before it is rethrown.
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            // The original exception is kept as the cause and its message is reused.
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns the agent states as held by the agent state manager, with no access check.
     */
    private static final Map getAgentStates_aroundBody216(CCAgentSessionImpl ajc$this, JoinPoint point) {
        return ajc$this.ccs.getAgentStateManager().getAgentStates();
    }

    private static final Object getAgentStates_aroundBody217$advice(CCAgentSessionImpl ajc$this,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getAgentStates_aroundBody216(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns the agent state values as held by the agent state manager, with no access check.
     */
    private static final Collection getAgentStateValues_aroundBody218(CCAgentSessionImpl ajc$this, JoinPoint point) {
        return ajc$this.ccs.getAgentStateManager().getAgentStateValues();
    }

    private static final Object getAgentStateValues_aroundBody219$advice(CCAgentSessionImpl ajc$this,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getAgentStateValues_aroundBody218(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void logIssue_aroundBody220(CCAgentSessionImpl ajc$this, String description,
            AgentIssueData agentIssueData, JoinPoint point) {
        // The issue record combines the agent's time and call session id with the domain and user
        // of this session; a null agentIssueData throws NullPointerException, which the advice
        // rethrows.
        IssueLoggerUtils.logIssue(new IssueLoggerUtils.IssueRecord(
                agentIssueData.getTime(), description, ajc$this.ccs.getDomainId(), ajc$this.userId, agentIssueData.getCallSessionId()));
    }

    private static final Object logIssue_aroundBody221$advice(CCAgentSessionImpl ajc$this, String description,
            AgentIssueData data, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            logIssue_aroundBody220(ajc$this, description, data, thisJoinPoint);
            o = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void sendParkedCalls_aroundBody222(CCAgentSessionImpl ajc$this, ArrayList parkedCalls,
            JoinPoint point) {
        // Each parked call is logged one by one only when debug is on, so the per-call loop costs
        // nothing otherwise.
        if (ajc$this.log.isDebugEnabled()) {
            parkedCalls.forEach((Consumer<CallInfo>) callInfo -> ajc$this._lambda$sendParkedCalls$13(callInfo));
        }
        // The list is sent whole as given, so an empty list still reaches the messenger.
        ajc$this.ccs.getAgentMessenger().parkCallsList(ajc$this.userId, parkedCalls);
    }

    private static final Object sendParkedCalls_aroundBody223$advice(CCAgentSessionImpl ajc$this, ArrayList parkedCalls,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            sendParkedCalls_aroundBody222(ajc$this, parkedCalls, thisJoinPoint);
            o = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void sendActiveCall_aroundBody224(CCAgentSessionImpl ajc$this, Call activeCallLeg,
            JoinPoint point) {
        // The leg is stored before the recording state is read, so anything reading the active leg
        // during the steps below sees the new call.
        ajc$this.setActiveCallLeg(activeCallLeg);
        Long campId = activeCallLeg.getCallInfo().getCampaignId();
        // Agent-level auto recording is one of three inputs to RecordUtil.recordCanBeStopped,
        // together with the two campaign flags read below.
        boolean cAutoAll = ajc$this.ccs.getAgentStateManager().isAgentAutoRecorded(ajc$this.userId);
        // campaign flags 24 and 56: automatic recording and recording control
        boolean cAuto = ajc$this.ccs.getCampaignController().getCampaignFlag(campId, 24);
        boolean cStop = ajc$this.ccs.getCampaignController().getCampaignFlag(campId, 56);
        boolean isRecorded = ajc$this.ccs.getRecordingManager().isCallBeingRecorded(activeCallLeg);
        // A live recording is reported only when the agent may stop it under the current agent and
        // campaign settings, or when this session has already recorded; otherwise the UI is told
        // the call is not recorded even if it is.
        isRecorded = (RecordUtil.recordCanBeStopped(cAutoAll, cAuto, cStop) || ajc$this.wasRecorded()) && isRecorded;
        // The second flag is the inverse of wasRecorded(), so it is true until this session has
        // recorded once.
        RecordingInfo recordingInfo = new RecordingInfo(isRecorded, !ajc$this.wasRecorded());
        // Call info and recording state go to the agent together, along with whether the leg is
        // already disconnected, so the UI can show a finished call without a second message.
        ajc$this.ccs.getAgentMessenger().activeCallInfo(ajc$this.userId, new ActiveCallInfo(activeCallLeg.getCallInfo(), recordingInfo), activeCallLeg.isDisconnected());
    }

    private static final Object sendActiveCall_aroundBody225$advice(CCAgentSessionImpl ajc$this, Call activeCallLeg,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            sendActiveCall_aroundBody224(ajc$this, activeCallLeg, thisJoinPoint);
            o = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getDomainSettings_aroundBody226(CCAgentSessionImpl ajc$this, JoinPoint point) {
        // Session access is checked before any settings are read, so a refused session gets
        // nothing back.
        ajc$this.checkAccessSession();
        return ajc$this.ccs.getConfigManager().getDomainSettings();
    }

    private static final Object getDomainSettings_aroundBody227$advice(CCAgentSessionImpl ajc$this,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getDomainSettings_aroundBody226(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean wasRecorded_aroundBody228(CCAgentSessionImpl ajc$this, JoinPoint point) {
        // The field is volatile, so a change made on another thread is seen here without locking.
        return ajc$this.wasRecorded;
    }

    private static final Object wasRecorded_aroundBody229$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            // The primitive result is boxed because advice methods return Object.
            o = Conversions.booleanObject(wasRecorded_aroundBody228(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * getAgentCRMFieldInfos
     *
     * @return a <code>List&lt;AgentCRMFieldInfoLight&gt;</code>
     */
    private static final List getAgentCRMFieldInfos_aroundBody230(CCAgentSessionImpl ajc$this, JoinPoint point) {
        ajc$this.log.debug("getAgentCRMFieldInfos started");
        // Access is checked before the cache is read, so a refused session never gets field data.
        ajc$this.checkAccessSession();
        // The cached values are copied first, so the loop works on a fixed snapshot even if the
        // cache changes during the call.
        final Collection crmFieldInfos = new ArrayList<>(ajc$this.ccs.getObjectsManager().getCache().getCRMFields().getValues());
        // Sized to the snapshot because each cached field yields exactly one agent field, in the
        // same order.
        final List agentFields = new ArrayList<>(crmFieldInfos.size());
        // Only name, id, view type, field type, data type and restrictions reach the agent; other
        // field data stays on the server.
        for (CRMFieldInfoLight field : (Collection<CRMFieldInfoLight>) crmFieldInfos) {
            agentFields.add(new AgentCRMFieldInfoLight(field.getName(), field.getId(), field.getViewType(),
                    field.getFieldType(), field.getDataType(), field.getRestrictions()));
        }
        ajc$this.log.debug("getAgentCRMFieldInfos finished");
        return agentFields;
    }

    private static final Object getAgentCRMFieldInfos_aroundBody231$advice(CCAgentSessionImpl ajc$this,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getAgentCRMFieldInfos_aroundBody230(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Always returns an https URL; a null host in the pair would throw NullPointerException here,
     * which the advice rethrows as VCCServerRuntimeException.
     */
    private static final String getWebAgentURL_aroundBody232(CCAgentSessionImpl ajc$this, JoinPoint point) {
        Pair p = WebAgentUtils.getWebAgentURL(ajc$this.ccs.getDomainId());
        String url;
        // A host is only used when ".vendor" occurs after its first character; any other host,
        // including one that starts with it, falls back to the fixed login address.
        if (((String) p.first).toLowerCase().lastIndexOf(".vendor") > 0) {
            url = "https://" + (String) p.first + (!StrUtils.isBlank((String) p.second) && !"0".equals(p.second) ? ":" + (String) p.second : "");
        } else {
            url = "https://login.vendor.example";
        }
        return url;
    }

    private static final Object getWebAgentURL_aroundBody233$advice(CCAgentSessionImpl ajc$this,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getWebAgentURL_aroundBody232(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean doesGracefulModeAllowManualCalls_aroundBody234(CCAgentSessionImpl ajc$this,
            JoinPoint point) {
        // Access is checked first; the graceful-mode rule itself is applied in
        // doesGracefulModeAllowManualCalls_.
        ajc$this.checkAccessSession();
        return ajc$this.doesGracefulModeAllowManualCalls_();
    }

    private static final Object doesGracefulModeAllowManualCalls_aroundBody235$advice(CCAgentSessionImpl ajc$this,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            // The primitive result is boxed because advice methods return Object.
            o = Conversions.booleanObject(doesGracefulModeAllowManualCalls_aroundBody234(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The value comes from the shared static CachedValue, so every agent session gets the same
     * URL.
     */
    private static final String getConnectivityTestURL_aroundBody236(CCAgentSessionImpl ajc$this, JoinPoint point) {
        return CONNECTIVITY_TEST_URL.get();
    }

    private static final Object getConnectivityTestURL_aroundBody237$advice(CCAgentSessionImpl ajc$this,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getConnectivityTestURL_aroundBody236(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }
}
