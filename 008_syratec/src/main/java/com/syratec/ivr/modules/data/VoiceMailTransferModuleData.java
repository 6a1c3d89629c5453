/*
 * Holds the settings of a module that sends the caller to a voicemail box. These are the box type,
 * whether the box is named by a script variable or picked directly as a personal or skill box, and
 * what happens to the call's recordings. validate requires the variable name in the variable case,
 * and that it exists when an owner script is given; otherwise it requires the box matching the
 * type. getVariablesInUse adds that variable to the prompt variables. The copy constructor makes
 * new copies of both box objects rather than sharing them.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.modules.VoiceMailTransfer;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a Voicemail Transfer module: whose box takes the message (an agent's or a skill's,
 * given or named by a variable) and what happens to the recordings made during the call.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class VoiceMailTransferModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    public enum VoicemailRecordedFilesActions {
        /** The recordings are not sent. */
        DO_NOTHING,
        /** The recordings are added to the voicemail. */
        ADD_TO_VOICEMAIL,
        /** The recordings make the voicemail; the caller is not asked for a message. */
        CREATE_VOICEMAIL,
    }

    /**
     * Chooses which of vmPersonalBox and vmSkillBox validate requires when the box is not taken
     * from a variable.
     */
    public VoiceMailTransfer.VoicemailBoxType vmBoxType = VoiceMailTransfer.VoicemailBoxType.PERSONAL;

    public boolean isBoxDefinedInVariable;

    /**
     * Read only when isBoxDefinedInVariable is true.
     */
    public String vmBoxVariableName;

    /**
     * Only the box matching vmBoxType must be set; the other may stay null or keep an earlier
     * choice, and is still copied.
     */
    public ExternalObject vmPersonalBox;

    public ExternalObject vmSkillBox;

    public VoicemailRecordedFilesActions recordedFilesAction = VoicemailRecordedFilesActions.DO_NOTHING;

    public VoiceMailTransferModuleData() {
    }

    public VoiceMailTransferModuleData(VoiceMailTransferModuleData other) {
        super(other);
        this.vmBoxType = other.vmBoxType;
        this.isBoxDefinedInVariable = other.isBoxDefinedInVariable;
        this.vmBoxVariableName = other.vmBoxVariableName;
        this.vmPersonalBox = other.vmPersonalBox == null ? null : new ExternalObject(other.vmPersonalBox);
        this.vmSkillBox = other.vmSkillBox == null ? null : new ExternalObject(other.vmSkillBox);
        this.recordedFilesAction = other.recordedFilesAction;
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        super.validate(owner);
        // The variable case takes precedence: both box objects are ignored then, even if set.
        if (isBoxDefinedInVariable) {
            if (vmBoxVariableName == null) {
                throw new BoxNotSpecifiedException();
            }
            if (owner != null && !owner.hasVariable(vmBoxVariableName)) {
                throw new VariableDoesNotExistException(vmBoxVariableName);
            }
        } else if ((vmBoxType == VoiceMailTransfer.VoicemailBoxType.PERSONAL ? vmPersonalBox : vmSkillBox) == null) {
            throw new BoxNotSpecifiedException();
        }
    }

    @Override
    public Collection<String> getVariablesInUse() {
        Collection<String> result = new ArrayList<String>(getVariablesInPrompts());
        if (isBoxDefinedInVariable && vmBoxVariableName != null) {
            result.add(vmBoxVariableName);
        }
        return result;
    }

    public static class BoxNotSpecifiedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    @Override
    public String toString() {
        // recordedFilesAction is not included in the printed text.
        return "vmBoxType=" + vmBoxType + " isBoxDefinedInVariable=" + isBoxDefinedInVariable + " vmBoxVariableName="
                + vmBoxVariableName + " vmPersonalBox=" + vmPersonalBox + " vmSkillBox=" + vmSkillBox;
    }
}
