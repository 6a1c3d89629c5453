/*
 * Handles a call transferred into an inbound campaign and builds its IVR flow with the last
 * transferring agent's id. On acceptance, the executor's task is registered with the campaign
 * manager, but only while the manager is running. If a task for the same session is already
 * registered, this executor shares it and bumps its reference counter instead. When the IVR flow
 * completes or the interaction fails, onLeaveHandledTask releases that reference and ends the task
 * once no holder is left.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.cm.CallTask;
import com.syratec.cc.interfaces.CannotCreateIvrScriptAndParamsException;
import com.syratec.ivr.common.IvrExecuteParams;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.NumberFormatGetterImpl;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.engine.MediaType;

import java.util.Objects;

public class TransferredCallExecutor extends BaseIncomingCallTaskExecutor {

    private static final int INIT_REF_VAL = 0;
    private final Long lastTransferrerAgentId;
    /**
     * Volatile so that the value set during acceptance is seen by whichever thread later runs
     * onLeaveHandledTask.
     */
    private volatile IncommingTask<?> alreadyExistentTask = null;

    TransferredCallExecutor(InboundCampaignMgr inboundCampaignMgr, CallTask call, Long lastTransferrerAgentId) {
        super(inboundCampaignMgr, call);
        this.lastTransferrerAgentId = lastTransferrerAgentId;
        // Starting at zero means a task that nobody else joined can end as soon as this executor
        // leaves.
        task.getReferenceCounter().set(INIT_REF_VAL);
    }

    @Override
    protected IvrFSM createIvrFSM(IvrExecuteParams executeParams) throws ScriptException, CannotCreateIvrScriptAndParamsException {
        NumberFormatGetterImpl nfGetter = new NumberFormatGetterImpl(cm.getCallCenterService().getConfigManager());
        return IvrFSM.builder().ivrVoiceSession(getCampaignTask().getInteraction().getUnderlyingResource())
                .scriptAndParams(cm.getIVRScriptAndParams(MediaType.VOICE)).executeParams(executeParams).callPriority(cm.getDialProfile()
                .getCallPriority()).numberFormatGetter(nfGetter).lastTransfererAgentId(lastTransferrerAgentId).executorServiceProvider(cm
                .getCallCenterService().getConfigManager().getIvrExecutorMgr())
                .build();
    }

    /**
     * Holder that lets the lambda passed to makeActionIfRunning report which task ended up
     * registered, since a lambda cannot assign a local variable.
     */
    private final class AddCmpTaskIfAbsent {
        private IncommingTask<?> result = null;
        public void addTask(IncommingTask<?> newTask) {
            result = (IncommingTask<?>) cm.addTaskIfAbsent(newTask);
            if (result != newTask) {
                // another executor already owns a task for this session; share it
                result.getReferenceCounter().incrementAndGet();
                if (!(result instanceof IncomingCallTask)) {
                    TransferredCallExecutor.this.logger.error("Campaign tried to handle CALL and NON-CALL tasks for the same CDR session " + result);
                }
            }
        }
        public IncommingTask<?> getResult() {
            return result;
        }
    }

    private IncommingTask<?> addTaskIfRunningAndAbsent(IncommingTask<?> task) {
        AddCmpTaskIfAbsent addTaskIfAbsent = new AddCmpTaskIfAbsent();
        // A false return means the manager is not running, so nothing was added and acceptance
        // fails with null.
        if (cm.makeActionIfRunning(() -> addTaskIfAbsent.addTask(task))) {
            return addTaskIfAbsent.getResult();
        }
        return null;
    }

    @Override
    protected boolean doesAccepted() {
        IncommingTask<?> addedTask = addTaskIfRunningAndAbsent(getCampaignTask());
        if (!Objects.isNull(addedTask)) {
            // Remembering the shared task directs the later release to its counter instead of this
            // executor's own counter.
            if (addedTask != getCampaignTask()) {
                alreadyExistentTask = addedTask;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onIvrFlowCompleted(IvrFSM ivrFsm) {
        // finally makes the reference release run even when the parent handler throws.
        try {
            super.onIvrFlowCompleted(ivrFsm);
        } finally {
            onLeaveHandledTask();
        }
    }

    @Override
    protected void onInteractionError(long interactionResult) {
        try {
            super.onInteractionError(interactionResult);
        } finally {
            onLeaveHandledTask();
        }
    }

    private void onLeaveHandledTask(){
        if (logger.isDebugEnabled()) {
            logger.debug("Leave handled task " + this);
        }

        // && binds tighter than ||, so this ends the task in one of two cases: this executor owns
        // an unshared task, or releasing the shared task drops its counter to zero. Example:
        // executor A registers task T with counter 0, and B joins, raising it to 1. A leaves and
        // sees 1, so nothing ends; B then decrements it to 0 and ends the task by its own task's
        // id.
        if (Objects.isNull(alreadyExistentTask) && getCampaignTask().getReferenceCounter().get() == INIT_REF_VAL
                || !Objects.isNull(alreadyExistentTask) && alreadyExistentTask.getReferenceCounter().decrementAndGet() == INIT_REF_VAL) {
            cm.onEnd(getCampaignTask().getId());
        }
    }

    @Override
    public String toString() {
        return "{TRANSFERED task, " + super.toString() + ", lastTransferrerAgentId=" + lastTransferrerAgentId + "}";
    }
}
