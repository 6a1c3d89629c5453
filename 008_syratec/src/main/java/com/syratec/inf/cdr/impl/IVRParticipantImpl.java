/*
 * Records one IVR leg of a call detail session: the script run against a processed call, the
 * branches and modules the flow passes through, and a per-leg detail row, each posted as a
 * database value. Modules are pushed onto a stack on entry and popped, timed, flagged and posted
 * on exit, while user input, errors and latency update the stack top. A branch value is posted and
 * replaced when the flow switches branch or enters a foreign script. onIVRFinished sets the end
 * time, disconnects the processed call, sets cause flags, posts the open branch and closes the
 * leg; onClose computes any surcharge and posts the detail row, deferring the participant row
 * until a pending blind transfer completes or is rejected.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.db.IVRBranchDBValue;
import com.syratec.inf.cdr.db.IVRModuleDBValue;
import com.syratec.inf.cdr.db.IVRParticipantDBValue;
import com.syratec.inf.cdr.db.ParticipantDBValue;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.IVRFinishCause;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipantParams;
import com.syratec.inf.cdr.interfaces.LazyId;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.TransferResult;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.ivr.common.flowlogging.ModuleExecutionState;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class IVRParticipantImpl extends CDRParticipantImpl implements IVRParticipant {
	/**
	 * Detail row for this leg; built lazily in onClose from the id, session id, create time and
	 * script id, then given duration, end time and any surcharge.
	 */
	IVRParticipantDBValue ivrDetailsValue;

	/**
	 * Script id and processed call are read from the params before overrideCreateTime, which needs
	 * the processed call; the participant row is built last with the IVR type id and the session's
	 * id.
	 */
	IVRParticipantImpl(CDRSessionImpl session, IVRParticipantParams params) {
		super(session, params);
		scriptId = params.getScriptId();
		callToProcess = (ChannelParticipantImpl) params.getCallToProcess();

		overrideCreateTime();

		partValue = new ParticipantDBValue(id, ParticipantType.IVR.getId(),
				session.getId(), campaignId, this.flags, false);
	}

	/**
	 * Leaves every field at its declared default, so scriptId is 0 and can still be set once.
	 */
	public IVRParticipantImpl() {

	}

	/**
	 * A script id of 0 counts as unset, so setting 0 keeps the slot open and a later non-zero id
	 * still takes effect.
	 */
	@Override
	public void setScriptId(long scriptId) {
		if (this.scriptId == 0) {// can set script Id once
			this.scriptId = scriptId;
		}
	}

	public long getScriptId() {
		return scriptId;
	}

	public long getEndTime() {
		return endTime;
	}

	@Override
	public void disableSurcharge() {
		this.surchargeEnabled = false;
	}

	/**
	 * Moves createTime forward when the PSTN call connected later, e.g. IVR created at 1000 and
	 * PSTN connected at 1500 gives createTime 1500; an earlier connect time is ignored, so
	 * createTime never moves back.
	 */
	private void overrideCreateTime() {
		if (callToProcess != null && callToProcess instanceof PSTNParticipantImpl) {
			PSTNParticipantImpl pstn = (PSTNParticipantImpl) callToProcess;
			if (pstn.connectTime > createTime) {
				log.debug("Overriding IVR.createTime " + createTime + " with PSTN.connectTime " + pstn.connectTime);
				createTime = pstn.connectTime;
			}
		}
	}

	@Override
	public void connectedParticipant(long timeStamp, CDRParticipant participant, SegmentEvent reason) {
		// Rechecked here because the PSTN call may have connected after construction.
		overrideCreateTime();

		// With no processed call every participant is stamped with createTime; otherwise only the
		// processed call is, and others keep their own timestamp.
		if (callToProcess == null || participant == callToProcess) {
			// the processed call is counted as connected from the IVR create time
			timeStamp = createTime;
		}

		super.connectedParticipant(timeStamp, participant, reason);
	}

	@Override
	public void disconnectedParticipant(long timeStamp,
			CDRParticipant participant, SegmentEvent reason) {
		// The processed call's disconnect is not applied to the segments here; its reason is kept
		// so onIVRFinished can pass it on when it disconnects the call itself.
		if (participant != callToProcess) {
			super.disconnectedParticipant(timeStamp, participant, reason);
		} else {
			disconnectReason = reason;
		}

	}

	@Override
	public String toString() {
		return "IVRParticipantImpl [type=" + type + ", id=" + id
				+ ", createTime=" + createTime + ", flags=" + flags
				+ ", campaignId=" + campaignId + ", closed=" + closed
				+ ", endTime=" + endTime + ", scriptId=" + scriptId + "]";
	}

	@Override
	protected void onClose(long timeStamp) {
		super.onClose(timeStamp);

		if (log.isTraceEnabled()) {
			log.trace("IVRParticipantImpl.onClose()");
		}
		// Reused if already built, so a repeated close updates the same object.
		if (ivrDetailsValue == null) {
			ivrDetailsValue = new IVRParticipantDBValue(id, session.getId(),
					createTime, scriptId);
		}
		// Duration stays 0 while endTime is unset; e.g. createTime 1000 and endTime 4500 give 3500
		// ms.
		ivrDetailsValue.setDuration(endTime > 0 ? endTime - createTime : 0);
		ivrDetailsValue.setEndTime(endTime);
		if (session.dispositionParticipant == this) {
			this.setFlag(2);
		}

		if (getSurchargeFlag()) {
			setFlag(38);
			// Milliseconds round up to whole seconds: 2000 ms gives (2000+999)/1000 = 2, while
			// 2001 ms gives 3; a negative span is clamped to 0 below.
			long surchargeDuration = (endTime - createTime + 999) / 1000; // in
																			// billing
																			// mode
																			// we
																			// want
																			// a
																			// 1.1
																			// sec
																			// call
																			// billed
																			// as
																			// 2seconds.
			if (surchargeDuration < 0)
				surchargeDuration = 0;
			double minuteRate = 0;
			// getSurchargeFlag has already ruled out a null processed call; only visual and PSTN
			// calls supply a rate, any other type leaves it 0 and so an amount of 0.
			if (callToProcess.callType == CallType.VISUAL) {
				minuteRate = ((TextParticipantImpl) callToProcess).getBillRate().getSurcharge();
			} else if (callToProcess instanceof PSTNParticipantImpl) {
				minuteRate = ((PSTNParticipantImpl) callToProcess).getBillRate().getSurcharge();
			}
			// The rate is per minute, so seconds are divided by 60: 90 seconds at 0.5 gives 0.75
			// before the logger rounds it; the amount is also added to the processed call's total.
			double amount = this.getLogger().roundBilledAmount(
					surchargeDuration * minuteRate / 60);
			callToProcess.addIvrAmount(amount);
			ivrDetailsValue.setMinuteRate(minuteRate);
			ivrDetailsValue.setAmount(amount);
		}
		// if blind transfer is in progress we will post it after transfer is complete
		if (!isTransferInProgress()) {
			postIVRParticipantValue();
		}
		ivrDetailsValue.close();
		if (!this.doNotSave) {
			post(ivrDetailsValue);
		}

		session.flush(true);

		// Tells the transfer completion and rejection paths that a deferred participant row must
		// now be posted.
		ivrClosed = true;

	}

	@Override
	public void onIVRFinished(long timeStamp, IVRFinishCause cause) {
		// Filled first so the disconnect, the branch duration and the close all use the same end
		// time.
		endTime = (CDRUtil.fillTimeStamp(timeStamp));

		if (callToProcess != null && isConnectedTo(callToProcess)) {
			SegmentEvent reason;
			// A reason saved by disconnectedParticipant wins; otherwise the cause picks it, e.g.
			// TIMEOUT becomes RING_TIMEOUT and any unlisted cause becomes NONE.
			if (disconnectReason != null) {
				reason = disconnectReason;
			} else if (cause == IVRFinishCause.TIMEOUT) {
				reason = SegmentEvent.RING_TIMEOUT;
			} else if (cause == IVRFinishCause.CALLER_DISCONNECT
					|| cause == IVRFinishCause.FINISHED_IN_IVR
					|| cause == IVRFinishCause.NORMAL) {
				reason = SegmentEvent.DISCONNECTED;
			} else {
				reason = SegmentEvent.NONE;
			}
			callToProcess.disconnectedParticipant(endTime, this,
					reason);
		}

		// Flags are set before closing; TIMEOUT, SYSTEM_ERROR and FINISHED_IN_IVR also mark the
		// processed call when there is one, while CALLER_DISCONNECT marks only this leg.
		switch (cause) {
		case TIMEOUT:
			setFlag(0, true);
			setFlag(2);
			setFlag(32);
			if (callToProcess != null) {
				callToProcess.setFlag(2);
				callToProcess.setFlag(32);
			}
			break;
		case SYSTEM_ERROR:
			setFlag(2);
			setFlag(32);
			if (callToProcess != null) {
				callToProcess.setFlag(2);
				callToProcess.setFlag(32);
			}
			break;
		case FINISHED_IN_IVR:
			setFlag(2);
			if (callToProcess != null) {
				callToProcess.setFlag(2);
			}
			break;
		case CALLER_DISCONNECT:
			setFlag(4, true);
			break;
		default:
			break;
		}

		// The branch still open is posted with the end time as its end, before the leg closes.
		postCurrentBranch(endTime);

		closed(endTime);
	}

	@Override
	public void onIVRStarted(long timeStamp, String firstModule) {
		onBranchStarted(timeStamp, firstModule);
	}

	/**
	 * Branch ids come from the logger's counter; this overwrites the current branch, so callers
	 * post the previous one first.
	 */
	private void onBranchStarted(long timeStamp, String branchName) {
		currentBranchDBValue = new IVRBranchDBValue(this.getLogger()
				.nextIVRBranchId(), this.id, branchName, timeStamp);
	}

	/**
	 * Module ids come from the lazy holder. Entering a type 6 module while no foreign script is
	 * marked posts the current branch and starts one named after the module; nested type 6 modules
	 * do not split again until the stack empties.
	 */
	public void onModuleEnter(LazyId idHolder, long timeStamp, String moduleName, byte moduleType) {
		if (limitReached()) {
			return;
		}
		long id = idHolder.getId();
		modulesQueue.push(new IVRModuleDBValue(id, this.currentBranchDBValue.getBranchId(), moduleName,
				timeStamp, moduleType));
		if (moduleType == 6 && !this.foreignScriptExecuted) {
			postCurrentBranch(timeStamp);
			onBranchStarted(timeStamp, moduleName);
			this.foreignScriptExecuted = true;
		}
	}
	
	@Override
	public LazyId onModuleEnter(long timeStamp, String moduleName, byte moduleType, Long foreignScriptId) {		
		return null;
	}

	/**
	 * Sized to the enum so every state fits without rehashing.
	 */
	private static Map<ModuleExecutionState, Integer> moduleFlags = new HashMap<ModuleExecutionState, Integer>(ModuleExecutionState.values().length);
	static {
		// bit positions of the execution states in the module flags
		moduleFlags.put(ModuleExecutionState.AbandonedInQueue, 1);
		moduleFlags.put(ModuleExecutionState.FirstPrompt, 2);
		moduleFlags.put(ModuleExecutionState.FirstSkill, 3);
		moduleFlags.put(ModuleExecutionState.Disconnected, 4);
		moduleFlags.put(ModuleExecutionState.Dispositioned, 5);
		moduleFlags.put(ModuleExecutionState.Recording, 6);
		moduleFlags.put(ModuleExecutionState.NoMatch, 7);
		moduleFlags.put(ModuleExecutionState.InputTimeout, 8);
		moduleFlags.put(ModuleExecutionState.SilenceTimeout, 9);
		moduleFlags.put(ModuleExecutionState.SpeechInputs, 10);
		moduleFlags.put(ModuleExecutionState.DtmfInputs, 11);
		moduleFlags.put(ModuleExecutionState.Terminations, 12);
	}
	
	/**
	 * ORs one bit per mapped state; bit 0 is never set and unmapped states are ignored, e.g.
	 * FirstPrompt and Disconnected give (1<<2)|(1<<4) = 20.
	 */
	private short getModuleFlags(EnumSet<ModuleExecutionState> state) {
		short result = 0;
		for (ModuleExecutionState v : state) {
			Integer bit = moduleFlags.get(v);
			if (bit != null) {
				result |= (1 << bit);
			}
		}
		return result;
	}

	@Override
	public void onModuleExit(long timeStamp, String name, EnumSet<ModuleExecutionState> state, String newBranchName, boolean isForeignScript) {
		if (limitReached()) {
			return;
		}
		
		// Each exit closes the module on top of the stack, the most recently entered one;
		// Stack.pop throws EmptyStackException if none is open.
		IVRModuleDBValue currentModule = modulesQueue.pop();		
		currentModule.setDuration(timeStamp - currentModule.getStartTime());
		currentModule.setFlags(getModuleFlags(state));
		currentModule.close();
		if (!this.doNotSave) {
			post(currentModule);
		}
		// Counted even when saving is off, so the limit bounds every flow.
		numberOfProcessedModules++;

		// Once all modules have exited the foreign-script marker resets, so a later type 6 module
		// can start a branch again.
		if (modulesQueue.isEmpty())
			foreignScriptExecuted = false;

		// Branch switches inside a foreign script do not split branches; otherwise the new branch
		// is named module and branch joined by an arrow, e.g. Menu->Sales.
		if (newBranchName != null && !foreignScriptExecuted) {
			postCurrentBranch(timeStamp);
			onBranchStarted(timeStamp, name+"->"+newBranchName);
		}
	}

	@Override
	public void onUserInput(long timeStamp, SecureValue userInput, byte numberOfAttempts) {
		if (limitReached()) {
			return;
		}
		IVRModuleDBValue currentModule = modulesQueue.peek();
		// Non-empty input is appended to the stored text, while the attempt count replaces the
		// previous one.
		if (!SecureValue.isEmpty(userInput)) {
			final String prevInput = currentModule.getUserInput();
			currentModule.setUserInput(prevInput + userInput);
		}
		currentModule.setNumberOfAttempts(numberOfAttempts);
	}

	@Override
	public void onException(long timeStamp, byte errorCode) {
		if (limitReached()) {
			return;
		}
		IVRModuleDBValue currentModule = modulesQueue.peek();
		currentModule.setErrorCode(errorCode);
	}

	@Override
	public void setQueryLatency(long latency) {
		if (limitReached()) {
			return;
		}
		IVRModuleDBValue currentModule = modulesQueue.peek();
		// Latency is stored as the module's user input text, only for type 14 modules.
		if (currentModule.getModuleType() == 14) {
			currentModule.setUserInput(String.valueOf(latency));
		}
	}

	/**
	 * Clearing the field after posting makes a second call do nothing, so a branch is never posted
	 * twice.
	 */
	private void postCurrentBranch(long timeStamp) {
		if (this.doNotSave) {
			return;
		}
		if (currentBranchDBValue == null)
			return;
		currentBranchDBValue
				.setDuration(timeStamp - currentBranchDBValue.getStartTime());
		currentBranchDBValue.close();
		post(currentBranchDBValue);
		currentBranchDBValue = null;
	}

	/**
	 * Once more modules than the limit have exited, module, input, error and latency events are
	 * dropped.
	 */
	private boolean limitReached() {
		return numberOfProcessedModules > ivrFlowModulesLimit;
	}

	@Override
	public void setCampaignId(long campaignId) {
		super.setCampaignId(campaignId);
		// The session takes the campaign id too, and the processed call then pulls it from this
		// leg.
		session.setCampaignId(campaignId);
		if (callToProcess != null) {
			callToProcess.pullCampaignIdFrom(this);
		}
	}

	/**
	 * Rules: no surcharge once disabled. Inbound PSTN calls get it only with speech recognition
	 * enabled. Autodial and visual calls always get it. Without a processed call there is no surcharge.
	 */
	private boolean getSurchargeFlag() {
		if (!surchargeEnabled || callToProcess == null) {
			return false;
		}
		if (getLogger().isSpeechRecognitionEnabled() && callToProcess.callType == CallType.INBOUND
				&& callToProcess.type == ParticipantType.PSTN) {
			return true;
		}

		if (callToProcess.callType == CallType.AUTODIAL || callToProcess.callType == CallType.VISUAL) {
			return true;
		}

		return false;
	}

	@Override
	public void completeBlindTransfer(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo, TransferResult transferResult) {
		// For a network destination this leg and both transfer participants get flags and
		// third-party talk time is updated before the base completion runs; other destination
		// types go straight to it.
		if (getTransferDestination() != null) {
			switch (getTransferDestination().getType()) {
			case NETWORK:
				setFlag(36, true);
				transferWhat.setFlag(19, true);
				transferTo.setFlag(18, true);

				updateThirdPartyTalkTimeOnTransfer(timestamp, transferWhat, transferTo);
				break;
			default:
				break;
			}
		}
		super.completeBlindTransfer(timestamp, transferWhat, transferTo, transferResult);

		// If onClose already ran and deferred the participant row, it is posted now that the
		// transfer has an outcome.
		if (ivrClosed) {
			postIVRParticipantValue();
		}
	}

	@Override
	public void rejectBlindTransfer(long timestamp, CDRParticipant transferWhat, TransferResult transferResult) {
		super.rejectBlindTransfer(timestamp, transferWhat, transferResult);

		// Same deferred post as on completion, so the row is written whichever way the transfer
		// ends.
		if (ivrClosed) {
			postIVRParticipantValue();
		}
	}

	private void postIVRParticipantValue() {
		if (doNotSave) {
			return;
		}

		// Flags and campaign id are copied at post time so values set during finish or transfer
		// are included.
		partValue.setFlags(flags);
		partValue.setCampaignId(campaignId);
		partValue.close();
		post(partValue);
	}

	/**
	 * Read once at class load from a system property, default 1000, and shared by all instances.
	 */
	private static final int ivrFlowModulesLimit;

	private int numberOfProcessedModules = 0;

	protected long endTime = 0;
	protected long scriptId = 0;

	protected ChannelParticipantImpl callToProcess = null;

	/**
	 * Modules entered but not yet exited; the top is the current module.
	 */
	protected Stack<IVRModuleDBValue> modulesQueue = new Stack<IVRModuleDBValue>();

	protected IVRBranchDBValue currentBranchDBValue;

	/**
	 * True from a type 6 module entry until the module stack empties.
	 */
	boolean foreignScriptExecuted = false;

	boolean ivrClosed = false;

	private boolean surchargeEnabled = true;

	/**
	 * Set only when the processed call disconnects from this leg, and used in preference to the
	 * finish cause.
	 */
	SegmentEvent disconnectReason = null;

	static {
		ivrFlowModulesLimit = PropUtil.getSystemPropertyInt("five9.ivr.flow.modules.limit", 1000);
	}
}
