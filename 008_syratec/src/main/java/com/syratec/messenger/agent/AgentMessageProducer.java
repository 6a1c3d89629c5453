/*
 * Implements AgentMessenger on the sending side. Each callback wraps its arguments in the matching
 * notification message and hands it to the CallCenterService's publishing service, which is
 * fetched from ccs on every publish. The two disconnect callbacks publish while holding the
 * agent's read lock from ccs.getUserLock. The two object-update callbacks drop object types that
 * the shared AgentObjectsConvertor does not support.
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
import com.syratec.cc.objects.AgentObjectsConvertor;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.ObjectsConvertor;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.inf.notification.NotificationMessage;
import com.syratec.messenger.objects.ObjectUpdateNotification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;

public final class AgentMessageProducer implements AgentMessenger {

    /**
     * Supplies both the publishing service and the per-agent locks used by publishLock.
     */
    private final CallCenterService ccs;
    /**
     * One convertor is shared by all producers and exposed through getConvertor, so the type
     * filter used here is the same object other callers get.
     */
    private static final AgentObjectsConvertor CONVERTOR = new AgentObjectsConvertor();

    public AgentMessageProducer(CallCenterService ccs) {
        this.ccs = ccs;
    }

    @Override
    public void userUpdated(long agentId, UserInfo userInfo) {
        publish(new UserUpdatedNotification.Message(agentId, userInfo));
    }

    @Override
    public void crmSessionAdded(long agentId, CRMSessionValue crmSession) {
        publish(new CRMSessionCreatedMessage(agentId, crmSession));
    }

    @Override
    public void crmRecordChanged(long agentId, CRMRecordValue crmRecord) {
        publish(new CRMRecordChangedMessage(agentId, crmRecord));
    }

    @Override
    public void makeCallResult(long agentId, String callID,
                               String number, AppType appType, DialResult dialResult) {
        // Through AgentCallIDMessage, callID becomes the "callSessionId" property and dialResult
        // the object body; number and appType are added as extra properties.
        publish(new MakeCallResultNotification.Message(agentId, callID, number, appType, dialResult));
    }

    @Override
    public void callReparked(long agentID, CallLegAddress address,
                             CallInfo callInfo, DialResult reason) {
        publish(new CallReparkedNotification.Message(agentID, address, callInfo, reason));
    }

    @Override
    public void consultCallDisconnected(long agentID) {
        publish(new ConsultCallDisconnectNotification.Message(agentID));
    }

    @Override
    public void callInfoUpdate(long agentID, CallInfo callInfo) {
        publish(new CallInfoUpdateNotification.Message(agentID, callInfo));
    }

    @Override
    public void parkedCallDisconnected(long agentID, String legID) {
        // Only this callback and callDisconnected go through publishLock; every other callback
        // here publishes without taking the agent lock.
        publishLock(new ParkedCallDisconnectNotification.Message(agentID, legID), agentID);
    }

    @Override
    public void callDisconnected(long agentID, String legID, boolean isSystemDispositioned) {
        // legID serves as both the call-session property and the String body of the message built
        // by CallDisconnectedNotification.
        publishLock(new CallDisconnectedNotification.Message(agentID, legID, isSystemDispositioned), agentID);
    }

    @Override
    public void consultCallConnected(long agentID, String legID, CallLegAddress address) {
        publish(new ConsultCallConnectedNotification.Message(agentID, legID, address));
    }

    @Override
    public void conferenceCallConnected(long agentID, String legID, CallLegAddress address) {
        publish(new ConferenceCallConnectedNotification.Message(agentID, legID, address));
    }

    @Override
    public void playDone(long agentID, long promptID) {
        publish(new PlayDoneNotification.Message(agentID, promptID));
    }

    @Override
    public void newVoicemail(long agentId, VoicemailValue voicemail) {
        publish(new NewVoicemailNotification.Message(agentId, voicemail));
    }

    @Override
    public void voicemailRevoked(long agentId, long voicemailId, boolean isNew) {
        publish(new VoicemailRevokedNotification.Message(agentId, voicemailId, isNew));
    }

    @Override
    public void parkCallsList(long agentID, ArrayList<CallInfo> parkedCalls) {
        publish(new ParkCallsListNotification.Message(agentID, parkedCalls));
    }

    @Override
    public void activeCallInfo(long agentID, ActiveCallInfo activeInfo, boolean isDisconnected) {
        publish(new ActiveCallInfoNotification.Message(agentID, activeInfo, isDisconnected));
    }

    @Override
    public void qualityInfo(long agentID, RtpQualityInfo qualityInfo) {
        publish(new RtpQualityInfoNotification.Message(agentID, qualityInfo));
    }

    @Override
    public void objectRemoved(Long domainId, ObjectType objectType, Set<Long> objectIds) {
        // Unsupported object types are dropped silently: nothing is published and no error is
        // raised.
        if (typeSupported(objectType)) {
            publish(new ObjectUpdateNotification.ObjectsRemovedMessage("agent", domainId, objectType, objectIds));
        }
    }

    @Override
    public void objectUpdated(Long domainId, ObjectType objectType, Collection values) {
        if (typeSupported(objectType)) {
            // values is passed on as the raw Collection received, under the "agent" channel and
            // the given domain.
            publish(new ObjectUpdateNotification.ObjectsUpdatedMessage("agent", domainId, objectType, values));
        }
    }


    // Publishes while holding the agent's read lock, if the agent has one.
    private void publishLock(NotificationMessage msg, long agentID) {
        // getUserLock may return null, and in that case publish runs with no locking at all.
        ReadWriteLock lock = ccs.getUserLock(agentID);
        if (lock != null) {
            // The lock is taken before the try, so the finally block only unlocks a lock this
            // thread actually holds. A read lock lets several publishers for the same agent run
            // together while excluding any holder of the write lock.
            lock.readLock().lock();
        }
        try {
            publish(msg);
        } finally {
            if (lock != null) {
                lock.readLock().unlock();
            }
        }
    }

    private void publish(NotificationMessage msg) {
        // Runtime exceptions from publishMessage propagate to the callback's caller; nothing in
        // this class catches them.
        ccs.getPublishingService().publishMessage(msg);
    }

    @Override
    public void recordingInfo(long agentID, String callSessionId, RecordingInfo recInfo) {
        publish(new AutoRecordingInfoNotification.Message(agentID, callSessionId, recInfo));
    }

    private static boolean typeSupported(ObjectType objectType) {
        // Delegates to the shared convertor; only objectRemoved and objectUpdated call it.
        return CONVERTOR.typeSupported(objectType);
    }

    /**
     * Exposes the static convertor so other code can apply the same type-support rules used by the
     * object callbacks.
     */
    public static ObjectsConvertor getConvertor() {
        return CONVERTOR;
    }
}
