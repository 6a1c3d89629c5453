/*
 * Leaves a voice message on a call by handing the call to an IVR state machine built from the
 * disposition's leave-message settings, and otherwise ends the call. leaveMessage queues a
 * TransferHandler on the campaign controller's scheduled pool. When that handler runs, it first
 * tries transferCallToIvr. If no prompt or script is configured, or any step throws, it falls back
 * to endCall, which hangs up and records the disposition. The IVR gets a DispositionSetterImpl
 * wrapping the same disposition data, so the disposition can be recorded from the IVR side through
 * dispose.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.campaign.common.ivrbuilder.IvrCallForeignScript;
import com.syratec.cc.campaign.common.ivrbuilder.IvrLeaveMessage;
import com.syratec.cc.campaign.interfaces.LeaveMessageForCallMgr;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.DispositionInfoImpl;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PromptLightValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.ivr.common.DispositionSetter;
import com.syratec.ivr.common.IvrExecuteParams;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.NumberFormatGetterImpl;
import com.syratec.ivr.scheduler.IvrScheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeaveMessageForCallMgrImpl implements LeaveMessageForCallMgr {

    /**
     * Silence timeout passed to both IVR builders, next to the disposition's maximum message time.
     */
    private static final int MAX_SILENCE_TIMEOUT = 2;

    private final CallCenterService ccs;

    private final Logger log;

    public LeaveMessageForCallMgrImpl(CallCenterService ccs) {
        this.ccs = ccs;
        // The logger name is built as a child of the call center service's logger name, so it sits
        // under that logger in the name hierarchy.
        log = LoggerFactory.getLogger(ccs.getLogger().getName() + ".LeaveMessageForCallMgrImpl");
    }

    @Override
    public void leaveMessage(Call call, DispositionSetterData dispositionSetterData) {

        // The guard skips building the concatenated message when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("Leave message for " + call + " , disposition=" + dispositionSetterData);
        }
        // The transfer is handed off to the campaign controller's scheduled pool instead of the calling thread.
        ccs.getCampaignController().getScheduledThreadPool().execute(new TransferHandler(call, dispositionSetterData));
    }

    /**
     * Carries one call and its disposition data from leaveMessage to the pool thread, where run
     * decides between an IVR transfer and ending the call.
     */
    private class TransferHandler implements Runnable {

        private final Call call;

        private final DispositionSetterData dispositionSetterData;

        TransferHandler(Call call, DispositionSetterData dispositionSetterData) {
            this.call = call;
            this.dispositionSetterData = dispositionSetterData;
        }

        /**
         * Returns true only after an IVR script was built and its state machine entered the
         * initial state. Returns false when the disposition has neither a prompt nor a script.
         * Exceptions propagate to run.
         */
        boolean transferCallToIvr() throws Exception {
            long dispositionId = dispositionSetterData.getDispostionId();
            long campaignId = dispositionSetterData.getCDRSession().getCampaignId();
            // The cast expects the disposition to have been set by an agent. Any other participant
            // type throws ClassCastException, which run handles like a failed transfer. The
            // agent's user id becomes the last transferrer id for the state machine.
            AgentParticipant agentParticipant = (AgentParticipant)dispositionSetterData.getDispositionSetBy();
            long lastTransferrerAgentId = agentParticipant.getUserId();
            CampaignMgr cm = ccs.getCampaignController().getCampaignMgr(campaignId);
            IvrScheduler.IvrScriptAndParams ivr = createIvrScriptAndParams(campaignId, dispositionId);
            boolean isCallTransferred;
            if (ivr != null) {
                ((IVRParticipant)call.getCDRParticipant()).disableSurcharge();
                // The disposition setter wraps the same disposition data, so the IVR side records
                // it through dispose instead of endCall.
                IvrExecuteParams executeParams = new IvrExecuteParams(
                        cm, 
                        cm.getTimeZone(), 
                        new DispositionSetterImpl(dispositionSetterData), 
                        false, 
                        CampaignUtils.isPassContactsAniFor3rdPartyTransfer(cm.getCampaignSettings()),
                        cm.getCampaignId());
                NumberFormatGetterImpl nfGetter = new NumberFormatGetterImpl(ccs.getConfigManager());
                IvrFSM ifsm = IvrFSM.builder()
                .ivrVoiceSession(call)
                .scriptAndParams(ivr)
                .executeParams(executeParams)
                .callPriority(cm.getDialProfile().getCallPriority())
                .numberFormatGetter(nfGetter)
                .lastTransfererAgentId(lastTransferrerAgentId)
                .executorServiceProvider(cm.getCallCenterService().getConfigManager().getIvrExecutorMgr())
                .build();
                log.debug("Start ivr fsm: {}\nfor call={}", ifsm, call);
                // Once the initial state is entered, the call belongs to the state machine, so run
                // returns without hanging up.
                ifsm.enterInitState();
                isCallTransferred = true;
            }
            else {
                isCallTransferred = false;
            }
            return isCallTransferred;
        }

        /**
         * Each step has its own try block, so a failed hang-up still lets the disposition be
         * recorded.
         */
        void endCall() {
            try {
                call.hangUp();
            } catch (Exception e) {
                log.error("Unexpected exception", e);
            }
            try {
                ccs.getCampaignController().setDisposition(dispositionSetterData);
            } catch (Exception e) {
                log.error("Unexpected exception", e);
            }
        }

        @Override
        public void run() {
            // Any exception from lookup, casting or building is logged at debug level and falls
            // through to endCall. Each call is therefore either transferred or hung up with its
            // disposition set.
            try {
               if(transferCallToIvr()) {
                   return;
               }
            } catch (Exception e) {
               log.debug("Unexpected exception", e);
            }
            endCall();
        }
        
        /**
         * A configured prompt wins over a configured IVR script: with both set, an IvrLeaveMessage
         * is built. Null is returned when the disposition info is missing or neither is set.
         */
        IvrScheduler.IvrScriptAndParams createIvrScriptAndParams(long campaignId, long dispositionId) throws CampaignException {
            DispositionInfoImpl dispositionInfo = 
                    ccs.getConfigManager().getDispositionManager().getDispositionInfoImpl(campaignId, dispositionId);
            if(dispositionInfo != null) {
                PDDispositionFullValue ds = dispositionInfo.getPDDispositionFullValue();
                int maxTimeout = ds.getMaxTimeForLeaveVoiceMessage();
                PromptLightValue prompt = ds.getPromptForLeaveVoiceMessage();
                IvrScriptLightValue ivrScript = ds.getIvrForLeaveVoiceMessage();
                if(prompt != null) {
                    return new IvrLeaveMessage(log, ccs, prompt, MAX_SILENCE_TIMEOUT, maxTimeout).build();
                } else if(ivrScript != null) {
                    return new IvrCallForeignScript(log, ccs, ivrScript, MAX_SILENCE_TIMEOUT, maxTimeout).build();
                }
            }
            return null;
        }
    }

    /**
     * dispose ignores its argument and records the data captured at construction.
     */
    private class DispositionSetterImpl implements DispositionSetter {

        private final DispositionSetterData dispositionDataExt;

        DispositionSetterImpl(DispositionSetterData dispositionDataExt) {
            this.dispositionDataExt = dispositionDataExt;
        }


        @Override
        public void dispose(DispositionSetterData data) {
            ccs.getCampaignController().setDisposition(dispositionDataExt);
        }
    }

}
