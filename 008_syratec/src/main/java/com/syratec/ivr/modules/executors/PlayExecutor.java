package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CannotPlayWhileAMDetectingException;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.modules.Play;
import com.syratec.ivr.modules.data.PlayModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.visual.VisualExecUtils;
import com.syratec.ivr.modules.executors.voice.VoiceExecUtils;

import java.util.concurrent.CompletableFuture;

/**
 * Plays the prompt of a Play module. On a call the caller may cut an interruptible prompt short
 * with a key; a prompt that cannot be played ends the module with its error. Other media show the
 * module's page.
 */
public class PlayExecutor extends AbstractModuleExecutorBase {

    public PlayExecutor(Play module, IvrExecutor owner) {
        super(module, owner);
    }

    @Override
    public Play getModule() {
        return (Play) module;
    }

    @Override
    public CompletableFuture<Branch> processAsync(IvrFSM fsm) throws Exception {
        PlayModuleData data = getModule().getData();
        // The disposition is set before anything plays, on every media type, and stays set even if
        // the play fails.
        if (data.dispo != null && data.dispo.getId() != null) {
            fsm.setLastDisposition(data.dispo.getId());
        }
        if (fsm.getSession().getMediaType() != MediaType.VOICE) {
            return VisualExecUtils.processVisualModuleAsync(fsm, getModule());
        }
        CompoundPrompt prompt = data.prompt;
        // With nothing to play, the module exits normally at once.
        if (prompt == null || prompt.getPromptSize() == 0) {
            return CompletableFuture.completedFuture(fsm.normalExit(getModule(), null));
        }

        CallMediaHelper callMediaHelper;
        try {
            callMediaHelper = fsm.getCallMediaHelper();
        } catch (CannotPlayWhileAMDetectingException e) {
            // This condition takes the module's error path with CANNOT_PLAY_WHILE_AM_DETECTING
            // instead of throwing.
            return CompletableFuture.completedFuture(exit(fsm, PlayerListener.PlayerResult.CANNOT_PLAY_WHILE_AM_DETECTING));
        }
        // an interruptible prompt stops at the first key
        int maxDigits = prompt.isInterruptible() ? 1 : -1;
        return callMediaHelper.playPromptAsyncFuture(prompt, maxDigits, CallMediaHelper.IGNORE_TERM_DIGITS, true)
                .handle((playResult, throwable) -> {
                    if (throwable != null) {
                        // Rethrown wrapped, so the returned future fails instead of yielding a
                        // branch.
                        throw CompletableFutureUtil.wrap(throwable);
                    }
                    fsm.getLogger().debug("Play completed with result: " + playResult);
                    return exit(fsm, playResult);
                });
    }

    /**
     * The plain way on after a successful play; a failed play ends the module with its error.
     */
    private Branch exit(IvrFSM fsm, PlayerListener.PlayerResult playResult) {
        // A null result counts as a failed play.
        if (playResult != null && playResult.isSuccessful()) {
            return fsm.normalExit(getModule(), null);
        }
        return VoiceExecUtils.handlePlayResult(fsm, playResult, getModule(), null);
    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit(this);
    }
}
