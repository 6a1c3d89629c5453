/*
 * Callbacks through which the IVR engine reports a call's flow as it happens: script entry and
 * exit, module entry and exit, how the call ended, and per-module events such as input, prompts,
 * recognition results and web queries. IvrFlowListenerImpl turns these callbacks into call
 * records. IvrFlowListenerAdaptor answers every one of them with nothing.
 */
package com.syratec.ivr.common.flowlogging;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.LimitExceededException;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.modules.data.RecognitionEvent;

public interface IvrFlowListener {

	/**
	 * Separates spoken input from keypad digits, because the implementation records a different
	 * module state for each.
	 */
	public enum UserInputType
	{
		VOICE,
		DTMF;
	}

	public void onEnterScript(long idScript);

	public void onLeaveScript();

	public void onModuleEnter(Module moduleEntered);

	public void onModuleLeave(Module moduleEntered, Branch lastBranch);

	public void onExittedWithSystemError();

	public void onExittedByLimitExceeded(LimitExceededException.LimitType limitType);

	public void onCallerDisconnected();

	public void onDispositionInIvr();

	public void onUserInput(UserInputType inputType, SecureValue input, int numberOfAttempt);

	public void onRecordingCreated();

	public void onPlayPrompt();

	public void onSkillTransfer();

	public void onNoMatch();

	public void onDisconnectedWhileInQueue();

	public void onInputResultType(PlayerListener.PlayerResult cause);

	public void onSpeechRecognizeResult(RecognitionEvent.EventType eventType);

	public void onException(int param);

	public void onWebQuery(long latencyInMillis);

	/**
	 * The only member that returns a value: the identifier of the module now executing.
	 */
	public long getCurrentModuleId();

	public void onWebQueryTimeout();
}
