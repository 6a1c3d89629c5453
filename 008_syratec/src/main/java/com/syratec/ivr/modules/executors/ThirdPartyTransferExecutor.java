/*
 * Runs a voice-only IVR step that transfers the current call to an external number, optionally
 * after a prompt and with call recording. processAsync builds a Context holding the media helper,
 * the resolved number and the outgoing user data, plays any prompt, and then takes one of two
 * paths. transferAndReturnAsync asks the call to bridge the third party and resumes the IVR at the
 * module's descendant when the result arrives. transferAndFinishIVR hands the call off through the
 * call manager and reports that the call left the IVR. Both paths record the disposition and start
 * recording before dialing; recording started on the return path is stopped once the result is
 * handled, whatever the outcome.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.interfaces.AllChannelsInGroupIsUsedException;
import com.syratec.cc.interfaces.MaxSimultaneousRecordingsReachedException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.ThirdPartyTransferParams;
import com.syratec.cc.interfaces.ThirdPartyTransferResult;
import com.syratec.inf.acct.interfaces.InvalidNumberException;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CannotPlayWhileAMDetectingException;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.engine.voice.IvrVoiceSession;
import com.syratec.ivr.modules.ThirdPartyTransfer;
import com.syratec.ivr.modules.data.ThirdPartyTransferModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.VariableException;
import com.syratec.util.StrUtils;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.jetbrains.annotations.Nullable;

public class ThirdPartyTransferExecutor extends AbstractModuleExecutorBase {

	public ThirdPartyTransferExecutor(ThirdPartyTransfer module, IvrExecutor owner) {
		super(module, owner);
	}

	@Override
	public ThirdPartyTransfer getModule() {
		return (ThirdPartyTransfer) module;
	}

	@Override
	public CompletableFuture<Branch> processAsync(IvrFSM fsm) {
		// The guard and the Context constructor run before any future is returned. A wrong media
		// type, a bad number or variable, or answer-machine detection in progress is therefore
		// thrown to the caller directly rather than failing the future.
		if (fsm.getSession().getMediaType() != MediaType.VOICE) {
			throw new IvrExecutionException(IvrModuleSystemError.NOT_APPLICABLE_MODULE, "3rd Party Transfer available for voice only");
		}
		final ThirdPartyTransferModuleData data = getModule().getData();
		Context ctx = new Context(fsm, data);
		if (fsm.getLogger().isDebugEnabled()) {
			fsm.getLogger().debug("transferring current call to third party number - " + ctx.transferNumber);
		}
		// The transfer path is chosen only after the prompt finishes. Checked exceptions from
		// either path are wrapped so they fail the returned future.
		return playPromptAsync(ctx, data)
				.thenCompose(plResult -> {
					try {
						if (data.isReturnAfter3rdParty()) {
							return transferAndReturnAsync(ctx, fsm, data);
						} else {
							return CompletableFutureUtil.successful(transferAndFinishIVR(ctx, fsm, data));
						}
					} catch (Exception e) {
						throw CompletableFutureUtil.wrap(e);
					}
				});
	}

	private CompletableFuture<PlayerListener.PlayerResult> playPromptAsync(Context ctx, ThirdPartyTransferModuleData data) {
		// When there is no prompt, ctx.mediaHelper may be null, so this branch does not touch it.
		// It returns nullFuture so the chain has the same shape either way.
		if (data.hasPromptToPlay()) {
			return ctx.mediaHelper.playPromptAsyncFuture(data.prompt, -1, CallMediaHelper.IGNORE_TERM_DIGITS, true);
		} else {
			return CompletableFutureUtil.nullFuture();
		}
	}

	private CompletableFuture<Branch> transferAndReturnAsync(Context ctx, IvrFSM fsm, ThirdPartyTransferModuleData data) throws Exception {
		if (fsm.getLogger().isDebugEnabled()) {
			fsm.getLogger().debug("Going to transfer and send user data to 3rd party: " + ctx.userDataToSend);
		}
		// A missing disposition falls back to -23; transferAndFinishIVR applies the same rule.
		long disposition = (data.dispo == null) ? -23L : data.dispo.getId().longValue();
		fsm.setLastDisposition(disposition);
		IvrVoiceSession session = (IvrVoiceSession) fsm.getSession();
		ThirdPartyTransferParams params = createTransferParams(ctx, data);

		// Recording starts before dialing so the third-party leg is captured. The flag tells
		// whenComplete whether there is a recording to stop.
		boolean recordingStarted = startRecording(ctx, fsm);

		CompletableFuture<ThirdPartyTransferResult> telecomTransferResult = new CompletableFuture<>();
		// The call reports its outcome through a callback, which completes telecomTransferResult
		// on whatever thread the telephony layer uses.
		session.getCall().transferTo3rdParty(result -> telecomTransferResult.complete(result), params);

		// continue handling the transfer result on the FSM executor
		CompletableFuture<ThirdPartyTransferResult> fsmTransferResult = CompletableFutureUtil.completeAsync(telecomTransferResult, fsm.getExecutorService());

		// The result is mapped to a Branch. A module with no descendant fails with
		// THIRD_PARTY_DESCENDANT_NOT_DEFINED even when the transfer itself succeeded. Exceptions
		// are wrapped in CompletionException so they fail the future.
		return fsmTransferResult
				.thenApply(transferResult -> {
					try {
						handleTransferResults(transferResult, fsm, data);

						if (!module.hasDescendants()) {
							throw new IvrExecutionException(IvrModuleSystemError.THIRD_PARTY_DESCENDANT_NOT_DEFINED);
						}
						return new Branch(module.getDescendant());
					} catch (Exception e) {
						throw new CompletionException(e);
					}
				})
				.whenComplete((branch, throwable) -> {
					// whenComplete runs on success and on failure alike, so a recording started
					// above is stopped in either case.
					if (recordingStarted) {
						ctx.mediaHelper.stopCallRecording();
					}
				});
	}

	private void handleTransferResults(ThirdPartyTransferResult result, IvrFSM fsm, ThirdPartyTransferModuleData data) throws CallerDisconnectedException {
		if (fsm.getLogger().isDebugEnabled()) {
			fsm.getLogger().debug("Third party return code: " + result.getResultCode() + ", and data=" + result.getResultData());
		}
		// Only THIRD_PARTY_DISCONNECTED stores the returned data, and TERMINATION_DIGIT continues
		// without assigning anything. Every other code, including any code not listed, throws and
		// so fails the branch.
		switch (result.getResultCode()) {
			case THIRD_PARTY_DISCONNECTED:
				assignReturnValue(fsm, data, result.getResultData());
				break;

			case TERMINATION_DIGIT:
				break;

			case MAX_CALL_DURATION:
				throw new IvrExecutionException(IvrModuleSystemError.TIMEOUT_3RD_PARTY_CALL);

			case DIAL_ERROR:
				throw new IvrExecutionException(IvrModuleSystemError.FAILED_MAKE_3RD_PARTY_CALL);

			case FAILED_TO_SEND_DATA:
				throw new IvrExecutionException(IvrModuleSystemError.FAILED_TRANSMIT_DATA_TO_3RD_PARTY);

			case FAILED_TO_RETURN_DATA:
				throw new IvrExecutionException(IvrModuleSystemError.FAILED_RECEIVE_DATA_FROM_3RD_PARTY);

			case RINGING_TIMEOUT:
				throw new IvrExecutionException(IvrModuleSystemError.RINGING_TIMEOUT);

			case CALLER_DISCONNECTED:
				throw new CallerDisconnectedException();

			default:
				throw new IllegalArgumentException("Unknown result code: " + result.getResultCode());
		}
	}

	private void assignReturnValue(IvrFSM fsm, ThirdPartyTransferModuleData data, String returnValue) {
		// Returned data is dropped unless receiving is enabled. When receiving is enabled, a
		// missing target variable is treated as an error, not skipped.
		if (!data.isReceive3rdParty()) {
			return;
		}
		if (data.getReceive3rdPartyVariable() == null) {
			fsm.getLogger().warn("Variable to assign return value is null");
			throw new IvrExecutionException(IvrModuleSystemError.VARIABLE_ERROR);
		}

		try {
			setVariableValue(fsm, data.getReceive3rdPartyVariable(), returnValue);
		} catch (VariableException e) {
			fsm.getLogger().warn("Failed to assign value to variable", e);
			throw new IvrExecutionException(IvrModuleSystemError.VARIABLE_ERROR);
		}
	}

	private ThirdPartyTransferParams createTransferParams(Context ctx, ThirdPartyTransferModuleData data) {
		// Interrupt digits come from the configured string, one char per digit; for example "#*"
		// gives {'#','*'}. A null or empty string uses IGNORE_TERM_DIGITS.
		int callDuration = data.getMaxTimeOf3rdParty();
		int ringingTimeout = data.getRingingTimeout();
		char[] termDigits;
		if (StrUtils.isNotEmpty(data.getDigitToInterrupt3rdParty())) {
			termDigits = data.getDigitToInterrupt3rdParty().toCharArray();
		} else {
			termDigits = CallMediaHelper.IGNORE_TERM_DIGITS;
		}
		// userDataToSend is null here unless sending to the third party is enabled.
		return new ThirdPartyTransferParams(ctx.transferNumber, termDigits, callDuration, ctx.userDataToSend, ringingTimeout, false);
	}

	//
	// test hooks
	//
	@VisibleForTesting
	Value getValueFromHolder(final IvrFSM fsm, ValueHolder holder) throws VariableException {
		// Resolves the holder against the FSM's variables. Tests can override this and the two
		// hooks below to avoid real variable storage.
		return VariableUtils.getValueFromHolder(fsm.getVariables(), holder);
	}

	@VisibleForTesting
	String getVariableValue(IvrFSM fsm, String variable) throws VariableException {
		return VariableUtils.getValueAsString(fsm.getVariables(), variable);
	}

	@VisibleForTesting
	void setVariableValue(IvrFSM fsm, String variable, String value) throws VariableException {
		VariableUtils.setFromString(fsm.getVariables(), variable, value);
	}

	@Nullable
	private Branch transferAndFinishIVR(Context ctx, IvrFSM fsm, ThirdPartyTransferModuleData data) throws Exception {

		// Recording starts before the hand-off. Only the failure path below stops it.
		boolean recordingStarted = startRecording(ctx, fsm);

		try {
			long disposition = (data.dispo == null) ? -23L : data.dispo.getId().longValue();
			fsm.setLastDisposition(disposition);

			// The number is filtered and checked against the FSM's number format. An
			// InvalidNumberException from here or from the call manager maps to INVALID_NUMBER.
			final String number = PhoneUtils.Dnis.filterAndCheck(ctx.transferNumber, fsm.getNumberFormat());

			fsm.getIvrExecutor().getCallManager().transferTo3rdParty( //
					((IvrVoiceSession) fsm.getSession()).getCall(), //
					number,
					disposition,
					100000,
					fsm.getExecuteParams().isPassContactsAniFor3rdPartyTransfer());

			// Once the call manager has taken the call, the FSM is told the call left the IVR, and
			// no branch (null) is returned.
			fsm.onCallLeftIVR();
			return null;
		} catch (AllChannelsInGroupIsUsedException | InvalidNumberException ex) {
			fsm.getLogger().warn("Cannot transfer to 3rd party: ", ex);
			if (recordingStarted) {
				ctx.mediaHelper.stopCallRecording();
			}
			throw new IvrExecutionException(toIvrError(ex));
		}
	}

	private IvrModuleSystemError toIvrError(Exception e) {
		// Maps the two transfer failures caught above. Any other type gives SYSTEM_ERR.
		if (e instanceof AllChannelsInGroupIsUsedException) {
			return IvrModuleSystemError.NO_CHANNEL_AVAILABLE;
		}
		if (e instanceof InvalidNumberException) {
			return IvrModuleSystemError.INVALID_NUMBER;
		}

		return IvrModuleSystemError.SYSTEM_ERR;
	}

	private boolean startRecording(Context ctx, IvrFSM fsm) {
		// Any failure to start is logged and yields false, so the transfer still proceeds without
		// a recording.
		if (getModule().getData().isRecordingEnabled) {
			try {
				ctx.mediaHelper.startCallRecording(getModule().getModuleName(), fsm.getCurrentModueUid());
				return true;
			} catch (MaxSimultaneousRecordingsReachedException e) {
				fsm.getLogger().warn("Could not to start recording due to no free record ports exception");
				return false;
			} catch (Exception e) {
				fsm.getLogger().warn("Could not start recording: " + e.getMessage());
				return false;
			}
		}
		return false;
	}

	@Override
	public void accept(ExecutorVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Holds per-run values computed once, in order: media helper, then number, then user data. A
	 * failure in any of them aborts the step before the prompt plays.
	 */
	private class Context {
		private final CallMediaHelper mediaHelper;
		private final String transferNumber;
		private final String userDataToSend;

		Context(IvrFSM fsm, ThirdPartyTransferModuleData data) {
			this.mediaHelper = initCallMediaHelper(fsm, data);
			this.transferNumber = initTransferNumber(fsm, data);
			this.userDataToSend = initUserDataToSend(fsm, data);
		}
	}

	private static CallMediaHelper initCallMediaHelper(IvrFSM fsm, ThirdPartyTransferModuleData data) {
		// The helper is fetched only when a prompt or recording needs it and is null otherwise.
		// Answer-machine detection in progress therefore blocks the step only when media is used.
		if (isCallMediaHelperUsed(data)) {
			try {
				return fsm.getCallMediaHelper();
			} catch (CannotPlayWhileAMDetectingException e) {
				fsm.getLogger().warn("AM detecting is in progress");
				throw new IvrExecutionException(IvrModuleSystemError.ANSWERMACHINE_DETECTION_IN_PROGRESS);
			}
		}
		return null;
	}

	private static boolean isCallMediaHelperUsed(ThirdPartyTransferModuleData data) {
		return data.isRecordingEnabled || data.hasPromptToPlay();
	}

	private String initTransferNumber(IvrFSM fsm, ThirdPartyTransferModuleData data) {
		try {
			Value thirdPartyTransferNumber = getValueFromHolder(fsm, data.thirdPartyNumber);
			// A null value, an empty string or a whitespace-only value all count as an invalid
			// number, as does a failure to read the variable.
			if (thirdPartyTransferNumber == null || StrUtils.isBlank(thirdPartyTransferNumber.convertToString())) {
				fsm.getLogger().info("Invalid third party transfer number: " + thirdPartyTransferNumber);
				throw new IvrExecutionException(IvrModuleSystemError.INVALID_NUMBER);
			}

			return thirdPartyTransferNumber.convertToString();
		} catch (VariableException e) {
			fsm.getLogger().warn("Invalid third party transfer number", e);
			throw new IvrExecutionException(IvrModuleSystemError.INVALID_NUMBER);
		}
	}

	private String initUserDataToSend(IvrFSM fsm, ThirdPartyTransferModuleData data) {
		// User data exists only on the return path with sending enabled. Otherwise null goes into
		// the transfer params.
		if (data.isReturnAfter3rdParty() && data.isSend3rdParty()) {
			final String userDataVariable = data.getSend3rdPartyVariable();
			if (userDataVariable == null) {
				fsm.getLogger().debug("Variable for user data is null");
				throw new IvrExecutionException(IvrModuleSystemError.FAILED_TO_GET_DATA_TO_SEND_TO_3RD_PARTY);
			}
			try {
				return getVariableValue(fsm, userDataVariable);
			} catch (VariableException e) {
				fsm.getLogger().debug("Can't get value of user data variable", e);
				throw new IvrExecutionException(IvrModuleSystemError.FAILED_TO_GET_DATA_TO_SEND_TO_3RD_PARTY);
			}
		}
		return null;
	}
}
