/*
 * Declares the calls through which an IVR script run reports to its call detail record: its start
 * and finish, each module entered and left, caller input, errors and its settings, each event
 * stamped with a long ts.
 */
package com.syratec.inf.cdr.interfaces;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.common.flowlogging.ModuleExecutionState;

import java.util.EnumSet;

/**
 * An IVR script run within a session, with its modules and the caller's input.
 */
public interface IVRParticipant extends CDRParticipant {

	void disableSurcharge();

	void setScriptId(long scriptId);

	void onException(long ts, byte errorCode);

	void onIVRFinished(long ts, IVRFinishCause cause);

	void onIVRStarted(long ts, String module);

	/**
	 * The returned LazyId lets the caller hold the module's id before its record is written.
	 */
	LazyId onModuleEnter(long ts, String module, byte moduleType, Long foreignScriptId);

	void onModuleExit(long ts, String name, EnumSet<ModuleExecutionState> state, String newBranchName,
			boolean isForeignScript);

	void onUserInput(long ts, SecureValue userInput, byte numberOfAttempts);

	void setQueryLatency(long latency);
}
