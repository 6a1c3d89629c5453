package com.syratec.cc.spi;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.cm.PlayerParams;
import com.syratec.cc.connectors.ConnectorExecutionResultInfo;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.agent.AgentCRMFieldInfoLight;
import com.syratec.cc.interfaces.agent.AgentIssueData;
import com.syratec.gast.AgentPresence;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.interfaces.CRMFieldInfoValue;
import com.syratec.inf.interfaces.CRMValue;
import com.syratec.inf.interfaces.DomainValue;
import com.syratec.inf.interfaces.IllegalCallStateException;
import com.syratec.inf.interfaces.OutOfHardwareResources;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.station.StationType;
import com.syratec.util.StrUtils;

import java.io.FileNotFoundException;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import javax.ejb.ObjectNotFoundException;

public class CCAgentSessionImpl extends CCUserSessionImpl implements CCAgentSession, CallSnapshotMessenger {

    private final Object callLegMutex = new Object();

    private volatile boolean wasRecorded;

    // Starts as true, reset to false during the first call to ready
    // or when this session replaces another one
    private boolean virginSession = true;

    private Call callLeg;

    private static int LOGOUT_LOCK_WAIT_TIME_SEC;

    @Override
    public void processConnectorExecutionResult(ConnectorExecutionResultInfo result) {
        getRemoteStub().processConnectorExecutionResult(result);
    }

    @Override
    public Map<Long, Integer> getAgentStates() {
        return ccs.getACDManager().getAgentStates();
    }

    @Override
    public Collection<AgentStateValue> getAgentStateValues() {
        return ccs.getACDManager().getAgentStateValues();
    }

    @Override
    public void logIssue(String description, AgentIssueData data) {
        log.warn("Agent issue: " + description + ", data: " + data);
    }

    /**
     * Prefers the CDR session of this agent's active leg when it belongs to the given call
     * session; otherwise falls back to the ACD manager's lookup by id.
     */
    private CDRSession getActiveCDRSession(String callSessionId) {
        Call callLeg = getActiveCallLeg(callSessionId);
        if (callLeg != null) {
            return callLeg.getCDRSession();
        }
        return ccs.getACDManager().getCDRSession(callSessionId);
    }

    public Call getActiveCallLeg() {
        return getActiveCallLeg(null);
    }

    // Returns null when a session id is given and the active leg belongs to another call session
    public Call getActiveCallLeg(String callSessionId) {
        synchronized (callLegMutex) {
            // A null id means any call session, so the active leg is returned unchanged; a null
            // active leg is returned as null for any id.
            if (callLeg != null && callSessionId != null && !callSessionId.equals(callLeg.getCallSessionID())) {
                return null;
            }
            return callLeg;
        }
    }

    /**
     * The debug line reads the leg's session id, so passing null here fails only when debug
     * logging is on; use dropActiveCallLeg to clear it.
     */
    void setActiveCallLeg(Call callLeg) {
        if (log.isDebugEnabled()) {
            log.debug("Set active call leg " + callLeg.getCallSessionID() + " for agent " + userId);
        }
        synchronized (callLegMutex) {
            this.callLeg = callLeg;
        }
    }

    private void dropActiveCallLeg() {
        if (log.isDebugEnabled()) {
            log.debug("Drop active call leg for agent " + userId);
        }
        synchronized (callLegMutex) {
            callLeg = null;
        }
    }

    @Override
    public void sendParkedCalls(ArrayList<CallInfo> parkedCalls) {
        // Logged first as a whole batch so the log shows every parked call even if sending one
        // fails part way.
        parkedCalls.forEach(info -> log.debug("Send parked call: " + info));
        for (CallInfo parkedCall : parkedCalls) {
            sendCallInfo(parkedCall);
        }
    }

    @Override
    public void sendActiveCall(Call activeCallLeg) {
        if (log.isDebugEnabled()) {
            log.debug(StrUtils.concat("Send active call: ", activeCallLeg.getCallSessionID(),
                    ", leg: ", activeCallLeg.getCallLegID()));
        }
        // The leg is already used for debug logging above, so this assertion only guards the calls
        // below when debug logging is off.
        assert (activeCallLeg != null);
        sendCallLeg(activeCallLeg);
        sendCallInfo(activeCallLeg.getCallInfo());
    }

    @Override
    public void toString(StringBuilder buf) {
        super.toString(buf);
        // Reads callLeg without callLegMutex, so the text may show a leg that is being replaced.
        if (callLeg != null)
            buf.append(';').append(callLeg);
    }

    @Override
    protected StationType checkStationType(LoginProperties loginProperties) throws InvalidAccountException {
        // Agents must name a station type; a blank value is rejected with code 24 before the
        // general check runs.
        if (StrUtils.isBlank(loginProperties.getStationType()))
            throw new InvalidAccountException(24);
        else
            return super.checkStationType(loginProperties);
    }

    @Override
    public String getLogId() {
        return "Agent: " + super.getLogId();
    }

    @Override
    public String getDomainSettings() {
        DomainValue domain = getDomain();
        return domain != null ? domain.getSettings() : null;
    }

    public boolean wasRecorded() {
        return wasRecorded;
    }

    @Override
    public List<AgentCRMFieldInfoLight> getAgentCRMFieldInfos() {
        // Unlike getDomainSettings, a null domain is not checked here before getCRM is called.
        DomainValue domain = getDomain();
        CRMValue crm = domain.getCRM();
        if (crm != null) {
            CCObjectsCache ccObjectCache = getCache();
            Collection<CRMFieldInfoValue> crmFieldInfos = null;
            try {
                // A missing CRM field set is treated like an empty one, and the method falls
                // through to an empty list.
                crmFieldInfos = ccObjectCache.getCRMFieldInfoValuesByCRM(crm);
            } catch (ObjectNotFoundException e) {
            }

            if (crmFieldInfos != null) {
                List<AgentCRMFieldInfoLight> agentCRMFieldInfos = new ArrayList<AgentCRMFieldInfoLight>();
                for (CRMFieldInfoValue fi : crmFieldInfos) {
                    agentCRMFieldInfos.add(new AgentCRMFieldInfoLight(fi.getFieldLabel(), fi.getReadOnly(), fi.getRequired(), fi.getDefaultValue(), fi.getValues(), fi.getAction().id(), fi.getDefaultCrmId(), fi.getValueHistoryEnabled()));
                }
                return agentCRMFieldInfos;
            }
        }

        // Returned when the domain has no CRM or its field infos cannot be found; this list is
        // immutable.
        return Collections.emptyList();
    }

    protected PlayerParams playPromptImpl(Long promptId)
            throws FileNotFoundException, IllegalCallStateException, OutOfHardwareResources
    {
        PlayerParams params = createPromptPlayerParams(ccs, promptId);
        return playEx(params);
    }

    protected PlayerParams playRecordingImpl(Long recordingID)
            throws FileNotFoundException, IllegalCallStateException, OutOfHardwareResources {
        return playEx(createRecordingPlayerParams(ccs, recordingID));
    }

    @Override
    public String getWebAgentURL() {
        String suffix = "";
        // An absent domain leaves the URL without a query string, so callers get the bare
        // configured URL.
        DomainValue domainValue = getDomain();
        if(domainValue != null) {
            suffix = "?tenantName=" + domainValue.getTenantShortName();
        }
        return VCCServerProperties.WEB_AGENT_URL + suffix;
    }

    private boolean doesGracefulModeAllowManualCalls_() {
        final String agentId = Long.toString(this.userId);

        // No presence record for this agent means manual calls are allowed.
        final AgentPresence agentPresence = this.ccs.getAgentPresenceManager().getAgentPresence(agentId);
        if (null == agentPresence) {
            return true;
        }

        // The legacy behavior is to allow manual call if graceful is not enabled at all
        if (! agentPresence.isGracefulModeOn()) {
            return true;
        }

        // The presence map is keyed by the task type name; a missing entry counts as not call
        // ready, so manual calls stay allowed.
        final Boolean isCallReady = (Boolean) agentPresence.getCurrentPresence().get(AcdTaskType.CALL.toString());
        // graceful mode is on. let's check current availability. if it is null it is safe to allow manual
        return null == isCallReady || ! isCallReady;
    }

    @Override
    public boolean doesGracefulModeAllowManualCalls() {
        return doesGracefulModeAllowManualCalls_();
    }

    @SuppressWarnings("unused")
    private Object writeReplace() throws ObjectStreamException {
        return getRemoteStub();
    }

    @Override
    public String getConnectivityTestURL() {
        return VCCServerProperties.CONNECTIVITY_CHECKER_URL;
    }

    protected interface UserTransformer<T> {

        T transform(UserValue user, TimeZone domainTimeZone);
    }

}
