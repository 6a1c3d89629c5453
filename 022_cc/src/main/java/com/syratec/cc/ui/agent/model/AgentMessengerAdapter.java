/*
 * Implements every method of the agent messenger with an empty body, so a subclass in this package
 * extends it and overrides only the messages it handles. Any message it does not override is
 * dropped with no effect. The class holds no state and makes no calls, so the order in which
 * messages arrive matters only to the overriding code.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.ActiveCallInfo;
import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.RecordingInfo;
import com.syratec.cc.interfaces.RtpQualityInfo;
import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.messenger.agent.AgentMessenger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/** Takes none of the agent messages; the desktop's readers of the agent topic override the ones they take. */
class AgentMessengerAdapter implements AgentMessenger {

    /**
     * The domain-wide object notices come first. A removal carries only the ids of the removed
     * objects. An update carries the new values with no element type, so an override has to check
     * them against the object type.
     */
    public void objectRemoved(Long domainId, ObjectType objectType, Set<Long> objectIds) {
    }

    public void objectUpdated(Long domainId, ObjectType objectType, Collection<?> values) {
    }

    public void userUpdated(long agentId, UserInfo userInfo) {
    }

    public void crmSessionAdded(long agentId, CRMSessionValue crmSession) {
    }

    public void crmRecordChanged(long agentId, CRMRecordValue crmRecord) {
    }

    /**
     * The call notices from here on are keyed by the agent id first. Each empty body ignores the
     * call leg, the call info and the dial result alike.
     */
    public void makeCallResult(long agentId, String callID, String number, AppType appType, DialResult dialResult) {
    }

    public void callReparked(long agentID, CallLegAddress address, CallInfo callInfo, DialResult reason) {
    }

    public void consultCallDisconnected(long agentID) {
    }

    public void callInfoUpdate(long agentID, CallInfo callInfo) {
    }

    public void parkedCallDisconnected(long agentID, String legID) {
    }

    public void callDisconnected(long agentID, String legID, boolean isSystemDispositioned) {
    }

    public void consultCallConnected(long agentID, String legID, CallLegAddress address) {
    }

    public void conferenceCallConnected(long agentID, String legID, CallLegAddress address) {
    }

    public void playDone(long agentID, long promptID) {
    }

    public void newVoicemail(long agentId, VoicemailValue voicemail) {
    }

    public void voicemailRevoked(long agentId, long voicemailId, boolean isNew) {
    }

    /**
     * The parked calls arrive together as one list in a single message, not one call at a time.
     */
    public void parkCallsList(long agentID, ArrayList<CallInfo> parkedCalls) {
    }

    public void activeCallInfo(long agentID, ActiveCallInfo activeInfo, boolean isDisconnected) {
    }

    public void qualityInfo(long agentID, RtpQualityInfo qualityInfo) {
    }

    public void recordingInfo(long agentID, String callSessionId, RecordingInfo recInfo) {
    }
}
