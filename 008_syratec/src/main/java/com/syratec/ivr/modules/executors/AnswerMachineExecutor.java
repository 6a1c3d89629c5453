/*
 * Routes a call according to answering-machine detection. The next method returns "Live Person" at
 * once for non-voice sessions or when the campaign disables detection. Otherwise it blocks until
 * analysis ends and maps the result to the "Answ.Machine" branch, "Live Person", an execution
 * exception, or a dial-error disposition. Every recognised connection result waits for dial
 * completion before returning or throwing.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.engine.voice.IvrVoiceSession;
import com.syratec.ivr.modules.AnswerMachine;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.voice.VoiceExecUtils;

public class AnswerMachineExecutor extends SyncModuleExecutorBase {
    public AnswerMachineExecutor(AnswerMachine parent, IvrExecutor executor) {
        super(parent, executor);
    }

    @Override
    public AnswerMachine getModule() {
        return (AnswerMachine) module;
    }

    @Override
    protected Branch next(IvrFSM fsm) throws Exception {
        if (fsm.getSession().getMediaType() != MediaType.VOICE) {
            fsm.getLogger().info("Answer Machine available for voice only");
            return getModule().getBranch("Live Person");
        }

        // The cast is safe only because the media-type check above has already returned for
        // anything but voice.
        IvrVoiceSession session = (IvrVoiceSession) fsm.getSession();
        if (!fsm.getExecuteParams().isVoiceDetectionEnabled()) {
            fsm.getLogger().info("Answer machine detection disabled for campaign. Ignoring it here");
            return getModule().getBranch("Live Person");
        }
        fsm.getLogger().info("Starting to wait for answering machine detection");
        // Blocks until analysis finishes; nothing after this runs before a result arrives.
        DialResult dialResult = session.waitForAnalyzeResult();
        // The check keeps the message from being built when debug output is off.
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("Voice analyzed, returned code: " + dialResult);
        }
        switch (dialResult) {
            case CONNECT_FAX:
                session.waitForDialComplete();
                // A fax still takes the exception path, naming "Live Person" alongside the fax
                // error.
                throw new IvrExecutionException(IvrModuleSystemError.FAX_DETECTED,
                        IvrModuleSystemError.FAX_DETECTED.getDescription(), "Live Person");
            case CONNECT_ANSWR_MACHN:
                if (getModule().getData().waitTone) {
                    fsm.getLogger().info("Waiting for answer machine tone. Maximal time = " +
                            getModule().getData().maxToneTime);
                    // The wait is bounded by maxToneTime and given the state machine's start time;
                    // either outcome only changes the log message, and the branch is the same.
                    if (session.waitForAnswerMachineTone(getModule().getData().maxToneTime,
                            fsm.getStartTime())) {
                        fsm.getLogger().info("Answering machine tone waiting completed successfully");
                    } else {
                        fsm.getLogger().info("Answering machine tone waiting interrupted after timeout expired");
                    }
                } else if (session.isWaitingForTone()) {
                    fsm.getLogger().info("Waiting for answer machine tone disabled. Interrupting waiting (if waiting is in progress)");
                    // Passing 0 ends a tone wait already in progress, so a disabled tone wait does
                    // not keep the session waiting.
                    session.waitForAnswerMachineTone(0, fsm.getStartTime());
                }
                session.waitForDialComplete();
                return getModule().getBranch("Answ.Machine");
            case CONNECT_VOICE:
                fsm.getLogger().info("Answer machine is not detected, proceeding to next module without waiting");
                session.waitForDialComplete();
                return getModule().getBranch("Live Person");
            case CONNECT:
                fsm.getLogger().info("Unable to determine answer machine state. Going by exceptional branch");
                session.waitForDialComplete();
                // An undetermined result raises ANSMACH_UNDEFINED rather than picking a branch, so
                // the exceptional branch handles it.
                throw new IvrExecutionException(IvrModuleSystemError.ANSMACH_UNDEFINED, "Live Person");
            default:
                fsm.getLogger().warn("Dial error detected, dial result is: " + dialResult);
                // The disposition comes from the dial result, and VoiceExecUtils then applies it;
                // this path skips the dial-completion wait.
                fsm.setLastDisposition(CampaignMgr.getDispositonByDialResult(dialResult));
                VoiceExecUtils.setDisposition(fsm);
                return null;
        }
    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit(this);
    }
}
