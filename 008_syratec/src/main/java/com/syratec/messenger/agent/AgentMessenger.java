/*
 * Callbacks for agent notifications, plus the configuration-object callbacks inherited from
 * ObjectMessenger. Each method declared here takes the agent's id first. On the receiving side, a
 * per-type consumer reads one message's payload and properties and calls exactly one of these
 * methods.
 */
package com.syratec.messenger.agent;

import com.syratec.cc.interfaces.ActiveCallInfo;
import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.RecordingInfo;
import com.syratec.cc.interfaces.RtpQualityInfo;
import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.messenger.objects.ObjectMessenger;

import java.util.ArrayList;

/**
 * Notifications for agents. The server sends them through AgentMessageProducer, one message per
 * call; on the receiving side AgentMessageConsumer turns each message back into the call.
 */
public interface AgentMessenger extends ObjectMessenger {

    void userUpdated(long agentId, UserInfo userInfo);

    void crmSessionAdded(long agentId, CRMSessionValue crmSession);

    void crmRecordChanged(long agentId, CRMRecordValue crmRecord);

    /**
     * callID comes from the message's "callSessionId" property and appType is parsed by name from
     * "ApplicationType"; the dial result is the payload.
     */
    void makeCallResult(long agentId, String callID, String number, AppType appType, DialResult dialResult);

    /**
     * reason is parsed by name from the "ReparkReason" property, so a name that DialResult lacks
     * fails the read before this is called.
     */
    void callReparked(long agentID, CallLegAddress address, CallInfo callInfo, DialResult reason);

    void consultCallDisconnected(long agentID);

    void callInfoUpdate(long agentID, CallInfo callInfo);

    void parkedCallDisconnected(long agentID, String legID);

    /**
     * isSystemDispositioned is read from the message property of the same name, while the leg id
     * is the payload.
     */
    void callDisconnected(long agentID, String legID, boolean isSystemDispositioned);

    /**
     * legID is read from the "callSessionId" property, the same way as for
     * conferenceCallConnected.
     */
    void consultCallConnected(long agentID, String legID, CallLegAddress address);

    void conferenceCallConnected(long agentID, String legID, CallLegAddress address);

    void playDone(long agentID, long promptID);

    void newVoicemail(long agentId, VoicemailValue voicemail);

    void voicemailRevoked(long agentId, long voicemailId, boolean isNew);

    void parkCallsList(long agentID, ArrayList<CallInfo> parkedCalls);

    /**
     * isDisconnected is filled from the message's "isDroppedActiveCall" property.
     */
    void activeCallInfo(long agentID, ActiveCallInfo activeInfo, boolean isDisconnected);

    void qualityInfo(long agentID, RtpQualityInfo qualityInfo);

    void recordingInfo(long agentID, String callSessionId, RecordingInfo recInfo);
}
