/*
 * Binds the generic incoming-interaction flow to a telephony call. The call's accept, reject and
 * hang-up operations serve as the interaction callbacks, and a campaign task wrapping the same
 * call is created once, at construction. Subclasses still supply the acceptance check and the IVR
 * state machine.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.cm.CallTask;
import com.syratec.cc.interfaces.Call;
import com.syratec.inf.ivr.IvrExecutorMgr;
import com.syratec.ivr.common.IvrExecuteParams;
import com.syratec.ivr.common.IvrFSM;

public abstract class BaseIncomingCallTaskExecutor extends BaseIncomingInteractionExecutor<IncommingTask<Call>, Call> {

  final protected IncomingCallTask task;
  private final CallTask call;

  BaseIncomingCallTaskExecutor(InboundCampaignMgr cm, CallTask call) {
    super(cm);
    this.call = call;
    // Built after the call field is set, so the task wraps the same call that the callbacks act
    // on.
    this.task = new IncomingCallTask(cm, this.call);
  }

  @Override
  protected IncomingCallTask getCampaignTask() {
    return task;
  }

  @Override
  protected void onInteractionAccepted() {
    call.acceptTask();
  }

  @Override
  protected void onInteractionRejected() {
    call.rejectTask();
  }

  @Override
  protected void onInteractionError(long interactionResult) {
    // Hangs up first, then records the error code as the disposition, stamped with the current
    // time.
    call.hangUp();
    cm.getCallCenterService().getCampaignController().setDisposition(new DispositionSetterDataImpl(call.getDispositionedCampaignID(), call.getCDRSession(), interactionResult, System.currentTimeMillis()));
  }

  @Override
  protected void onIvrFlowCompleted(IvrFSM ivrFsm) {
  }

  @Override
  protected IvrExecuteParams buildIvrExecuteParams() {
    return new IvrExecuteParams(
      cm, cm.getTimeZone(), IvrExecutorMgr.defaultDispositionSetter(cm.getCallCenterService()), false, CampaignUtils.isPassContactsAniFor3rdPartyTransfer(cmpSettings),
      cm.getCampaignId()
    );
  }

}
