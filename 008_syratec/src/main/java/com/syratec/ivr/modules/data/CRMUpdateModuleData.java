package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a CRM Update module: whether the contact record is kept, created or updated, from
 * which contact variables (all or the selected fields), whether the new record replaces the one
 * attached to the call, and what happens to the contact variables afterwards.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class CRMUpdateModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    /**
     * DO_NOT_CHANGE is the only mode that skips the field check in validate. UPDATE_OR_CREATE is
     * the default for a new module.
     */
    public enum Mode {
        DO_NOT_CHANGE,
        CREATE,
        UPDATE,
        UPDATE_OR_CREATE,
    }

    /**
     * What happens to the contact variables of the script after the record is written.
     */
    public enum CRMVariablesAction {
        /** They are left as they are. */
        DO_NOTHING,
        /** They take the values of the record. */
        SYNCHRONISE,
        /** They are cleared. */
        RESET,
    }

    public Mode mode = Mode.UPDATE_OR_CREATE;

    public boolean selectAllFields = true;

    public Collection<String> selectedFields = new ArrayList<String>();

    public boolean replaceAttachedRecord;

    public CRMVariablesAction crmVariablesAction = CRMVariablesAction.DO_NOTHING;

    public CRMUpdateModuleData() {
    }

    public CRMUpdateModuleData(CRMUpdateModuleData other) {
        super(other);
        this.mode = other.mode;
        this.selectAllFields = other.selectAllFields;
        // This is a new list, so changing the copy's field selection leaves the original's
        // selection untouched.
        this.selectedFields = new ArrayList<String>(other.selectedFields);
        this.replaceAttachedRecord = other.replaceAttachedRecord;
        this.crmVariablesAction = other.crmVariablesAction;
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        super.validate(owner);
        // A mode that writes needs at least one field when selectAllFields is off, so an empty
        // selection is refused. With DO_NOT_CHANGE, any selection passes.
        if (mode != Mode.DO_NOT_CHANGE && !selectAllFields && selectedFields.isEmpty()) {
            throw new NoFieldsSelectedException();
        }
    }

    @Override
    public Collection<String> getVariablesInUse() {
        Collection<String> result = new ArrayList<String>(getVariablesInPrompts());
        // When all fields are selected, no contact variables are reported, only those used in
        // prompts. Each selected field "x" is reported as CRM_VARIABLE_PREFIX_WITH_DOT + "x", even
        // in DO_NOT_CHANGE mode.
        if (!selectAllFields) {
            for (String field : selectedFields) {
                result.add(IVRScript.CRM_VARIABLE_PREFIX_WITH_DOT + field);
            }
        }
        return result;
    }

    public static class NoFieldsSelectedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    @Override
    public String toString() {
        return "mode=" + mode + " selectAllFields=" + selectAllFields + " selectedFields=" + selectedFields
                + " crmVariablesAction=" + crmVariablesAction;
    }
}
