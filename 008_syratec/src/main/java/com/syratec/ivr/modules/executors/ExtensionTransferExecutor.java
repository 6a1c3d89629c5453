/*
 * Runs a voice-only IVR step that collects a phone extension by DTMF and hands the call to
 * whatever is bound to it. next() may first reuse digits that a preceding GetDigits module left in
 * the __BUFFER__ variable. It then loops for up to three attempts: prompt, collect digits, strip
 * the terminator, try a campaign bound to the extension, and finally look up an active agent user.
 * An agent found this way whose availability ranks above logged out gets a direct ACD transfer
 * with a voicemail fallback; any other agent goes to call forwarding. exitFromET ends the step
 * either by branching to the module's descendant or by setting a zero disposition.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.acd.AcdAgentAvailability;
import com.syratec.cc.acd.AcdRouteConfig;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.interfaces.IncorrectCallStateException;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CannotPlayWhileAMDetectingException;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.flowlogging.IvrFlowListener;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.GetDigitsListener;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.engine.voice.IvrVoiceSession;
import com.syratec.ivr.modules.ExtensionTransfer;
import com.syratec.ivr.modules.GetDigits;
import com.syratec.ivr.modules.Play;
import com.syratec.ivr.modules.data.ExtensionTransferModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.voice.VoiceExecUtils;
import com.syratec.ivr.variables.NullVariableException;
import com.syratec.telecom.VoiceChannel;
import com.syratec.util.StrUtils;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

public class ExtensionTransferExecutor extends SyncModuleExecutorBase {

    public ExtensionTransferExecutor(ExtensionTransfer extensionTransfer, IvrExecutor owner) {
        super(extensionTransfer, owner);
    }

    @Override
    public ExtensionTransfer getModule() {
        return (ExtensionTransfer)module;
    }

    @Override
    public Branch next(IvrFSM fsm) throws Exception {
        // Non-voice sessions are rejected before any media access, because the prompts and DTMF
        // collection below need a voice channel.
        if (fsm.getSession().getMediaType() != MediaType.VOICE) {
            throw new IvrExecutionException(IvrModuleSystemError.NOT_APPLICABLE_MODULE, "Extension Transfer available for voice only");
        }
        CallMediaHelper callMediaHelper;
        // While answering-machine detection is running no media helper can be obtained, so the
        // step exits as if no extension had been found.
        try {
            callMediaHelper = fsm.getCallMediaHelper();
        } catch (CannotPlayWhileAMDetectingException e) {
            fsm.getLogger().warn("Cannot extension transfer while AM detecting is in progress");
            return exitFromET(fsm);
        }

        Long userIdToTransfer = null;
        int i;
        String digits = null;
        // This length bounds both how many digits are requested and how much of a reused buffer is
        // kept.
        int maxExtensionLength = fsm.getMaxExtensionLenght();

        ExtensionTransferModuleData data = ((ExtensionTransfer)module).getData();

        if( fsm.getLogger().isDebugEnabled() ) {
            fsm.getLogger().debug("terminate digit: " + data.terminateDigit
                    + " max silence: " + data.maxSilence
                    + " max time to enter digits: " + data.maxTime
                    + " max length: " + maxExtensionLength);
        }

        char termDigits[];
        // A terminate digit is honoured only when it is exactly one character, so "#" gives {'#'},
        // while null, empty or longer values such as "##" fall back to IGNORE_TERM_DIGITS.
        if (data.terminateDigit != null && data.terminateDigit.length() == 1) {
            termDigits = new char[] { data.terminateDigit.charAt(0) };
        } else {
            termDigits = VoiceChannel.IGNORE_TERM_DIGITS;
        }

        boolean defPlay = true;

        boolean cdb = data.clearDigitBuffer;

        // defPlay is always true here; any Play module among the ascendants suppresses the default
        // "enter extension" prompt.
        if (defPlay) {
            // do not play default message if it was played by Play module
            Collection<Module> coll = getModule().getAscendants();

            for(Iterator<Module> it = coll.iterator(); it.hasNext(); ) {
                if (it.next() instanceof Play) {
                    fsm.getLogger().info("Will not play default message: already played");
                    defPlay = false;
                    break;
                }
            }
        }

        boolean useSystemBufferVar = false;
        // check from where we detect user input
        Module prevModule = fsm.getPreviousCallFlowModule();
        // Buffer reuse is enabled only when the previous flow module is a GetDigits that wrote
        // into __BUFFER__.
        if (prevModule != null && prevModule instanceof GetDigits) {
            // this Get Digits putted variable in __BUFFER__
            GetDigits getDigitsModule = (GetDigits)prevModule;
            if (getDigitsModule.getData().targetVariableName.equals("__BUFFER__")) {
                // we will try to use value from __BUFFER__
                fsm.getLogger().info("Try getting digits from __BUFFER__ typed in previous GetDigits module");
                useSystemBufferVar = true;
            }
        }

        // extension that use in transfer, that already exist in __BUFFER__ variable
        String preDigits = "";
        // Reuse needs clear-digit-buffer off, a non-null __BUFFER__ and the GetDigits condition
        // above.
        if (!cdb && fsm.getVariables().getValue("__BUFFER__") != null && useSystemBufferVar ) {
            String buffer = "";
            try {
                buffer = VariableUtils.getValueAsString(fsm.getVariables(), "__BUFFER__");
            } catch (NullVariableException e) {
                fsm.getLogger().debug("__BUFFER__ variable value is null");
            }
            if (!StrUtils.isBlank(buffer)) {
                fsm.getLogger().info("__BUFFER__ contains " + buffer + " - will use in extension, play prompt will also not be played");
                // ...last digits if __buffer__ contains larger number than max possible
                preDigits = buffer.length() > maxExtensionLength ? buffer.substring(buffer.length() - maxExtensionLength) : buffer;
                defPlay = false; // when value is exists from previous module we do not need play "enter extension"
            }
        }
        //-------------------------------------------------------------------------------------------------
        for (i =  0; i <= 3; i++) {
            if (i == 3) {
                fsm.getLogger().warn("User is exceeded maximum number of tries, going to next module");
                // no destination found...
                return exitFromET(fsm);
            }
            if( fsm.getLogger().isDebugEnabled() ) {
                fsm.getLogger().debug("Waiting for user extension, try " + (i+1));
            }

            if (defPlay) {
                // The clear-buffer flag is spent on the prompt and then turned off, so digits
                // typed during the prompt are kept for collection.
                callMediaHelper.playSync(AudioConstants.ENTER_EXTENSION_WAV.toString(), 1, termDigits, cdb);
                cdb = false;
            }

            // Only the missing digits are requested: preDigits "12" with a maximum of 4 asks for 2
            // more; a full preDigits skips collection entirely.
            if (preDigits.length() < maxExtensionLength) {
                GetDigitsListener.GetDigitsResult gdRes = callMediaHelper.getDigitsSync(maxExtensionLength - preDigits.length(),
                        data.maxSilence, data.maxTime, termDigits, cdb, false);

                if (gdRes.digits != null) {
                    digits = preDigits + gdRes.digits;
                } else {
                    digits = preDigits;
                }
                fsm.getFlowListener().onInputResultType(gdRes.cause);
            } else if (preDigits.length() == maxExtensionLength) { // all typed
                digits = preDigits;
            }

            // Reused digits and buffer clearing apply to the first attempt only; retries start
            // from an empty input.
            preDigits = "";
            cdb = false;

            fsm.getFlowListener().onUserInput(IvrFlowListener.UserInputType.DTMF, SecureValue.create(false, digits), i + 1);

            if( fsm.getLogger().isDebugEnabled() ) {
                fsm.getLogger().debug("User extension (digits entered): " + digits);
            }

            // termDigits is either the single terminator or the IGNORE_TERM_DIGITS array itself,
            // which is why the reference comparison below tells the two cases apart.
            String terminationDigit = String.valueOf(termDigits);

            // If termination digit is entered, remove it from typed digits
            if(digits.length() > 1 && termDigits != VoiceChannel.IGNORE_TERM_DIGITS && digits.endsWith(terminationDigit)) {
                fsm.getLogger().trace("Going to remove termination digit: " + terminationDigit);
                digits = digits.substring(0, digits.length() - terminationDigit.length());
            }

            // check if a campaign is bound to the typed extension
            Long campaignId;
            // A campaign bound to the extension is tried before any user lookup; a failed campaign
            // transfer falls through to the user check.
            campaignId = owner.getCampaignIdByExtension(digits);
            if( campaignId != null ) {
                fsm.getLogger().info("Campaing found to transfer call to: " + campaignId);

                if(VoiceExecUtils.transferToCampaign(fsm, campaignId)) {
                    fsm.getLogger().info("Call was successfully transferred to campaign " + campaignId);
                    fsm.onCallLeftIVR();
                    return null;
                } else {
                    fsm.getLogger().info("Transfer to campaign " + campaignId + " failed");
                }
            }

            // Resolving user at digits
            userIdToTransfer = getUserIdAtExtension( digits, fsm );

            // check if user exists, is active and is an agent
            if (userIdToTransfer == null || !isUserActiveAndAgent(userIdToTransfer)) {
                if (fsm.getLogger().isInfoEnabled()) {
                    fsm.getLogger().info("Couldnot find user at extension " + digits + ", or it is non-agent, or it is inactive, going to next try...");
                }
                // With a descendant module a failed lookup branches there at once instead of
                // retrying; otherwise the default prompt is re-enabled and "extension N is not
                // available" is played before the next attempt.
                if (getModule().hasDescendants()) {
                    return new Branch( null, getModule().getDescendant() );
                }
                defPlay = true; // when play loop of enter on extension use default play
                playNumberNotAvailablePrompt(fsm, digits, callMediaHelper);
                continue;
            }
            if( fsm.getLogger().isDebugEnabled() ) {
                fsm.getLogger().debug("User at extension " + digits + " exists, transferring");
            }
            // Leaving the loop here guarantees userIdToTransfer is non-null for the transfer code
            // below.
            break;
        }

        // now we have user id and digits
        AcdAgentAvailability agentAvailability = owner.getAcdAgentAvailability(userIdToTransfer);
        // Agents ranked above logged out get an ACD transfer; all others skip to call forwarding.
        if (agentAvailability.isBetterThen(AcdAgentAvailability.LOGGED_OUT)) {
            if (fsm.getLogger().isTraceEnabled())
                fsm.getLogger().trace("Agent is found, queueing task for agentId=" + userIdToTransfer);


            callMediaHelper.playSync(AudioConstants.HOLD_FOR_TRANSFER_WAV.toString(), 1, new char[] {'x'}, true);

            // The route targets this one agent directly, with 60-second dial and queue timeouts
            // and music on hold.
            AcdRouteConfig routeConfig = AcdRouteConfig.builder()
                    .setDialTimeout(60000) // 60 seconds dial timeout
                    .setQueueTimeout(60000)
                    .setClearDigitBuffer(data.clearDigitBuffer)
                    .setPlayMusicOnHold(true)
                    .setTargetAgent(userIdToTransfer)
                    .build();

            TransferParams transferParams = new TransferParams(
                    routeConfig, fsm.getCallPriority(), VoiceExecUtils.createCallInfo(fsm, false), fsm.getExecuteParams().getHoldRequestor()
            );

            TransferResult result = VoiceExecUtils.transfer(fsm,transferParams,false);
            // An accepted call ends IVR handling; a timeout or refusal leaves a voicemail for the
            // agent and also ends it; any other result exits through exitFromET.
            switch (result.getResultCode()) {
                case AGENT_ACCEPTED:
                    fsm.getLogger().info("Call was successfully transferred");
                    fsm.onCallLeftIVR();
                    return null;
                case TIMEOUT_EXPIRED:
                case NOT_ACCEPTED:
                    VoiceExecUtils.leaveAgentVoicemail(fsm, userIdToTransfer, fsm.getDisposition(), false, true);
                    fsm.onCallLeftIVR();
                    return null;
                default:
                    return exitFromET(fsm);

            }
        }

        // Reached only when the agent's availability is not above logged out.
        VoiceExecUtils.tryCallForward(fsm, userIdToTransfer, fsm.getDisposition());

        return null;
    }

    /**
     * Returns the descendant branch when one exists; otherwise it records disposition 0 and
     * returns null with no next module.
     */
    private Branch exitFromET(IvrFSM fsm) {
        if (getModule().hasDescendants()) {
            return new Branch( null, getModule().getDescendant() );
        }
        fsm.setLastDisposition(0L);
        VoiceExecUtils.setDisposition( fsm );
        return null;
    }

    /*
     * Looks up the user bound to the given extension.
     *
     * @return user id, or null if digits are empty or no user is found
     */
    private Long getUserIdAtExtension(String digits, IvrFSM fsm) {
        // Null or empty digits and a FinderException from the lookup all yield null, so each
        // reaches the caller's "not found" path.
        if (digits != null && !digits.isEmpty()) try {
            return owner.findUserIdByExtension( digits );
        } catch (FinderException e) {
            return null;
        }
        return null;
    }

    /**
     * Plays system prompt "extension NXX is not available"
     * @param fsm - ivr state machine
     * @throws IncorrectCallStateException if channel free call was dropped
     */
    public void playNumberNotAvailablePrompt(IvrFSM fsm, String digits, CallMediaHelper callMediaHelper)
            throws IncorrectCallStateException, CallerDisconnectedException {
        try {
            char[] termDigits = { 'x' };

            // The prompt is built from three parts: the "extension" clip, the digits spoken by the
            // session, and the "is not available" clip; the cast relies on next() having already
            // rejected non-voice sessions.
            callMediaHelper.playSync(AudioConstants.EXTENSION_WAV.toString(), -1, termDigits, true);
            ((IvrVoiceSession) fsm.getSession()).sayNumber(digits);
            callMediaHelper.playSync(AudioConstants.IS_NOT_AVAILABLE_WAV.toString(), -1, termDigits, true);
        } catch (CannotPlayWhileAMDetectingException e) {
            fsm.getLogger().warn("Error while play extension is not available prompt", e);
        }
    }

	@Override
	public void accept(ExecutorVisitor visitor) {
		visitor.visit(this);
	}

}
