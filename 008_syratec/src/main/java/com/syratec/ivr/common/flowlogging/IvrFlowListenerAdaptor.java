/*
 * Implements every IvrFlowListener callback as an empty method, so a subclass overrides only the
 * events it cares about and ignores the rest. Apart from getCurrentModuleId, none of these methods
 * reads or changes any state.
 */
package com.syratec.ivr.common.flowlogging;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.LimitExceededException;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.modules.data.RecognitionEvent;

public class IvrFlowListenerAdaptor implements IvrFlowListener {

	@Override
	public void onEnterScript(long idScript) {
		
	}

	@Override
	public void onLeaveScript() {
		
	}

	@Override
	public void onModuleEnter(Module moduleEntered) {
		
	}

	@Override
	public void onModuleLeave(Module moduleEntered, Branch lastBranch) {
		
	}

	@Override
	public void onDispositionInIvr() {
		
	}

	@Override
	public void onCallerDisconnected() {
		
	}

	@Override
	public void onExittedByLimitExceeded(LimitExceededException.LimitType limitType) {
		
	}

	@Override
	public void onExittedWithSystemError() {
		
	}

	@Override
	public void onUserInput(UserInputType inputType, SecureValue input, int numberOfAttempt) {
		
	}

	@Override
	public void onRecordingCreated() {
		
	}

	@Override
	public void onPlayPrompt() {
		
	}

	@Override
	public void onSkillTransfer() {
		
	}

	@Override
	public void onNoMatch() {
		
	}

	@Override
	public void onDisconnectedWhileInQueue() {
		
	}

	@Override
	public void onInputResultType(PlayerListener.PlayerResult cause) {
		
	}

	@Override
	public void onSpeechRecognizeResult(RecognitionEvent.EventType eventType) {
		
	}

	@Override
	public void onException(int param) {
		
	}

	/**
	 * Reports that no module is current.
	 */
	@Override
	public long getCurrentModuleId() {
		// IvrFlowListenerImpl also returns 0 when no module is current, so callers see the same
		// value from both classes.
		return 0;
	}

	@Override
	public void onWebQuery(long latencyInMillis) {
		
	}

	@Override
	public void onWebQueryTimeout() {
		
	}

}
