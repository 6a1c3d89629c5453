/*
 * Turns flow callbacks into calls on an IVRParticipant that records the call. onEnterScript stores
 * the script id and arms a flag, so the first onModuleEnter also reports the start of the IVR.
 * Each onModuleEnter runs a reusable visitor over the module and stores the id handle that the
 * participant returns. Events raised while a module runs add or remove ModuleExecutionState flags
 * in one shared set. onModuleLeave hands a copy of that set to the participant and clears it for
 * the next module. Exit callbacks only record a finish cause, which onLeaveScript reports when the
 * script ends.
 */
package com.syratec.ivr.common.flowlogging;

import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.impl.ModuleEnumeratorVisitor;
import com.syratec.inf.cdr.interfaces.IVRFinishCause;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.LazyId;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.LimitExceededException;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.modules.ForeignScript;
import com.syratec.ivr.modules.data.RecognitionEvent;

import java.util.EnumSet;

public class IvrFlowListenerImpl implements IvrFlowListener {

	private final LogWrapper log;
	private final IVRParticipant participant;
	private final ModuleEnumeratorVisitor moduleEnumerator;

	/**
	 * Stays NORMAL unless an exit callback replaces it, and the last such call wins.
	 * onDispositionInIvr is the exception: it applies only while the cause is still NORMAL.
	 */
	private IVRFinishCause finishCause = IVRFinishCause.NORMAL;

	/**
	 * These two flags are never reset, so FirstPrompt and FirstSkill are each added to at most one
	 * module per listener instance.
	 */
	private boolean alreadyPlayedPrompt;
	private boolean alreadyBeingTransferredToSkill;

	/**
	 * Handle that participant.onModuleEnter returns. It is null between modules, and
	 * getCurrentModuleId reports that as 0.
	 */
	private LazyId currentModuleId;

	// Set to true when the script is entered; cleared when the first
	// module is entered and the start of IVR flow is logged in participant.
	private boolean ivrFlowJustStarted = false;

	// States of current module that logged
	// during it's execution.
	private EnumSet<ModuleExecutionState> currentModuleState = EnumSet
			.noneOf(ModuleExecutionState.class);

	public IvrFlowListenerImpl(IVRParticipant participant, LogWrapper log) {
		this.log = log;
		this.participant = participant;
		// A single visitor is created here and reused for every module entered.
		this.moduleEnumerator = new ModuleEnumeratorVisitor();
	}

	@Override
	public void onEnterScript(long scriptId) {
		ivrFlowJustStarted = true; // Script is entered, need to log start of flow
		if (log.isDebugEnabled()) {
			logDebug("Logging entering script "+ scriptId +", it's start of IVR flow logging");
		}
		participant.setScriptId(scriptId);
	}

	@Override
	public void onLeaveScript() {
		logDebug("Logging leave script. It's the end of IVR flow");

		// Sends whatever cause the exit callbacks chose, or NORMAL if none of them was called.
		participant.onIVRFinished(0L, finishCause);
	}

	@Override
	public void onModuleEnter(Module moduleEntered) {
		if (ivrFlowJustStarted) {
			// The first module entered after the script was entered
			// marks the start of IVR flow.
			ivrFlowJustStarted = false;
			if (log.isDebugEnabled()) {
				logDebug("Logging entering module " + moduleEntered.getModuleLogName() +
						", and start of IVR flow is detected");
			}
			participant.onIVRStarted(0L, moduleEntered.getModuleName());
		} else {
			if (log.isDebugEnabled()) {
				logDebug("Logging entering module " + moduleEntered.getModuleLogName());
			}
		}

		// The visitor must run before getResult is read below, so that the participant receives
		// this module's enumeration.
		moduleEntered.accept(moduleEnumerator);

		// Log data for module execution.
		Long foreignScriptId = moduleEntered instanceof ForeignScript ?
				((ForeignScript)moduleEntered).getData().ivrScript.getId() : null;
		currentModuleId =
				participant.onModuleEnter(0L,
										  moduleEntered.getModuleName(),
										  moduleEnumerator.getResult(),
										  foreignScriptId);
	}

	@Override
	public void onModuleLeave(Module moduleEntered, Branch lastBranch) {

		// The set is copied because it is cleared a few lines below, and the copy keeps the
		// reported flags intact. The next-module name is sent only when the branch, its descendant
		// and its name are all non-null, and null otherwise.
		participant
				.onModuleExit(System.currentTimeMillis(), moduleEntered.getModuleName(),
						  	  EnumSet.copyOf(currentModuleState),
						  	  lastBranch != null && lastBranch.getDescendant() != null &&
						  			  lastBranch.name != null ?
						  					  lastBranch.getDescendant().getModuleName() : null,
						 	  moduleEntered instanceof ForeignScript);

		if (log.isDebugEnabled()) {
			logDebug("Logging leaving module " + moduleEntered.getModuleLogName()
					+ ", with state " + currentModuleState);
		}
		// Clear current states for next module
		currentModuleState.clear();

		// there are no more current module
		currentModuleId = null;
	}

	@Override
	public void onExittedWithSystemError() {
		setFinishCause(IVRFinishCause.SYSTEM_ERROR);
	}

	@Override
	public void onExittedByLimitExceeded(LimitExceededException.LimitType limitType) {
		setFinishCause(IVRFinishCause.TIMEOUT);
	}

	@Override
	public void onCallerDisconnected() {
		// A disconnect is marked both on the current module and as the finish cause of the whole
		// call.
		currentModuleState.add(ModuleExecutionState.Disconnected);
		setFinishCause(IVRFinishCause.CALLER_DISCONNECT);
	}

	@Override
	public void onDispositionInIvr() {
		// A disposition counts only if no other cause was recorded first. For example, after
		// onCallerDisconnected the cause stays CALLER_DISCONNECT and no Dispositioned flag is
		// added.
		if (this.finishCause == IVRFinishCause.NORMAL) {
			currentModuleState.add(ModuleExecutionState.Dispositioned);
			setFinishCause(IVRFinishCause.FINISHED_IN_IVR);
		}
	}

	private void setFinishCause(IVRFinishCause cause) {
		finishCause = cause;
	}

	@Override
	public void onUserInput(UserInputType inputType, SecureValue input, int numberOfAttempt) {

		// DTMF is flagged only when digits were actually entered, while any voice input is
		// flagged. A null type adds no flag, but the input is still forwarded.
		if (inputType != null) {
			switch (inputType)
			{
			case DTMF:
				if (! SecureValue.isEmpty(input)) {
					currentModuleState.add(ModuleExecutionState.DtmfInputs);
				}
				break;
			case VOICE:
				currentModuleState.add(ModuleExecutionState.SpeechInputs);
				break;
			}
		}

		// The cast keeps only the low 8 bits, so an attempt count of 300 arrives as 44.
		participant.onUserInput(0L, input, (byte) numberOfAttempt);
	}

	@Override
	public void onRecordingCreated() {
		currentModuleState.add(ModuleExecutionState.Recording);
	}

	@Override
	public void onPlayPrompt() {
		if (!alreadyPlayedPrompt) {
			currentModuleState.add(ModuleExecutionState.FirstPrompt);
			alreadyPlayedPrompt = true;
		}
	}

	@Override
	public void onSkillTransfer() {
		if (!alreadyBeingTransferredToSkill) {
			currentModuleState.add(ModuleExecutionState.FirstSkill);
			alreadyBeingTransferredToSkill = true;
		}
	}

	@Override
	public void onNoMatch() {
		currentModuleState.add(ModuleExecutionState.NoMatch);
	}

	@Override
	public void onDisconnectedWhileInQueue() {
		currentModuleState.add(ModuleExecutionState.AbandonedInQueue);
	}

	@Override
	public void onInputResultType(PlayerListener.PlayerResult cause) {
		// Leaves at most one of Terminations, SilenceTimeout and InputTimeout set. For example,
		// MAX_SILENCE after TERM_DIGIT leaves only SilenceTimeout. Any other result clears all
		// three.
		switch (cause) {
		case TERM_DIGIT:
			currentModuleState.add(ModuleExecutionState.Terminations);
			currentModuleState.remove(ModuleExecutionState.SilenceTimeout);
			currentModuleState.remove(ModuleExecutionState.InputTimeout);
			break;
		case MAX_SILENCE:
			currentModuleState.add(ModuleExecutionState.SilenceTimeout);
			currentModuleState.remove(ModuleExecutionState.InputTimeout);
			currentModuleState.remove(ModuleExecutionState.Terminations);
			break;
		case MAX_TIME:
			currentModuleState.add(ModuleExecutionState.InputTimeout);
			currentModuleState.remove(ModuleExecutionState.SilenceTimeout);
			currentModuleState.remove(ModuleExecutionState.Terminations);
			break;
		default:
			currentModuleState.remove(ModuleExecutionState.Terminations);
			currentModuleState.remove(ModuleExecutionState.SilenceTimeout);
			currentModuleState.remove(ModuleExecutionState.InputTimeout);
			break;
		}
	}

	@Override
	public void onSpeechRecognizeResult(RecognitionEvent.EventType eventType) {
		// Any recognition result clears these two flags. InputTimeout is set only by NO_INPUT; it
		// is cleared for null, NO_MATCH and HELP, and left as it was for other event types.
		currentModuleState.remove(ModuleExecutionState.SilenceTimeout);
		currentModuleState.remove(ModuleExecutionState.Terminations);

		if (eventType == null) {
			currentModuleState.remove(ModuleExecutionState.InputTimeout);
			return;
		}
		switch (eventType) {
		case NO_MATCH:
		case HELP:
			currentModuleState.remove(ModuleExecutionState.InputTimeout);
			break;
		case NO_INPUT:
			currentModuleState.add(ModuleExecutionState.InputTimeout);
			break;
		}
	}

	@Override
	public void onWebQueryTimeout() {
		// A web query timeout is recorded with the same InputTimeout flag that input timeouts use.
		currentModuleState.add(ModuleExecutionState.InputTimeout);
	}

	@Override
	public void onException(int errorCode) {
		// A code with no matching enum element is recorded as -1; otherwise the element's
		// persistent value is recorded.
		final IvrModuleSystemError sysErr = IvrModuleSystemError.getIvrModuleSystemError(errorCode);
		if (log.isDebugEnabled()) {
			logDebug("Logging exception, code: " + errorCode + ", enum element: " + sysErr);
		}
		if (sysErr == null) {
			participant.onException(0L, (byte) -1);
		} else {
			participant.onException(0L, sysErr.getPersistentValue());
		}
	}

	@Override
	public void onWebQuery(long latencyInMillis) {
		participant.setQueryLatency(latencyInMillis);
	}

	@Override
	public long getCurrentModuleId() {
		return this.currentModuleId != null ? this.currentModuleId.getId() : 0L;
	}

	/**
	 * Adds a fixed prefix so that this class's lines can be picked out in the shared log.
	 */
	private void logDebug(String msg) {
		log.debug("IvrFlowListener " + msg);
	}


}
