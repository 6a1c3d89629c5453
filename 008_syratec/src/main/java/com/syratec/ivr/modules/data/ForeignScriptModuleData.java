package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.variables.ValueHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a module that runs another script: the script, the values passed to its input
 * variables (by their names in the called script), where its output variables go (variable of
 * this script to variable of the called one), and whether the contact record goes there and back.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class ForeignScriptModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    public ExternalObject ivrScript;

    /**
     * Insertion order is kept, here and in the copy, so inputs are listed in the order they were
     * added.
     */
    public Map<String, ValueHolder> params = new LinkedHashMap<String, ValueHolder>();

    /**
     * Keys are variables of this script and must exist in it. Values are names in the called
     * script and are not checked here.
     */
    public Map<String, String> returnVals = new LinkedHashMap<String, String>();

    public boolean passCRM;

    public boolean returnCRM;

    public ForeignScriptModuleData() {
    }

    public ForeignScriptModuleData(ForeignScriptModuleData other) {
        super(other);
        this.ivrScript = other.ivrScript == null ? null : new ExternalObject(other.ivrScript);
        // These are new maps, but the ValueHolder values are the same instances as in other.
        this.params = new LinkedHashMap<String, ValueHolder>(other.params);
        this.returnVals = new LinkedHashMap<String, String>(other.returnVals);
        this.passCRM = other.passCRM;
        this.returnCRM = other.returnCRM;
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        super.validate(owner);
        // Either the id or the name is enough to identify the script.
        if (ivrScript == null || (ivrScript.getId() == null && ivrScript.getName() == null)) {
            throw new ScriptNotSpecifiedException();
        }
        // Without an owner, only the script is checked.
        if (owner != null) {
            for (String varName : getVariablesInUse()) {
                if (!owner.hasVariable(varName)) {
                    throw new VariableDoesNotExistException(varName);
                }
            }
        }
    }

    /**
     * The variables of this script the module reads for the called script's inputs and writes
     * from its outputs.
     */
    @Override
    public Collection<String> getVariablesInUse() {
        // An input holder set to a constant, or with no variable name, adds nothing. Names of the
        // called script's variables never appear in the result.
        Collection<String> result = new ArrayList<String>(getVariablesInPrompts());
        for (ValueHolder vh : params.values()) {
            if (vh != null && vh.isVariableSelected() && vh.getVariableName() != null) {
                result.add(vh.getVariableName());
            }
        }
        result.addAll(returnVals.keySet());
        return result;
    }

    public static class ScriptNotSpecifiedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    @Override
    public String toString() {
        return "ivrScript=" + ivrScript + " params=" + params + " returnVals=" + returnVals;
    }
}
