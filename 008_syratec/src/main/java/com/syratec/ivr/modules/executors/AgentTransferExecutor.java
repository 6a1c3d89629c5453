/*
 * Runs an IVR module that hands a voice call to one agent, to any available agent, or to a
 * campaign reached through an extension, and falls back to call forwarding or agent voicemail when
 * the agent cannot take it. processAsync rejects visual sessions, sends other non-voice media to a
 * visual conversion, and for voice plays the optional prompt before makeTransferAsync picks a path
 * from the transfer type. initTransferParams caches that transfer type on the executor and it is
 * never reset, so later calls reuse it. The remaining overrides answer configuration questions,
 * such as whether a user or campaign extension is referenced and which statically chosen users are
 * not active agents, while the inner AnyAvailableAgentParams resolves queueing and the voicemail
 * recipient for the any-agent mode.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.acd.AcdAgentAvailability;
import com.syratec.cc.acd.AcdRouteBuilder;
import com.syratec.cc.acd.AcdRouteConfig;
import com.syratec.cc.acd.SkillTransferAlgorithm;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.interaction.VisualIvrAgentTransfer;
import com.syratec.cc.interaction.VisualIvrModule;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CampaignExtension;
import com.syratec.ivr.common.CannotPlayWhileAMDetectingException;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.engine.voice.IvrVoiceSession;
import com.syratec.ivr.modules.AgentTransfer;
import com.syratec.ivr.modules.data.AgentTransferModuleData;
import com.syratec.ivr.modules.data.SkillTransferModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.visual.VisualExecUtils;
import com.syratec.ivr.modules.executors.voice.VoiceExecUtils;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.VariableException;
import com.syratec.telecom.VoiceChannel;
import com.syratec.util.Pair;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.CompletableFuture;

import javax.ejb.FinderException;

import org.jetbrains.annotations.Nullable;

/**
 * Allows to transfer call to the specific agent either by static agent ID, variable agent ID,
 * static extension or variable extension. Supports call audio recordings, disposition,
 * leave voicemail and transfer to a campaign by extension.
 */
public class AgentTransferExecutor extends AbstractModuleExecutorBase
{
    // cache currently selected transfer type
    private TransferType transferType;
    /**
     * Campaign id found for a constant extension; initTransferParams sets it together with
     * transferType, and it is non-null only when the type is STATIC_CAMPAIGN.
     */
    private Long campaignToTransfer;

    public AgentTransferExecutor(AgentTransfer module, IvrExecutor owner)
    {
        super(module, owner);
    }

    @Override
    public AgentTransfer getModule()
    {
        return (AgentTransfer)module;
    }

    @Override
    public CompletableFuture<Branch> processAsync(IvrFSM fsm) throws Exception {
        // Only a VISUAL session is rejected outright; any other non-voice media type is handed to
        // the visual module path below, so the order of these two checks matters.
        if (fsm.getSession().getMediaType() == MediaType.VISUAL) {
            throw new IvrExecutionException(IvrModuleSystemError.NOT_APPLICABLE_MODULE, "Agent Transfer is not available for visual channel");
        }

        AgentTransferModuleData data = getModule().getData();
        if (fsm.getSession().getMediaType() != MediaType.VOICE) {
            return VisualExecUtils.processVisualModuleAsync(fsm, getModule(), m -> convertToVisualIvrAgentTransfer(fsm, data, m));
        }

        // The module disposition is recorded before the AM detection check, so it is set even when
        // the transfer is refused for that reason.
        fsm.setLastDisposition(data.dispo.getId());

        // The cast holds because every non-voice session has already returned above; while AM
        // detection runs, the call gets the same result as a blocked prompt, through
        // handlePlayResult, and no transfer is attempted.
        if (((IvrVoiceSession) fsm.getSession()).isInAMDetectionProcess()) {
            fsm.getLogger().warn("Cannot transfer to agent while AM detecting is in progress");
            return CompletableFuture.completedFuture(VoiceExecUtils.handlePlayResult(
                    fsm, PlayerListener.PlayerResult.CANNOT_PLAY_WHILE_AM_DETECTING, getModule(), null));
        }

        // The prompt future yields null to go on, or a Branch to stop; makeTransferAsync returns
        // any such Branch unchanged instead of transferring.
        return playPromptAsync(fsm, data)
            .thenCompose(branch -> makeTransferAsync(branch, fsm, data));
    }

    /**
     * Resolves the target user id for the visual module. In any-available-agent mode the id is
     * null, and any lookup failure is logged at info level and also gives a null id rather than an
     * error.
     */
    @VisibleForTesting
    VisualIvrModule convertToVisualIvrAgentTransfer(IvrFSM fsm, AgentTransferModuleData data, VisualIvrModule m) {
        Long userIdToTransfer = null;

        try {
            userIdToTransfer = getUserIdToTransfer(fsm, data);
        } catch (Exception e) {
            fsm.getLogger().info("Failed to get transfer user id: " + e);
        }

        return new VisualIvrAgentTransfer(m, userIdToTransfer);
    }

    /**
     * A missing or empty prompt yields a future of null, so the transfer proceeds. The play result
     * is mapped to a Branch, but that Branch is returned only when the prompt is set to exit the
     * module on exception; otherwise the playback outcome is only logged and the transfer still
     * goes ahead.
     */
    private CompletableFuture<Branch> playPromptAsync(IvrFSM fsm, AgentTransferModuleData data) {
        if (data.prompt == null || data.prompt.getPromptSize() <= 0) {
            fsm.getLogger().info("Prompt is not defined, skipping playing before transfer");
            return CompletableFutureUtil.nullFuture();
        }
        fsm.getLogger().info("Playing prompt before AgentTransfer");
        CallMediaHelper callMediaHelper;
        try {
            // getCallMediaHelper refuses while AM detection is active; that case is turned into
            // the same result as the check in processAsync.
            callMediaHelper = fsm.getCallMediaHelper();
        } catch (CannotPlayWhileAMDetectingException e) {
            return CompletableFuture.completedFuture(VoiceExecUtils.handlePlayResult(
                    fsm, PlayerListener.PlayerResult.CANNOT_PLAY_WHILE_AM_DETECTING, getModule(), null));
        }
        final LogWrapper logger = fsm.getLogger();
        return callMediaHelper.playPromptAsyncFuture(
                data.prompt,
                -1,
                VoiceChannel.IGNORE_TERM_DIGITS,
                false)
            .thenApply(plResult -> {
                Branch branch = VoiceExecUtils.handlePlayResult(
                        fsm, plResult, getModule(),null);
                logger.info("Play before agent transfer was completed with result: " + plResult);
                if (branch != null && data.prompt.getExitModuleOnException()) {
                    return branch;
                }
                return null;
            });
    }

    /**
     * A non-null Branch from the prompt step skips the transfer. Errors from resolving the
     * transfer type or from a dead session are rethrown wrapped, and because this runs inside
     * thenCompose the returned future completes exceptionally.
     */
    private CompletableFuture<Branch> makeTransferAsync(Branch branch, IvrFSM fsm, AgentTransferModuleData data) {
        if (branch != null) {
            return CompletableFuture.completedFuture(branch);
        }
        try {
            // initTransferParams must run first: the switch below reads transferType, which stays
            // null until classification succeeds.
            initTransferParams();
            fsm.getSession().checkAlive();
        } catch (Exception e) {
            throw CompletableFutureUtil.wrap(e);
        }

        fsm.getLogger().info("Transfer type is: " + transferType);
        switch (transferType) {
            case STATIC_CAMPAIGN:
                return processCampaignTransferAsync(fsm, campaignToTransfer);
            // DYNAMIC covers a variable extension, a variable agent name and any-available-agent
            // mode. A variable extension is first matched to a campaign: if it maps to, say,
            // campaign 42 the call goes there, and if no campaign matches it is treated as an
            // agent extension. A null variable passes a null extension to the campaign lookup.
            case DYNAMIC: {
                try {
                    if (data.transferMode == AgentTransferModuleData.TransferMode.EXTENSION) {
                        Value extensionVarValue = fsm.getVariables().getValue(data.extension.getVariableName());
                        String extension = extensionVarValue == null ? null : extensionVarValue.convertToString();
                        Long campaignId = owner.getCampaignIdByExtension(extension);
                        if (campaignId != null) {
                            return processCampaignTransferAsync(fsm, campaignId);
                        }
                    }
                    return processAgentTransferAsync(fsm);
                } catch (Exception e) {
                    throw CompletableFutureUtil.wrap(e);
                }
            }
            // The agent id is fixed by configuration; processAgentTransferAsync resolves it again
            // through getUserIdToTransfer.
            case STATIC_AGENT:
                try {
                    return processAgentTransferAsync(fsm);
                } catch (Exception e) {
                    throw CompletableFutureUtil.wrap(e);
                }
            // Reached for any TransferType constant not handled above; the ScriptException is
            // thrown wrapped.
            default:
                throw CompletableFutureUtil.wrap(new ScriptException("ScriptError: unknown transfer method selected or algorithm error",
                        owner.getScriptName()));
        }
    }

    /**
     * Classifies the transfer and caches the result in transferType and campaignToTransfer, so
     * later calls, including checkIsObjectInUse, skip the lookups. A constant extension is tried
     * as a campaign first, then as a user; when that user lookup throws FinderException, a
     * ScriptException is raised and transferType stays null, so the next call tries again. Any
     * mode without a static campaign or static agent becomes DYNAMIC.
     */
    private void initTransferParams() throws ScriptException {
        if (transferType != null) {
            return;
        }
        campaignToTransfer = getStaticallyDefinedCampaignToTransferId();
        if (campaignToTransfer != null) {
            transferType = TransferType.STATIC_CAMPAIGN;
        } else {
            Long staticAgentId;
            try {
                staticAgentId = getStaticallyDefinedAgentToTransferId();
            } catch (FinderException e) {
                throw new ScriptException("User is not found by extension: " +
                    getModule().getData().extension.toString(),
                    owner.getScriptName());
            }
            if (staticAgentId != null) {
                transferType = TransferType.STATIC_AGENT;
            } else {
                transferType = TransferType.DYNAMIC;
            }
        }
    }

    /**
     * A true result means the call left the IVR, so onCallLeftIVR is signalled and null is
     * returned. A false result is thrown as TRANSFER_TO_CAMPAIGN_FAILEd from inside thenApply,
     * which completes the returned future exceptionally.
     */
    private CompletableFuture<Branch> processCampaignTransferAsync(IvrFSM fsm, Long campaignId) {
        return VoiceExecUtils.transferToCampaignAsync(fsm, campaignId).thenApply(transferResult -> {
            if (transferResult) {
                fsm.onCallLeftIVR();
                return null;
            } else {
                throw CompletableFutureUtil.wrap(new IvrExecutionException(
                    IvrModuleSystemError.TRANSFER_TO_CAMPAIGN_FAILEd,
                    "Failed to transfer to campaign " + campaignId));
            }
        });
    }

    /**
     * Builds the call info, then chooses between a direct transfer, queueing to any agent, call
     * forwarding and voicemail. Every path that does not return earlier ends at the final
     * voicemail step with vmRecipientId, which is set only when voicemail is enabled. With
     * voicemail off, the call therefore moves to the descendant module, or ends with a
     * disposition.
     */
    private CompletableFuture<Branch> processAgentTransferAsync(IvrFSM fsm) throws Exception
    {
        AgentTransferModuleData data = getModule().getData();

        // Recordings go into the call info only when the module is set to send them to the agent;
        // the same check is repeated for the transfer and voicemail calls.
        boolean sendRecordingsToAgent = data.recordedFilesAction == SkillTransferModuleData.RecordedFilesActions.SEND_TO_AGENT;
        //create the call info for the transfer
        CallInfo ci = VoiceExecUtils.createCallInfo(fsm, sendRecordingsToAgent);

        ci.setInboundPause(getModule().getData().pauseBeforeTransfer);
        ci.setTransferredFrom(getModule().getModuleName());

        Long vmRecipientId = null;
        // In any-agent mode the call is queued with a null target when resolve reports that
        // queueing applies; otherwise it drops to voicemail for the resolved recipient at the end
        // of the method.
        if (data.transferMode == AgentTransferModuleData.TransferMode.ANY_AVAILABLE_AGENT) {
            AnyAvailableAgentParams params = new AnyAvailableAgentParams(fsm, data).resolve();
            vmRecipientId = params.getVmRecipientId();
            if (params.isShouldQueue()) {
                Long userId = vmRecipientId;
                return transferCallOrLeaveVoicemail(fsm, data, null, userId, ci);
            }
        } else {
            // In agent and extension modes the target comes from configuration or variables; a
            // null id, or one that is not an active agent, fails the module with
            // INVALID_AGENT_OR_EXTENSION before any ACD query.
            Long agentToTransferId = getUserIdToTransfer(fsm, data);
            if (data.leaveVoicemail) {
                vmRecipientId = agentToTransferId;
            }

            if (fsm.getLogger().isInfoEnabled()) {
                fsm.getLogger().info("Agent id selected for transferring is: " + agentToTransferId);
            }
            if (!isUserActiveAgent(agentToTransferId)) {
                throw new IvrExecutionException(IvrModuleSystemError.INVALID_AGENT_OR_EXTENSION);
            }
            AcdAgentAvailability agentAvailability = owner.getACDManager().getAgentAvailability(agentToTransferId);

            // The call goes straight to this agent when isBetterThen(ON_BREAK) holds, or when the
            // agent is ON_BREAK, calls queue on break and the any-agent fallback is off. For
            // example, an ON_BREAK agent with queueCallsWhenOnBreak true and
            // transferToAnyIfUnavailable false is still targeted directly; with the fallback on,
            // the branch below runs instead.
            if (agentAvailability.isBetterThen(AcdAgentAvailability.ON_BREAK) ||
                    (agentAvailability == AcdAgentAvailability.ON_BREAK && data.queueCallsWhenOnBreak && !data.transferToAnyIfUnavailable)) {
                Long userId = vmRecipientId;
                return transferCallOrLeaveVoicemail(fsm, data, agentToTransferId, userId, ci);
            } else if (data.transferToAnyIfUnavailable) {
                Long userId = vmRecipientId;
                if (agentAvailability != AcdAgentAvailability.ON_BREAK) {
                    return VoiceExecUtils.tryCallForwardAsync(fsm, agentToTransferId, fsm.getDisposition()).
                        thenCompose(forwarded -> {
                            if (forwarded) {
                                fsm.getLogger().info("Call is successfully forwarded " +
                                    "to agent's third party number");
                                fsm.onCallLeftIVR();
                                return CompletableFutureUtil.nullFuture();
                            } else if (owner.getACDManager().hasOffBreakAgents() || data.queueCallsWhenOnBreak) {
                                fsm.getLogger().debug("Selected agent is not available or " +
                                    "on break, transferring to any available agent");
                                return transferCallOrLeaveVoicemail(fsm, data, null, userId, ci);
                            } else {
                                return CompletableFuture.completedFuture(leaveVoicemailForAgent(fsm, data, userId));
                            }
                        });
                } else if (owner.getACDManager().hasOffBreakAgents() || data.queueCallsWhenOnBreak) {
                    // agent is on break, but there are off-break agents or calls are queued when on break
                    fsm.getLogger().debug("Selected agent is not available or " +
                            "on break, transferring to any available agent");
                    return transferCallOrLeaveVoicemail(fsm, data, null, userId, ci);
                }
            } else if (agentAvailability.isWorseThen(AcdAgentAvailability.ON_BREAK)) {
                Long userId = vmRecipientId;
                return VoiceExecUtils.tryCallForwardAsync(fsm, agentToTransferId, fsm.getDisposition()).
                    thenCompose(forwarded -> {
                        if (forwarded) {
                            fsm.getLogger().info("Call is successfully forwarded " +
                                "to agent's third party number");
                            fsm.onCallLeftIVR();
                            return CompletableFutureUtil.nullFuture();
                        } else {
                            return CompletableFuture.completedFuture(leaveVoicemailForAgent(fsm, data, userId));
                        }
                    });
            }
        }

        // Shared fallback: voicemail for vmRecipientId, or the descendant branch or a disposition
        // when it is null.
        return CompletableFuture.completedFuture(leaveVoicemailForAgent(fsm, data, vmRecipientId));
    }

    /**
     * Gives null in any-agent mode; otherwise the static id if one is configured, else the id from
     * the agent-name or extension variable, which may be null when that lookup fails.
     * FinderException can come only from the static extension lookup, because the variable path
     * catches it.
     */
    private Long getUserIdToTransfer(IvrFSM fsm,  AgentTransferModuleData data)
            throws FinderException, VariableException
    {
        if (data.transferMode == AgentTransferModuleData.TransferMode.ANY_AVAILABLE_AGENT) {
            return null;
        }
        Long agentToTransferId = getStaticallyDefinedAgentToTransferId();
        if (agentToTransferId == null) {
            agentToTransferId = getAgentToTransferIdFromVariable(fsm, data);
        }
        return agentToTransferId;
    }

    /**
     * Submits the call to the ACD with a route from createRouteConfig: a null agentId targets any
     * agent, a non-null one targets that agent. Only an AGENT_ACCEPTED result takes the call out
     * of the IVR; a null or any other result leads to voicemail for voicemailId. The catch covers
     * only exceptions thrown while starting the transfer, not failures carried by the returned
     * future.
     */
    private CompletableFuture<Branch> transferCallOrLeaveVoicemail(IvrFSM fsm,
                                                                   AgentTransferModuleData data,
                                                                   Long agentId,
                                                                   Long voicemailId,
                                                                   CallInfo ci) {
        TransferParams params = new TransferParams(createRouteConfig(agentId), fsm.getCallPriority(), ci,
                fsm.getExecuteParams().getHoldRequestor());
        try {
            return VoiceExecUtils.transferAsync(
                    fsm,
                    params,
                    data.recordedFilesAction == SkillTransferModuleData.RecordedFilesActions.SEND_TO_AGENT
            ).thenApply(result -> {
                if (result != null && result.getResultCode() == TransferResult.ResultCode.AGENT_ACCEPTED) {
                    fsm.getLogger().info("Call was successfully transferred");
                    fsm.onCallLeftIVR();
                    return null;
                } else {
                    return leaveVoicemailForAgent(fsm, data, voicemailId);
                }
            });
        } catch (Exception e) {
            fsm.getLogger().info("Transfer failed due to: " + e.getMessage());
            throw CompletableFutureUtil.wrap(e);
        }
    }


    /**
     * Runs when no agent took the call. With no recipient it returns a Branch to the descendant
     * module if there is one, or else sets the disposition and returns null; with a recipient it
     * records voicemail for that user under the module disposition and returns null.
     */
    private Branch leaveVoicemailForAgent(IvrFSM fsm, AgentTransferModuleData data, Long userId)
    {
        fsm.getLogger().debug("Going to leave voicemail for agent : " + userId);
        if (userId == null) {
            if (getModule().hasDescendants()) {
                fsm.getLogger().debug("VM recipient is not defined. Trying to get to next module");
                return new Branch(null, getModule().getDescendant());
            } else {
                fsm.getLogger().warn("VM recipient is not defined, but AT module does not have child. Hanging up the call");
                VoiceExecUtils.setDisposition(fsm);
            }
        } else {
            if (fsm.getLogger().isDebugEnabled()) {
                fsm.getLogger().debug("Transfer to voicemail is selected or no available agents, try record voicemail" +
                        " for agent with id: " + userId);
            }
            VoiceExecUtils.leaveAgentVoicemail(fsm, userId, data.dispo.getId(),
                    data.recordedFilesAction == SkillTransferModuleData.RecordedFilesActions.SEND_TO_AGENT, true);
            fsm.getLogger().debug("Leaving Agent Transfer module and IVR script");
        }
        return null;
    }

    /**
     * A null id counts as not an active agent, so callers can pass an unresolved lookup straight
     * in.
     */
    private boolean isUserActiveAgent(Long userId)
    {
        return userId != null && isUserActiveAndAgent(userId);
    }

    /**
     * In AGENT mode the id is the configured agent, or the user whose name is held in
     * agentVarName; in any other mode that reaches here, the extension holder is read and mapped
     * to a user. A null extension or an unknown user is logged and yields null instead of an
     * exception.
     */
    private Long getAgentToTransferIdFromVariable(IvrFSM fsm, AgentTransferModuleData data) throws VariableException
    {
        Long agentToTransferId = null;
        if (data.transferMode == AgentTransferModuleData.TransferMode.AGENT) {
            if (data.agentButNotVarSelected) {
                agentToTransferId = data.agentToTransfer.getId();
            } else {
                agentToTransferId = findUserByVar(data.agentVarName, fsm);
            }
        } else {
            if (VariableUtils.getValueFromHolder(fsm.getVariables(), data.extension) == null) {
                fsm.getLogger().warn(
                    "User extension defined by variable or constant is NULL");
            } else {
                String extension = VariableUtils.getValueFromHolder(
                        fsm.getVariables(), data.extension).convertToString();
                fsm.getLogger().info("Extension to transfer is: " + extension);

                try {
                    agentToTransferId = owner.findUserIdByExtension(extension);
                } catch (FinderException e) {
                    fsm.getLogger().warn("User with extension " + extension +
                            " does not exist");
                }
            }
        }
        return agentToTransferId;
    }

    /**
     * Reads the variable as a user name and looks it up in the object cache's user list. A missing
     * user or a VariableException gives null with a log line, so callers must handle null.
     */
    private Long findUserByVar(String varName, IvrFSM fsm)
    {
        try {
            String name = VariableUtils.getValueAsString(fsm.getVariables(), varName);
            if (fsm.getLogger().isDebugEnabled()) {
                fsm.getLogger().debug("Looking for user with name " + name);
            }
            Long userIdByName = owner.getObjectCache().getUsers().findIdByName(name);

            if (userIdByName == null) {
                fsm.getLogger().info("User to transfer with name " + name + " not found");
            }
            return userIdByName;
        } catch (VariableException e) {
            fsm.getLogger().info("User to transfer not found due to variable '" + varName + "' error");
            return null;
        }
    }

    /**
     * Base checks run first, then a UserValue is matched by id against the transfer or voicemail
     * agent, then a CampaignExtension is matched against the statically resolved campaign. A
     * UserValue without a name or id never matches, and a configured agent also needs a non-null
     * name to count.
     */
    @Override
    public boolean checkIsObjectInUse(NamedObject object)
    {
        if (super.checkIsObjectInUse(object)) {
            return true;
        }
        if (object instanceof UserValue) {
            UserValue uv = (UserValue) object;
            if (uv.getName() == null || uv.getId() == null) {
                return false;
            }
            AgentTransferModuleData data = getModule().getData();
            //check for transfer to agent
            if (data.agentToTransfer != null && data.agentToTransfer.getName() != null &&
                    data.agentToTransfer.getId() != null &&
                    data.agentToTransfer.getId().equals(uv.getId())) {
                return true;
            }

            if (data.agentForVoicemail != null && data.agentForVoicemail.getName() != null &&
                    data.agentForVoicemail.getId() != null &&
                    data.agentForVoicemail.getId().equals(uv.getId())) {
                return true;
            }
        }
        if (object instanceof CampaignExtension) {
            try {
                // Errors are ignored: if classification fails, transferType stays null and the
                // campaign check below is false. A successful call here also fills the cache that
                // makeTransferAsync reads later.
                initTransferParams();
            } catch (Exception any) {
                // ignoring
            }

            if (transferType == TransferType.STATIC_CAMPAIGN &&
                    ((CampaignExtension) object).getId().equals(campaignToTransfer)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Adds a missing-element entry, with a null ObjectType, when a constant extension maps to
     * neither a campaign nor a user. The base result may be null, so the list is created only when
     * an entry has to be added.
     */
    @Override
    public Collection<Pair<String, ObjectType>> checkAndRestoreElements()
    {
        Collection<Pair<String, ObjectType>> result = super.checkAndRestoreElements();
        AgentTransferModuleData data = getModule().getData();
        if (data.transferMode == AgentTransferModuleData.TransferMode.EXTENSION &&
                !data.extension.isVariableSelected() &&
                owner.getCampaignIdByExtension(data.extension.getConstantValue().convertToString()) == null) {
            try {
                owner.findUserIdByExtension(data.extension.getConstantValue().convertToString());
            } catch (FinderException e) {
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add(new Pair<String, ObjectType>("User at extension " + data.extension.getConstantValue().convertToString(), null));
            }
        }
        return result;
    }

    /**
     * Creates the route config for the call transfer: queue and dial timeouts, music on hold
     * and placing the agent on break if there is no answer.
     * @param targetAgentId the ID of call transfer target agent or null if call transferred to any
     *                      available agent.
     * @return the built route config.
     */
    private AcdRouteConfig createRouteConfig(@Nullable Long targetAgentId)
    {
        // Module times are scaled by 1000 here, so a maxQueueTime of 30 gives a queue timeout of
        // 30000.
        AgentTransferModuleData data = getModule().getData();
        AcdRouteBuilder routeBuilder = AcdRouteConfig.builder()
                .setQueueTimeout(data.maxQueueTime * 1000)
                .setPlayMusicOnHold(!data.disableMOH)
                .setPlaceOnBreakIfNoAnswer(data.placeOnBreakIfNoAnswer);
        // Any-agent routing uses the skill algorithm and maxRingTime for the dial timeout, while a
        // named agent gets maxQueueTime as the dial timeout too. For example, maxQueueTime 30 and
        // maxRingTime 20 give a dial timeout of 20000 for any agent and 30000 for a named one.
        if (targetAgentId == null) {
            routeBuilder.setDialTimeout(data.maxRingTime * 1000);
            routeBuilder.setTargetAnyAgent(new SkillTransferAlgorithm());
        } else {
            routeBuilder.setDialTimeout(data.maxQueueTime * 1000);
            routeBuilder.setTargetAgent(targetAgentId);
        }
        return routeBuilder.build();
    }

    /**
     * Only a constant extension can give a static campaign; any other mode, or a variable
     * extension, yields null.
     */
    private Long getStaticallyDefinedCampaignToTransferId()
    {
        Long campaignId = null;
        AgentTransferModuleData data = getModule().getData();
        if (data.transferMode == AgentTransferModuleData.TransferMode.EXTENSION && !data.extension.isVariableSelected()) {
            campaignId = owner.getCampaignIdByExtension(
                   data.extension.getConstantValue().convertToString());
        }
        return campaignId;
    }
    /**
     * A static agent exists only for a constant extension, resolved as a user and throwing
     * FinderException when that lookup fails, or for AGENT mode with a fixed agent. Campaigns are
     * not checked here; initTransferParams does that before calling this.
     */
    private Long getStaticallyDefinedAgentToTransferId() throws FinderException
    {
        Long id = null;
        AgentTransferModuleData data = getModule().getData();
        if (data.transferMode == AgentTransferModuleData.TransferMode.EXTENSION) {
            if (!data.extension.isVariableSelected()) {
                id = owner.findUserIdByExtension(data.extension.getConstantValue().convertToString());
            }
        } else if (data.transferMode == AgentTransferModuleData.TransferMode.AGENT && data.agentButNotVarSelected) {
              id = data.agentToTransfer.getId();
        }
        return id;
    }
    /**
     * Only any-agent mode with voicemail on has a static voicemail recipient: a fixed agent, or a
     * constant voicemail extension, where a failed user lookup gives null. Other modes return null
     * because they leave voicemail for the transfer target.
     */
    private Long getStaticallyDefinedAgentToVoicemailId()
    {
        Long result = null;
        AgentTransferModuleData data = getModule().getData();
        if (data.transferMode == AgentTransferModuleData.TransferMode.ANY_AVAILABLE_AGENT && data.leaveVoicemail) {
            if (data.vmAgentButNotExtensionSelected) {
                if (data.vmAgentButNotVarSelected &&
                        data.agentForVoicemail != null) {
                    result = data.agentForVoicemail.getId();
                }
            } else if (!data.voicemailExtension.isVariableSelected()) {
                try {
                    result = owner.findUserIdByExtension(
                            data.voicemailExtension.getConstantValue().convertToString());
                } catch (FinderException e) {
                    //do nothing
                }
            }
        }
        return result;
    }

    /**
     * True when id equals the static transfer target or the static voicemail recipient. id must
     * not be null, since id.equals is called on it; a failed static extension lookup is ignored,
     * leaving only the voicemail check.
     */
    @Override
    public boolean doesModuleUseUserForTransfer(Long id)
    {
        try {
            if (id.equals(getStaticallyDefinedAgentToTransferId())) {
                return true;
            }
        } catch (FinderException e) {
            //do nothing
        }
        if (id.equals(getStaticallyDefinedAgentToVoicemailId())) {
            return true;
        }
        return false;
    }

    /**
     * Collects the statically configured transfer and voicemail users that are not active agents.
     * Returns null when none qualify; the set keeps a single entry when both are the same user.
     */
    @Override
    public Collection<Long> getUsersInactiveOrNotAgent()
    {
        Collection<Long> result = null;
        Long id = null;
        try {
            id = getStaticallyDefinedAgentToTransferId();

            if (id != null && !isUserActiveAndAgent(id)) {
                result = new HashSet<>();
                result.add(id);
            }
        } catch (FinderException e) {
            //do nothing
        }
        id = getStaticallyDefinedAgentToVoicemailId();
        if (id != null && !isUserActiveAndAgent(id)) {
            if (result == null) {
                result = new HashSet<>();
            }
            result.add(id);
        }
        return result;
    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Holds the outcome of an any-agent decision for one call: whether to queue it and which user
     * gets voicemail. resolve must run before the getters are read; until then they return false
     * and null.
     */
    private class AnyAvailableAgentParams {
        private IvrFSM fsm;
        private AgentTransferModuleData data;
        private Long vmRecipientId = null;
        private boolean shouldQueue = false;

        public AnyAvailableAgentParams(IvrFSM fsm, AgentTransferModuleData data) {
            this.fsm = fsm;
            this.data = data;
        }

        public Long getVmRecipientId() {
            return vmRecipientId;
        }

        public boolean isShouldQueue() {
            return shouldQueue;
        }

        /**
         * Queueing is chosen when some agent is off break or calls queue on break. With voicemail
         * on, the recipient comes from a fixed agent, a user-name variable or an extension, and
         * must be an active agent; otherwise, including when no recipient resolves,
         * INVALID_AGENT_OR_EXTENSION is thrown even if the call would have been queued.
         */
        public AnyAvailableAgentParams resolve() throws VariableException {
            if (owner.getACDManager().hasOffBreakAgents() || data.queueCallsWhenOnBreak) {
                shouldQueue = true;
                fsm.getLogger().debug("Agent transfer to any available agent " +
                        "is selected and there is at least one available agent");
            }
            if (data.leaveVoicemail) {
                Long ag = null;
                if (data.vmAgentButNotExtensionSelected) {
                    if (data.vmAgentButNotVarSelected) {
                        if (data.agentForVoicemail != null) {
                            ag = data.agentForVoicemail.getId();
                        }
                    } else if (data.voicemailVarName != null) {
                        ag = findUserByVar(data.voicemailVarName, fsm);
                    }
                } else {
                    if (VariableUtils.getValueFromHolder(fsm.getVariables(), data.voicemailExtension) == null) {
                        fsm.getLogger().warn(
                            "Extension for voicemail is null, cannot leave voicemail");
                    } else {
                        final Value vmExtensionVarValue = VariableUtils
                            .getValueFromHolder(fsm.getVariables(), data.voicemailExtension);
                        if (vmExtensionVarValue != null) {
                            final String vmExtension = vmExtensionVarValue
                                .convertToString();
                            fsm.getLogger()
                                .info("Extension to leave voicemail is: " + vmExtension);
                            try {
                                ag = owner.findUserIdByExtension(vmExtension);
                            } catch (FinderException e) {
                                fsm.getLogger().info("User with extension " + vmExtension + " does not exist");
                            }
                        } else {
                            fsm.getLogger().info("NULL extension specified");
                        }

                    }
                }
                if (!isUserActiveAgent(ag)) {
                    throw new IvrExecutionException(IvrModuleSystemError.INVALID_AGENT_OR_EXTENSION);
                }
                vmRecipientId = ag;
            }
            return this;
        }
    }
}
