/*
 * Holds and checks the settings of an agent transfer. The copy constructor gives a module its own
 * settings. validate rejects a mode whose target is missing and, when given a script, any variable
 * the settings read that the script lacks. getVariablesInUse gathers those variable names from the
 * prompts and from whichever target fields the mode and selection flags make active.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.ValueHolder;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of an Agent Transfer module: the agent (given, from a variable, by extension, or any
 * available agent), how long to ring and queue (seconds), what to do when the agent is on break
 * or cannot take the call, and the voicemail to leave instead.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class AgentTransferModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    public enum TransferMode {
        AGENT,
        EXTENSION,
        ANY_AVAILABLE_AGENT,
    }

    /**
     * Decides which target fields validate requires: AGENT needs the agent or its variable,
     * EXTENSION needs the extension, and ANY_AVAILABLE_AGENT needs none.
     */
    public TransferMode transferMode = TransferMode.AGENT;

    /** Whether the agent is given directly rather than by a variable. */
    public boolean agentButNotVarSelected = true;

    public ExternalObject agentToTransfer;

    public String agentVarName;

    public ValueHolder extension = new ValueHolder(new StringValue(false, ""), null, false);

    public int maxRingTime = 20;

    public int maxQueueTime = 60;

    public int pauseBeforeTransfer;

    public boolean placeOnBreakIfNoAnswer;

    public boolean disableMOH;

    public boolean queueCallsWhenOnBreak;

    public boolean transferToAnyIfUnavailable;

    public SkillTransferModuleData.RecordedFilesActions recordedFilesAction = SkillTransferModuleData.RecordedFilesActions.DO_NOT_SEND;

    public boolean leaveVoicemail;

    /** Whether the voicemail box is a given agent rather than an extension or a variable. */
    public boolean vmAgentButNotExtensionSelected = true;

    public boolean vmAgentButNotVarSelected = true;

    public ExternalObject agentForVoicemail;

    public ValueHolder voicemailExtension = new ValueHolder(new StringValue(false, ""), null, false);

    public String voicemailVarName;

    public AgentTransferModuleData() {
    }

    /**
     * Both ExternalObject fields get fresh copies, while the two ValueHolder fields are assigned
     * by reference and so are shared with the other instance.
     */
    public AgentTransferModuleData(AgentTransferModuleData other) {
        super(other);
        this.transferMode = other.transferMode;
        this.agentButNotVarSelected = other.agentButNotVarSelected;
        this.agentToTransfer = other.agentToTransfer == null ? null : new ExternalObject(other.agentToTransfer);
        this.agentVarName = other.agentVarName;
        this.extension = other.extension;
        this.maxRingTime = other.maxRingTime;
        this.maxQueueTime = other.maxQueueTime;
        this.pauseBeforeTransfer = other.pauseBeforeTransfer;
        this.placeOnBreakIfNoAnswer = other.placeOnBreakIfNoAnswer;
        this.disableMOH = other.disableMOH;
        this.queueCallsWhenOnBreak = other.queueCallsWhenOnBreak;
        this.transferToAnyIfUnavailable = other.transferToAnyIfUnavailable;
        this.recordedFilesAction = other.recordedFilesAction;
        this.leaveVoicemail = other.leaveVoicemail;
        this.vmAgentButNotExtensionSelected = other.vmAgentButNotExtensionSelected;
        this.vmAgentButNotVarSelected = other.vmAgentButNotVarSelected;
        this.agentForVoicemail = other.agentForVoicemail == null ? null : new ExternalObject(other.agentForVoicemail);
        this.voicemailExtension = other.voicemailExtension;
        this.voicemailVarName = other.voicemailVarName;
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        super.validate(owner);
        if (transferMode == TransferMode.AGENT) {
            // The selection flag picks which of the two fields must be set and the other may stay
            // null, so with agentButNotVarSelected false only agentVarName is checked.
            if (agentButNotVarSelected ? agentToTransfer == null : agentVarName == null) {
                throw new AgentNotSpecifiedException();
            }
        } else if (transferMode == TransferMode.EXTENSION) {
            // For a variable the name must be set, otherwise the constant value; a null holder
            // also fails.
            if (extension == null || (extension.isVariableSelected() ? extension.getVariableName() == null
                    : extension.getConstantValue() == null)) {
                throw new ExtensionNotSpecifiedException();
            }
        }
        // A null owner, as the modules' setData passes, skips the check that each variable exists
        // in the script.
        if (owner != null) {
            for (String varName : getVariablesInUse()) {
                if (!owner.hasVariable(varName)) {
                    throw new VariableDoesNotExistException(varName);
                }
            }
        }
    }

    @Override
    public Collection<String> getVariablesInUse() {
        Collection<String> result = new ArrayList<String>(getVariablesInPrompts());
        // Only fields active under the current mode and flags count, so an agentVarName left over
        // after switching to a given agent is not reported; for example AGENT mode with
        // agentButNotVarSelected false and agentVarName set adds that name to the prompt
        // variables.
        if (transferMode == TransferMode.AGENT && !agentButNotVarSelected && agentVarName != null) {
            result.add(agentVarName);
        }
        if (transferMode == TransferMode.EXTENSION && extension != null && extension.isVariableSelected()
                && extension.getVariableName() != null) {
            result.add(extension.getVariableName());
        }
        // The voicemail variable counts only when a voicemail is to be left and its box comes from
        // a variable; the extension selection flag is not consulted here.
        if (leaveVoicemail && !vmAgentButNotVarSelected && voicemailVarName != null) {
            result.add(voicemailVarName);
        }
        return result;
    }

    public static class AgentNotSpecifiedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    public static class ExtensionNotSpecifiedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    @Override
    public String toString() {
        // Lists only the transfer target and timing fields, not the break, recording or voicemail
        // settings.
        return "transferMode=" + transferMode + " agentToTransfer=" + agentToTransfer + " agentVarName=" + agentVarName
                + " extension=" + extension + " maxRingTime=" + maxRingTime + " maxQueueTime=" + maxQueueTime;
    }
}
