/*
 * Runs a voice-only IVR step that sends the caller to leave a voicemail in either a personal
 * (user) box or a skill box. next resolves the box id either from a variable's name, through the
 * object cache, or from the configured box, then validates it. It then calls VoiceExecUtils with
 * flags derived from the recorded-files action. The other overrides work only on configured (not
 * variable-based) boxes: they report whether a given user or skill is referenced and whether the
 * personal box's user is no longer an active agent.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.interfaces.UserGroupValue;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.modules.VoiceMailTransfer;
import com.syratec.ivr.modules.data.VoiceMailTransferModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.voice.VoiceExecUtils;
import com.syratec.ivr.variables.NullVariableException;

import java.util.ArrayList;
import java.util.Collection;

public class VMTransferExecutor extends SyncModuleExecutorBase {

    public VMTransferExecutor(VoiceMailTransfer module, IvrExecutor owner) {
        super(module, owner);
    }

    @Override
    public VoiceMailTransfer getModule() {
        return (VoiceMailTransfer) module;
    }

    @Override
    public Branch next(IvrFSM fsm) throws Exception {

        if (fsm.getSession().getMediaType() != MediaType.VOICE) {
            throw new IvrExecutionException(IvrModuleSystemError.NOT_APPLICABLE_MODULE, "Voicemail Transfer available for voice only");
        }
        final VoiceMailTransferModuleData data = getModule().getData();
        // The disposition is set before the box is resolved, so it stays set even when resolution
        // fails.
        fsm.setLastDisposition(data.dispo.getId());
        Long id = null;
        try {
            if (data.vmBoxType == VoiceMailTransfer.VoicemailBoxType.PERSONAL) {
                if (data.isBoxDefinedInVariable) {
                    // The variable holds a box name, which is looked up among users. An unknown
                    // name gives a null id and so INVALID_AGENT_OR_EXTENSION.
                    final String vmBoxName = VariableUtils.getValueAsString(fsm.getVariables(), data.vmBoxVariableName);
                    id = owner.getObjectCache().getUsers().findIdByName(vmBoxName);
                } else {
                    id = data.vmPersonalBox.getId();
                }
                // Boxes from a variable and configured boxes alike must belong to an active agent.
                if (id == null || !isUserActiveAndAgent(id)) {
                    throw new IvrExecutionException(IvrModuleSystemError.INVALID_AGENT_OR_EXTENSION);
                }

                // The flags follow recordedFilesAction: ADD_TO_VOICEMAIL gives (true, true),
                // CREATE_VOICEMAIL gives (true, false), and any other value gives (false, true).
                VoiceExecUtils.leaveAgentVoicemail(fsm, id, data.dispo.getId(), //
                        data.recordedFilesAction == VoiceMailTransferModuleData.VoicemailRecordedFilesActions.ADD_TO_VOICEMAIL || //
                                data.recordedFilesAction == VoiceMailTransferModuleData.VoicemailRecordedFilesActions.CREATE_VOICEMAIL, //
                        data.recordedFilesAction != VoiceMailTransferModuleData.VoicemailRecordedFilesActions.CREATE_VOICEMAIL);
            } else {
                if (data.isBoxDefinedInVariable) {
                    final String vmBoxName = VariableUtils.getValueAsString(fsm.getVariables(), data.vmBoxVariableName);
                    // For skill boxes the variable's name is looked up among skills instead of
                    // users.
                    id = owner.getObjectCache().getSkills().findIdByName(vmBoxName);
                } else {
                    id = data.vmSkillBox.getId();
                }
                // Skill boxes are checked only for existence, with no activity check.
                if (id == null) {
                    throw new IvrExecutionException(IvrModuleSystemError.INVALID_SKILL);
                }
                VoiceExecUtils.leaveSkillVoicemail(fsm, id, data.dispo.getId(), //
                        data.recordedFilesAction == VoiceMailTransferModuleData.VoicemailRecordedFilesActions.ADD_TO_VOICEMAIL || //
                                data.recordedFilesAction == VoiceMailTransferModuleData.VoicemailRecordedFilesActions.CREATE_VOICEMAIL, //
                        data.recordedFilesAction != VoiceMailTransferModuleData.VoicemailRecordedFilesActions.CREATE_VOICEMAIL);
            }

        } catch (NullVariableException e) {
            // A null box variable reports INVALID_SKILL for both box types.
            fsm.getLogger().info("Voicemail box defined by variable containing null");
            throw new IvrExecutionException(IvrModuleSystemError.INVALID_SKILL);
        }
        // No branch is returned after the voicemail step.
        return null;
    }

    @Override
    public boolean doesModuleUseUserForTransfer(Long id) {
        // Only a statically configured personal box can match. id must not be null, because equals
        // is called on it.
        if (getModule().getData().isBoxDefinedInVariable == false //
                && getModule().getData().vmBoxType == VoiceMailTransfer.VoicemailBoxType.PERSONAL //
                && getModule().getData().vmPersonalBox != null //
                && id.equals(getModule().getData().vmPersonalBox.getId())) {
            return true;
        }
        return false;
    }

    @Override
    public Collection<Long> getUsersInactiveOrNotAgent() {
        VoiceMailTransferModuleData data = getModule().getData();
        // Boxes named by a variable are not checked here. The result is null, not an empty
        // collection, when there is nothing to report, and holds the single box user otherwise.
        if (!data.isBoxDefinedInVariable //
                && data.vmBoxType == VoiceMailTransfer.VoicemailBoxType.PERSONAL //
                && data.vmPersonalBox != null) {
            // check user to active and is agent
            if (!isUserActiveAndAgent(data.vmPersonalBox.getId())) {
                Collection<Long> result = new ArrayList<Long>(1);
                result.add(data.vmPersonalBox.getId());
                return result;
            }
        }
        return null;
    }

    /**
     * Is module uses object: the base check, or the user or skill set as the voicemail box.
     */
    @Override
    public boolean checkIsObjectInUse(NamedObject object) {
        if (super.checkIsObjectInUse(object)) return true;

        VoiceMailTransferModuleData data = getModule().getData();
        // Only statically configured boxes are compared, so a box from a variable never matches. A
        // user matches only a personal box, and a group matches only a skill box.
        if (data.isBoxDefinedInVariable == false) {
            if (object instanceof UserValue //
                    && data.vmBoxType == VoiceMailTransfer.VoicemailBoxType.PERSONAL) {
                UserValue uv = (UserValue) object;
                if (uv.getId() != null //
                        && data.vmPersonalBox != null //
                        && uv.getId().equals(data.vmPersonalBox.getId())) {
                    return true;
                }
            }

            if (object instanceof UserGroupValue //
                    && data.vmBoxType == VoiceMailTransfer.VoicemailBoxType.SKILL) {
                UserGroupValue ugv = (UserGroupValue) object;
                if (ugv.getId() != null //
                        && data.vmSkillBox != null //
                        && ugv.getId().equals(data.vmSkillBox.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit(this);
    }
}
