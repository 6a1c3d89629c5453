/*
 * Holds the one variable a Set DNC module takes its number from. Validation requires that variable
 * to be named and, when an owner script is given, to exist there; the copy constructor copies the
 * name along with the base settings.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a Set DNC module: the variable holding the number to put on the do-not-call list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SetDNCModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    public String targetVariableName;

    public SetDNCModuleData() {
    }

    public SetDNCModuleData(SetDNCModuleData other) {
        super(other);
        this.targetVariableName = other.targetVariableName;
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        // The base checks run first, so their exceptions take precedence over a missing target.
        super.validate(owner);
        if (targetVariableName == null) {
            throw new TargetVariableNotSpecifiedException();
        }
        // A null owner skips the existence check, so validation without a script needs only a
        // non-null name.
        if (owner != null && !owner.hasVariable(targetVariableName)) {
            throw new VariableDoesNotExistException(targetVariableName);
        }
    }

    @Override
    public Collection<String> getVariablesInUse() {
        Collection<String> result = new ArrayList<String>(getVariablesInPrompts());
        // A null name is left out, so the result holds only names that can be looked up.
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
        return "targetVariableName=" + targetVariableName;
    }
}
