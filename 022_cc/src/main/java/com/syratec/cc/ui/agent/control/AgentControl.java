/*
 * Static checks of whether the current call can be conferenced or transferred, and whether a
 * parked call may be transferred to or added to a conference. They read the call task and its info
 * from the callback's task manager. A missing call task counts as zero participants, and missing
 * task info counts as not an internal receiver. Parked calls are judged by converting their call
 * leg address type to an AddressType and asking the agent permissions.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.CallLegAddressType;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.AddressType;
import com.syratec.cc.ui.agent.model.AddressTypeConvertorVisitor;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.CallDataEx;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskInfo;
import com.syratec.cc.ui.agent.model.ParkedCall;

/**
 * a bag of static utilities methods
 */
public class AgentControl {
    private AgentControl() {
        // to prevent instantiation
    }

    public static int getConferenceParticipantsCount(AgentCallback callback) {
        CallTask callTask = callback.getTaskManager().getCallTask();
        return callTask == null ? 0 : callTask.getConferenceParticipants().size();
    }

    public static boolean isInternalReceiver(AgentCallback callback) {
        CallTaskInfo callTaskInfo = callback.getTaskManager().getCallTaskInfo();
        return callTaskInfo != null && callTaskInfo.isInternalReceiver();
    }

    public static boolean isCallConferenceable(AgentCallback callback) {
        return isCallOperableEx(callback);
    }

    public static boolean isCallTransferable(AgentCallback callback) {
        // Example: an operable call with one conference participant is conferenceable but not
        // transferable.
        return isCallOperableEx(callback) && getConferenceParticipantsCount(callback) == 0;
    }
    
    public static boolean isCallOperableEx(AgentCallback callback) {
        // All three must hold: the task manager reports an operable call, the station is not
        // restarting, and the agent is not the internal receiver.
        return callback.getTaskManager().callState().callOperable() &&
               !callback.restartingStation() &&
               !isInternalReceiver(callback);
    }

    /**
     * Only important for Conference or Transfer
     * @param parked the parked call, may be null
     * @param permissions the agent permissions
     * @return true if the Address type of the parked party is one of the "Allowed Types" in the permissions.
     */
    public static boolean canTransferTo(ParkedCall parked, final AgentPermissions permissions) {
        // A null parked call yields no type and so is never allowed.
        AddressType type = getAddressType(parked);
        if (type == null) {
            return false;
        }
        return permissions.canTransferTo(type);
    }

    public static boolean canAddToConference(ParkedCall parked, final AgentPermissions permissions) {
        AddressType type = getAddressType(parked);
        if (type == null) {
            return false;
        }
        return permissions.canCreateConferenceWith(type);
    }

    /**
     * Returns null only for a null parked call; the call data of any other call must be
     * CallDataEx.
     */
    private static AddressType getAddressType(ParkedCall parked) {
        if (parked == null) {
            return null;
        }
        CallDataEx callData = ((CallDataEx) parked.getCallData());
        CallLegAddressType originalType = callData.getAddress().getType();
        return originalType.accept(new AddressTypeConvertorVisitor());
    }
}
