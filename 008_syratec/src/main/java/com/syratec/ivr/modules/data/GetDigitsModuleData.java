/*
 * Holds where a Get Digits module stores the keys the caller presses and how the input is bounded,
 * and checks that the target variable is set and exists in the owning script. validate runs the
 * superclass checks first, then requires targetVariableName, then looks it up in the owner when
 * one is given; getVariablesInUse reports the same variable together with those found in prompts.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a Get Digits module: the variable the keys go to, how many keys (or the format that
 * fixes it), the key that ends the input, and the times (seconds) of silence and of the whole
 * input.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class GetDigitsModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults in seconds, used to start maxSilence and maxTime.
     */
    public static final int DEF_MAX_SILENCE = 5;
    public static final int DEF_MAX_TIME = 15;

    public String targetVariableName;

    public int numberOfDigits = 1;

    public String format;

    public String terminateDigit;

    public int maxSilence = DEF_MAX_SILENCE;

    public int maxTime = DEF_MAX_TIME;

    /**
     * Defaults to true, so keys pressed before the module runs are thrown away unless this is
     * turned off.
     */
    public boolean clearDigitBuffer = true;

    public GetDigitsModuleData() {
        // A new instance starts with a fixed disposition in the inherited dispo field; the copy
        // constructor does not set it here.
        dispo = new ExternalObject(-17L, "Caller Disconnected");
    }

    public GetDigitsModuleData(GetDigitsModuleData other) {
        super(other);
        this.targetVariableName = other.targetVariableName;
        this.numberOfDigits = other.numberOfDigits;
        this.format = other.format;
        this.terminateDigit = other.terminateDigit;
        this.maxSilence = other.maxSilence;
        this.maxTime = other.maxTime;
        this.clearDigitBuffer = other.clearDigitBuffer;
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        super.validate(owner);
        // A null name fails here, before the owner lookup, so hasVariable is never asked about
        // null.
        if (targetVariableName == null) {
            throw new TargetVariableNotSpecifiedException();
        }
        // With a null owner only the presence check above runs, so the data can be checked without
        // a script.
        if (owner != null && !owner.hasVariable(targetVariableName)) {
            throw new VariableDoesNotExistException(targetVariableName);
        }
    }

    @Override
    public Collection<String> getVariablesInUse() {
        Collection<String> result = new ArrayList<String>(getVariablesInPrompts());
        // An unset target is skipped, leaving only the prompt variables in the result.
        if (targetVariableName != null) {
            result.add(targetVariableName);
        }
        return result;
    }

    public static class TargetVariableNotSpecifiedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    @Override
    public String toString() {
        return "targetVariableName=" + targetVariableName + " numberOfDigits=" + numberOfDigits + " format=" + format
                + " terminateDigit=" + terminateDigit + " maxSilence=" + maxSilence + " maxTime=" + maxTime;
    }
}
