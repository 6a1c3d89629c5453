/*
 * Holds the error code and description a Hangup module returns, each a ValueHolder that is either
 * a constant or a variable, plus two flags. holderVariables gathers the variable names the two
 * holders select; validate checks that each exists in the owner, and getVariablesInUse adds them
 * to the variables found in prompts.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.variables.ErrorCodeValue;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.ValueHolder;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a Hangup module: the error code and description a script called by another one
 * returns, whether the disposition of the module replaces the one set before, and whether a
 * called script returns to the module that called it rather than ending the call.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class HangupModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as constant error code 0 with the constant description "No error", so no variable is
     * needed by default.
     */
    public ValueHolder errCode = new ValueHolder(new ErrorCodeValue(false, 0));

    public ValueHolder errDescription = new ValueHolder(new StringValue(false, "No error"));

    public boolean overwriteDisposition;

    public boolean returnToCallingModule = true;

    public HangupModuleData() {
    }

    public HangupModuleData(HangupModuleData other) {
        super(other);
        // The copy keeps the same two ValueHolder objects as the source, so a change made to one
        // holder in place shows in both modules.
        this.errCode = other.errCode;
        this.errDescription = other.errDescription;
        this.overwriteDisposition = other.overwriteDisposition;
        this.returnToCallingModule = other.returnToCallingModule;
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        super.validate(owner);
        // With a null owner the loop still runs but checks nothing.
        for (String varName : holderVariables()) {
            if (owner != null && !owner.hasVariable(varName)) {
                throw new VariableDoesNotExistException(varName);
            }
        }
    }

    @Override
    public Collection<String> getVariablesInUse() {
        Collection<String> result = new ArrayList<String>(getVariablesInPrompts());
        result.addAll(holderVariables());
        return result;
    }

    private Collection<String> holderVariables() {
        Collection<String> result = new ArrayList<String>();
        // A holder counts only when it is set, selects a variable and names one; a constant holder
        // adds nothing. E.g. errCode on variable "rc" and a constant errDescription give ["rc"].
        if (errCode != null && errCode.isVariableSelected() && errCode.getVariableName() != null) {
            result.add(errCode.getVariableName());
        }
        if (errDescription != null && errDescription.isVariableSelected() && errDescription.getVariableName() != null) {
            result.add(errDescription.getVariableName());
        }
        return result;
    }

    @Override
    public String toString() {
        // Both holders are printed through their own toString.
        return "errCode=" + errCode + " errDescription=" + errDescription + " overwriteDisposition="
                + overwriteDisposition + " returnToCallingModule=" + returnToCallingModule;
    }
}
