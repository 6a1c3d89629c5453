/*
 * Runs an incoming voice call through the inbound campaign's IVR. The task is accepted only if the
 * manager adds it while the campaign is running. createIvrFSM assembles the state machine from the
 * call's underlying resource, the manager's voice script and parameters, the dial profile's call
 * priority, and executors, number formats and a debug state listener taken from the call center
 * service.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.cm.CallTask;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CannotCreateIvrScriptAndParamsException;
import com.syratec.ivr.common.IvrExecuteParams;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.NumberFormatGetterImpl;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.engine.MediaType;

class IncomingCallExecutor extends BaseIncomingCallTaskExecutor {

    private static final int INIT_REF_VAL = 1;

    IncomingCallExecutor(InboundCampaignMgr inboundCampaignMgr, CallTask call) {
        super(inboundCampaignMgr, call);
        // Sets the task's shared counter to one rather than incrementing it, so any count already
        // on the task is overwritten when this executor is built.
        task.getReferenceCounter().set(INIT_REF_VAL);
    }

    @Override
    protected boolean doesAccepted() {
        return cm.addTaskIfRunning(getCampaignTask());
    }

    @Override
    protected IvrFSM createIvrFSM(IvrExecuteParams executeParams) throws ScriptException, CannotCreateIvrScriptAndParamsException {
        NumberFormatGetterImpl nfGetter = new NumberFormatGetterImpl(cm.getCallCenterService().getConfigManager());
        return IvrFSM.builder().ivrVoiceSession(getCampaignTask().getInteraction().getUnderlyingResource())
                .scriptAndParams(cm.getIVRScriptAndParams(MediaType.VOICE))
                .executeParams(executeParams)
                .callPriority(cm.getDialProfile().getCallPriority())
                .numberFormatGetter(nfGetter)
                .executorServiceProvider(cm.getCallCenterService().getConfigManager().getIvrExecutorMgr())
                .fsmStateListener(cm.getCallCenterService().getIvrDebugRequestManager().getIvrFsmStateListener())
                .build();
    }
}
