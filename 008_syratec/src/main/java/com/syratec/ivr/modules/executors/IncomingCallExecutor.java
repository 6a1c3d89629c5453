/*
 * processAsync checks the media type first, and processVisualAsync then checks isLaunchedFromFS.
 * Only a non-voice session not launched from FS reaches the visual module handler. Every other
 * case completes at once with a branch to the descendant.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.modules.IncomingCall;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.visual.VisualExecUtils;

import java.util.concurrent.CompletableFuture;

/**
 * Entry module of the IVR. Voice calls, and visual sessions launched from
 * another script, go straight on to the descendant module.
 */
public class IncomingCallExecutor extends AbstractModuleExecutorBase {
    public IncomingCallExecutor(IncomingCall incomingCall, IvrExecutor owner) {
        super(incomingCall, owner);
    }

    @Override
    public IncomingCall getModule() {
        return (IncomingCall)module;
    }

    @Override
    public CompletableFuture<Branch> processAsync(IvrFSM fsm) {
        // A voice session needs no work at this module, so the returned future is already
        // complete.
        if (fsm.getSession().getMediaType().equals(MediaType.VOICE)) {
            return CompletableFuture.completedFuture(createDescendantBranch());
        }

        return processVisualAsync(fsm);
    }

    private CompletableFuture<Branch> processVisualAsync(IvrFSM fsm) {
        // A visual session launched from FS skips the visual handling of this entry module.
        if (fsm.isLaunchedFromFS()) {
            return CompletableFuture.completedFuture(createDescendantBranch());
        }

        return VisualExecUtils.processVisualModuleAsync(fsm, getModule());
    }

    private Branch createDescendantBranch() {
        return new Branch(null, getModule().getDescendant());
    }


    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit(this);
    }
}
