/*
 * Runs the skill-transfer module: it records the disposition, adjusts call priority, then sends
 * visual sessions to SkillTransferVisualExecutor, chat, email, SMS, case and third-party sessions
 * to SkillTransferUcbExecutor, and handles voice itself. The voice path builds TransferParams from
 * an ACD route config plus call info, starts the transfer asynchronously, and maps the
 * TransferResult to either null or a Branch to the following module. createAcdConfig stores the
 * voicemail agent and skill ids in fields that handleSkillTransferResult later reads, so it has to
 * run first on the same executor. It also reports which named objects and prompts the module
 * depends on.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.acd.AcdRouteBuilder;
import com.syratec.cc.acd.AcdRouteConfig;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.UserGroupValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.ExternalObjectHolder;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.UsesNonExistentObjectsException;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.engine.voice.IvrVoiceSession;
import com.syratec.ivr.modules.SkillTransfer;
import com.syratec.ivr.modules.data.SkillTransferAnnouncementItem;
import com.syratec.ivr.modules.data.SkillTransferModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.visual.SkillTransferUcbExecutor;
import com.syratec.ivr.modules.executors.visual.SkillTransferVisualExecutor;
import com.syratec.ivr.modules.executors.voice.VoiceExecUtils;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.NullVariableException;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class SkillTransferExecutor extends AbstractModuleExecutorBase {

	/**
	 * Set only by createAcdConfig when voicemail transfer is enabled, and read back when the ACD
	 * answers with an agent or skill voicemail result; each keeps its last assigned value between
	 * calls.
	 */
	private Long vmAgentId, vmSkillId;
	
	public SkillTransferExecutor(SkillTransfer skillTransfer, IvrExecutor owner) {
		super(skillTransfer, owner);
	}
	
	@Override
	public SkillTransfer getModule() {
		return (SkillTransfer) module;
	}

	/**
	 * Maps an ACD result to the flow's next step: null means the call has left the IVR or moved on
	 * to voicemail, and a Branch to the descendant means the transfer failed and the flow
	 * continues. Any code without a case here ends in an exception.
	 */
	private Branch handleSkillTransferResult(TransferResult result, SkillTransferModuleData data, IvrFSM fsm)
			throws Exception {
		// Fires for every result, before the switch, so listeners count each transfer attempt
		// whatever its outcome.
		fsm.getFlowListener().onSkillTransfer();
		switch (result.getResultCode()) {
			case AGENT_ACCEPTED: {
				fsm.getLogger().info("Call was successfully transferred");
				fsm.onCallLeftIVR();
				return null;
			}
			case FORCE_DISCONNECTED: {
				fsm.getLogger().info("Skill transfer: force disconnected");
				fsm.onCallLeftIVR();
				return null;
			}
			case CALLBACK_REQUESTED: {
				((IvrVoiceSession) fsm.getSession()).getCall().hangUp();
				fsm.onCallLeftIVR();
				return null;
			}
			case NOT_QUEUED: {
				fsm.getLogger().error("Skill transfer failed: ACD returned NOT_QUEUED");
				// Each failure code is reported to the listener as a termination-digit result
				// before the flow moves on.
				fsm.getFlowListener().onInputResultType(PlayerListener.PlayerResult.TERM_DIGIT);
				return new Branch(null, getModule().getDescendant());
			}
			case TIMEOUT_EXPIRED: {
				fsm.getLogger().error("Skill transfer failed: ACD returned TIMEOUT_EXPIRED");
				fsm.getFlowListener().onInputResultType(PlayerListener.PlayerResult.TERM_DIGIT);
				return new Branch(null, getModule().getDescendant());
			}
			case NOT_ACCEPTED: {
				fsm.getLogger().error("Skill transfer failed: ACD returned NOT_ACCEPTED");
				fsm.getFlowListener().onInputResultType(PlayerListener.PlayerResult.TERM_DIGIT);
				return new Branch(null, getModule().getDescendant());
			}
			case TRANSFER_INTERRUPTED: {
				fsm.getLogger().info("Attempting to process to next module");
				fsm.getFlowListener().onInputResultType(PlayerListener.PlayerResult.TERM_DIGIT);
				return new Branch(null, getModule().getDescendant());
			}
			case TRANSFER_TO_AGENT_VM: {
				// Relies on vmAgentId having been set by createAcdConfig during this transfer;
				// recorded files go to the agent only when the module is set to SEND_TO_AGENT.
				VoiceExecUtils.leaveAgentVoicemail(fsm,
						vmAgentId, data.dispo.getId(), data.recordedFilesAction == SkillTransferModuleData.RecordedFilesActions.SEND_TO_AGENT,
						true);
				return null;
			}
			case TRANSFER_TO_SKILL_VM: {
				VoiceExecUtils.leaveSkillVoicemail(fsm,
						vmSkillId, data.dispo.getId(), data.recordedFilesAction == SkillTransferModuleData.RecordedFilesActions.SEND_TO_AGENT,
						true);
				return null;
			}
		}
		throw new Exception("Unexpected transfer result, ending IVR. Result is: "+result);
	}

	@Override
	public CompletableFuture<Branch> processAsync(IvrFSM fsm) throws Exception {
		SkillTransferModuleData data = getModule().getData();
		fsm.setLastDisposition(data.dispo.getId());
		
		changePrioriy(fsm, data);

		switch (fsm.getSession().getMediaType()) {
			case VISUAL:
				return new SkillTransferVisualExecutor(this, fsm).processAsync();
			case CHAT:
			case EMAIL:
			case SMS:
			case EMAIL_OFFLINE_THIRD_PARTY:
			case CHAT_ONLINE_THIRD_PARTY:
			case CASE:
				return new SkillTransferUcbExecutor(this, fsm).processAsync();
			case VOICE:
				// While answering-machine detection is running, the transfer is skipped and the
				// flow goes straight on to the descendant instead of failing.
				if (((IvrVoiceSession)fsm.getSession()).isInAMDetectionProcess()) {
					fsm.getLogger().warn("Cannot transfer to skill while AM detecting is in progress");
					return CompletableFuture.completedFuture(new Branch(null, getModule().getDescendant()));
				}
				return processVoiceAsync(fsm);
			default:
				throw new RuntimeException("Failed to skill transfer media type " + fsm.getSession().getMediaType());
		}
	}

	/**
	 * Disconnects are handled in two places: a CallerDisconnectedException thrown while the
	 * transfer starts, and one that completes the future later. Both notify the flow listener and
	 * then rethrow.
	 */
	private CompletableFuture<Branch> processVoiceAsync(IvrFSM fsm) throws Exception {
		SkillTransferModuleData data = getModule().getData();
		TransferParams transferParams = getTransferParams(fsm, data);
		CompletableFuture<TransferResult> transferResultFuture;
		try {
			transferResultFuture = VoiceExecUtils
					.transferAsync(fsm, transferParams, data.recordedFilesAction == SkillTransferModuleData.RecordedFilesActions.SEND_TO_AGENT);
		} catch (CallerDisconnectedException e) {
			onCallerDisconnected(fsm);
			throw e;
		}
		return transferResultFuture.handle((result, throwable) -> { 
				if (throwable != null) {
					// The failure is unwrapped so the instanceof test sees the real cause, then
					// wrapped again so the returned future still fails with it.
					Throwable error = CompletableFutureUtil.unwrap(throwable);
					if (error instanceof CallerDisconnectedException)
						onCallerDisconnected(fsm);
					throw CompletableFutureUtil.wrap(error);
				}
				
				try {
					return handleSkillTransferResult(result, data, fsm);
				} catch(Exception e) {
					// Checked exceptions from result handling are wrapped because the handle
					// lambda cannot throw them directly.
					throw CompletableFutureUtil.wrap(e);
				}
			}	
		);
	}
	
	private static void onCallerDisconnected(IvrFSM fsm) {
		fsm.getFlowListener().onSkillTransfer();
	}

	/**
	 * Combines the ACD route config, current call priority, call info (source module name,
	 * connector ids, pause before transfer) and the hold requestor from the execute params.
	 */
	private TransferParams getTransferParams(IvrFSM fsm, SkillTransferModuleData data)
			throws UsesNonExistentObjectsException {
		CallInfo ci = VoiceExecUtils.createCallInfo(
				fsm, data.recordedFilesAction == SkillTransferModuleData.RecordedFilesActions.SEND_TO_AGENT);
		ci.setTransferredFrom(getModule().getModuleName());
		Collection<Long> connectorIds = new ArrayList<>(data.classicConnectors.size());
		for (ExternalObject obj : data.classicConnectors)
			connectorIds.add(obj.getId());
		ci.setTransferConnectorIds(connectorIds);
		
		ci.setInboundPause(data.pauseBeforeTransfer);
		
		return new TransferParams(createAcdConfig(fsm), fsm.getCallPriority(), ci, fsm.getExecuteParams().getHoldRequestor());
	}
	
	/**
	 * Reads the configured value through the variable holder and adds it to or subtracts it from
	 * the call priority. For example, a value of 5 with DECREASE calls changeCallPriority(-5). A
	 * missing or non-integer value only logs a warning, and a change type that is neither INCREASE
	 * nor DECREASE leaves priority as it is.
	 */
	private void changePrioriy(IvrFSM fsm, SkillTransferModuleData data) throws VariableException{
		if (data.priorityChangeValue == null) {
			fsm.getLogger().warn("Priority change value is not set in module " + getModule());
		} else {
			Value v = VariableUtils.getValueFromHolder(fsm.getVariables(), data.priorityChangeValue);
			if ((v == null) || !(v instanceof IntegerValue)) {
				fsm.getLogger().warn("Priority change value is NULL or contains variable of invalid type in moudle "
						+ getModule()
						+ " Ignoring changing call priority");
			} else {
				long iv = ((IntegerValue) v).getValue();
				if (data.priorityChangeType == SkillTransferModuleData.PriorityChangeType.INCREASE) {
					fsm.changeCallPriority(iv);
				} else if (data.priorityChangeType == SkillTransferModuleData.PriorityChangeType.DECREASE) {
					fsm.changeCallPriority(-iv);
				}
			}
		}
	}

	@Override
	public boolean checkIsObjectInUse(NamedObject object) {
		if (super.checkIsObjectInUse(object))
			return true;
		
		SkillTransferModuleData data = getModule().getData();
		if (object instanceof UserGroupValue) {
			final UserGroupValue ugv = (UserGroupValue) object;
			if ((data.vmTransferOnDigit || data.vmTransferOnQueueTimeout)
					&& (data.vmBoxType == SkillTransferModuleData.VMBoxType.SKILL))
				switch (data.vmBoxType) {
					case PERSONAL:
						if (data.vmPersonalBox != null && ugv.getId().equals(data.vmPersonalBox.getId()))
							return true;
						break;
					case SKILL:
						if (data.vmSkillBox != null && ugv.getId().equals(data.vmSkillBox.getId()))
							return true;	
						break;
					default:
						break;
				}
				
			// Skills picked through a variable are skipped because their names are resolved only
			// at run time in getSkillIds. Holders whose object has a null id or name are ignored,
			// and a group with a null id or name is never reported as in use.
			if ((data.listOfSkillsEx != null) && !data.listOfSkillsEx.isEmpty()) {
				if (ugv.getId() == null || ugv.getName() == null)
					return false;
				
				for (ExternalObjectHolder holder : data.listOfSkillsEx) {
					if (holder.isVarSelected())
						continue;
					
					final ExternalObject sgv = holder.getExtrnalObj();
					if (sgv.getId() == null || sgv.getName() == null)
						continue;
					if (ugv.getId().equals(sgv.getId()))
						return true;
				}
			}
		} else if (object instanceof ConnectorLightValue) {
			if ((data.connectors == null) || data.connectors.isEmpty())
				return false;
			
			final ConnectorLightValue cv = (ConnectorLightValue) object;
			if (cv.getId() == null || cv.getName() == null)
				return false;
			
			// Null connector entries are skipped rather than treated as a match.
			for (ExternalObject con : data.connectors) {
				if (con == null) 
					continue;
				
				if (cv.getId().equals(con.getId()))
					return true;
			}
		} else if (object instanceof UserValue) {
			// A user is in use only as the personal voicemail box, and only when voicemail
			// transfer is enabled on digit or on queue timeout.
			return (data.vmTransferOnDigit || data.vmTransferOnQueueTimeout)
					&& (data.vmBoxType == SkillTransferModuleData.VMBoxType.PERSONAL)
					&& data.vmPersonalBox != null
					&& ((UserValue) object).getId().equals(data.vmPersonalBox.getId());
		} else if (object instanceof PromptValue) {
			IdObject<Long> prompt = (PromptValue) object;
			
			// Prompts are matched against the announcement prompts and four callback prompts.
			// equalsIds treats two null ids as equal.
			for (ExternalObject eo : data.getPromptsUsedInAnnouncements()) {
				if (equalsIds(prompt, eo))
					return true;
			}
			if (equalsIds(prompt, data.callbackPhoneNumberPrompt))
				return true;
			if (equalsIds(prompt, data.callbackConfirmingPhoneNumberPrompt))
				return true;
			if (equalsIds(prompt, data.callbackEnteringPhoneNumberPrompt))
				return true;
			return equalsIds(prompt, data.callbackConfirmationPrompt);
		} else if (object instanceof CAVFullValue) {
			IdObject<Long> cav = (CAVFullValue) object;
			return equalsIds(cav, data.callbackNumberFromCav) || equalsIds(cav, data.callbackNumberToCav);
		}
		return false;
	}
	
	@Override
	public boolean haveObjectsMissingData() {
		if (super.haveObjectsMissingData())
			return true;
		
		for (ExternalObject eo : getModule().getData().getPromptsUsedInAnnouncements()) {
			if (eo.getId() != null && owner.hasPromptMissedData(eo.getId()))
				return true;
		}
		return false;
	}

	/**
	 * Builds the ACD route from module data, converting every seconds setting to milliseconds. For
	 * example, maxQueueTime 120, queueIfOnCall true with onCallQueueTime 60, and
	 * queueIfOnBreakOrLoggedOut false give queue timeouts of 120000, 60000 and 0. As a side effect
	 * it sets vmAgentId or vmSkillId.
	 */
	public AcdRouteConfig createAcdConfig(IvrFSM fsm) throws UsesNonExistentObjectsException {
		ObjectStorage<PromptValue> prompts = fsm.getIvrExecutor().getObjectCache().getPrompts();
		SkillTransferModuleData data = getModule().getData();
		
		AcdRouteBuilder routeBuilder = AcdRouteConfig.builder()
				.setDialTimeout(data.maxRingTime * 1000)
				.setQueueTimeout(data.maxQueueTime * 1000, (data.queueIfOnCall ? data.onCallQueueTime : 0) * 1000,
						(data.queueIfOnBreakOrLoggedOut ? data.onBreakOrLoggedOutQueueTime : 0) * 1000)
				.setPlaceOnBreakIfNoAnswer(data.placeOnBreakIfNoAnswer)
				.setTerminationDigit(data.terminationDigit)
				.setClearDigitBuffer(data.clearDigitBuffer)
				.setPlayMusicOnHold(data.enableMusicOnHold); 

		// The callback configuration is added only if a callback digit is set or callback on
		// queue-timeout expiry is enabled. The caller-name prompt is resolved only when recording
		// the caller name is enabled, otherwise an empty Optional is passed.
		if (data.callbackDigit != null || data.onQueueTimeoutExpiration) {
			routeBuilder.setCallbackConfig(
					data.callbackDigit, 
					data.callbackQueueTimeoutSec * 1000, 
					data.callbackEnterDigitsMaxTimeSec * 1000, 
					data.callbackNumberFromCav == null ? null : data.callbackNumberFromCav.getId(), 
					data.callbackNumberToCav == null ? null : data.callbackNumberToCav.getId(), 
					retrievePromptFilePath(data.callbackPhoneNumberPrompt, prompts, fsm), 
					retrievePromptFilePath(data.callbackConfirmingPhoneNumberPrompt, prompts, fsm), 
					retrievePromptFilePath(data.callbackEnteringPhoneNumberPrompt, prompts, fsm),
					data.isRecordCallerNameOnQueueCallback() 
						? Optional.of(retrievePromptFilePath(data.getCallbackRecordingCallerNamePrompt(), prompts, fsm)) 
						: Optional.<String> empty(),
			retrievePromptFilePath(data.callbackConfirmationPrompt, prompts, fsm), 
			data.callbackAllowInternational, data.onQueueTimeoutExpiration);
		}

		// For non-voice media the callback timeout uses the break/logged-out queue time if that
		// option is on, otherwise the on-call time if that option is on, otherwise the maximum
		// queue time.
		if (fsm.getSession().getMediaType() != MediaType.VOICE) {
			routeBuilder.setCallbackTimeout((data.queueIfOnBreakOrLoggedOut ? 
					data.onBreakOrLoggedOutQueueTime : data.queueIfOnCall ? 
							data.onCallQueueTime : data.maxQueueTime) * 1000);
		}
		
		List<Long> skills = getSkillIds(fsm.getVariables(), fsm.getIvrExecutor(), getModule());
		// An empty skill list, from no configured skills or from variables holding only empty
		// entries, routes to any agent instead of to specific skills.
		if (skills.isEmpty())
			routeBuilder.setTargetAnyAgent(data.transferAlgorithm);
		else
			routeBuilder.setTargetSkill(skills, data.transferAlgorithm, data.ignoreSkillsOrder);
		
		if (data.vmTransferOnDigit || data.vmTransferOnQueueTimeout) {
			// Throws when the selected box type has no resolvable id, so the route is never built
			// with voicemail enabled and no target. The digit is passed only when transfer on
			// digit is enabled.
			switch (data.vmBoxType) {
				case PERSONAL:
					vmAgentId = (data.vmPersonalBox == null) ? null : data.vmPersonalBox.getId();
					if (vmAgentId == null) {
						throw new UsesNonExistentObjectsException(null, "User \"" + data.vmPersonalBox + '"');
					}
					break;
				case SKILL:
					vmSkillId = (data.vmSkillBox == null) ? null : data.vmSkillBox.getId();
					if (vmSkillId == null) {
						throw new UsesNonExistentObjectsException(null, "Skill group \"" + data.vmSkillBox + '"');
					}
					break;
				default:
					break;
			}
			
			routeBuilder.setVmlConfig(data.vmTransferOnDigit ? data.vmTransferDigit : null, data.vmTransferOnQueueTimeout, vmAgentId, vmSkillId);
		}
		
		// Disabled announcements are dropped. Enabled ones become either an estimated-wait-time
		// prompt or a file prompt in the session's current language, in list order.
		for (SkillTransferAnnouncementItem ai: data.announcements) {
			if (ai.isEnabled()) {
				switch (ai.getAnnType()){
				case EWT:
					routeBuilder.addEwtPrompt(ai.isLoopped(), ai.getTimeout());
					break;
				case PROMPT:
					routeBuilder.addFilePrompt(ai.isLoopped(), ai.getTimeout(), 
							ai.getPrompt().getId(), ai.getPrompt().getName(), ExecUtils.getCurrentLanguage(fsm));
					break;
				}
			}
		}
		
		routeBuilder.setEwtPrompts(data.getCustomEwtAnnouncement(ExecUtils.getCurrentLanguage(fsm)));
		
		return routeBuilder.build();
	}
	
	/**
	 * Collects skill ids in configured order without duplicates. A variable-selected entry holds
	 * skill names separated by semicolons; for "Sales;;Support" the empty middle part is skipped
	 * and each name is looked up in the skill cache. An unknown name or a NULL variable raises
	 * IvrExecutionException with INVALID_SKILL.
	 */
	public static List<Long> getSkillIds(Variables variables, IvrExecutor owner, SkillTransfer module) {
		List<Long> skills = new ArrayList<>(module.getData().listOfSkillsEx.size());
		for (ExternalObjectHolder eo : module.getData().listOfSkillsEx) {
			// if variable - getting list of skills from variable and checking that they exist
			if (eo.isVarSelected()) {
				try {
					String variableValue = VariableUtils.getValueAsString(variables, eo.getVariableName());
					String[] values = variableValue.split(";");

					for (String val : values) {
						if (val.isEmpty()) {
							continue;
						}

						Long skillId = owner.getObjectCache().getSkills().findIdByName(val);

						if (skillId == null) {
							// calling attention of the user
							throw new IvrExecutionException(IvrModuleSystemError.INVALID_SKILL,
									"Variable " + eo.getVariableName() + " contains non-existent skill name");
						}

						if (!skills.contains(skillId)) {
							skills.add(skillId);
						}
					}
				} catch (NullVariableException e) {
					owner.getLogger().info(e);
					owner.getLogger().info(
							"Variable " + eo.getVariableName() + " contains NULL, exceptional exit is activated");
					// calling attention of the user
					throw new IvrExecutionException(IvrModuleSystemError.INVALID_SKILL,
							"Variable " + eo.getVariableName() + " contains NULL");
				} catch (VariableException e) {
					// Any other variable error is unexpected here and is rethrown unchecked.
					throw new RuntimeException("Unsuspected variable error occurred", e);
				}
			} else {
				Long skillId = eo.getExtrnalObj().getId();

				if (!skills.contains(skillId)) {
					skills.add(skillId);
				}
			}
		}
		return skills;
	}
	
	
	@Override
	public void accept(ExecutorVisitor visitor) {
		visitor.visit(this);
	}

	private String retrievePromptFilePath(IdObject<Long> promptRef, ObjectStorage<PromptValue> prompts, IvrFSM fsm) {
		// Looks up the prompt in the cache by id and returns its file name for the session's
		// current language.
		return prompts.findById(promptRef.getId()).getFilename(ExecUtils.getCurrentLanguage(fsm));
	}
	
	/**
	 * Compares ids null-safely: a null object counts as a null id, and two null ids are equal.
	 */
	private static <T> boolean equalsIds(IdObject<T> obj1, IdObject<T> obj2) {
		T id1 = obj1 == null ? null : obj1.getId();
		T id2 = obj2 == null ? null : obj2.getId();
		
		if (id1 == null)
			return id2 == null;
		
		return id1.equals(id2);
	}
}
