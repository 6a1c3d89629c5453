/*
 * Holds the settings of a module that changes fields of another module's current record: a
 * reference to that module and, for each field to change, the value holder giving its new value.
 * The copy constructor copies the map but shares the value holders and the module reference with
 * the original. validate checks that a module is set and at least one field is listed. When an
 * owner script is given, it also checks that every variable named by a prompt or a value holder
 * exists there, taking those names from getVariablesInUse.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.variables.ValueHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a System Update module: the System Info module whose current record is changed, and
 * the new value of each field changed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SystemUpdateData extends ModuleData {

    private static final long serialVersionUID = 1L;

    /**
     * A field of a system record that a script may change.
     */
    public enum SystemUpdateField {
        /** The PIN of a user. */
        USER_PIN {
            @Override
            public void visit(SystemUpdateFieldVisitor visitor) throws Exception {
                visitor.visitUserPin();
            }
        },
        /** Whether a voicemail is new. */
        VM_IS_NEW {
            @Override
            public void visit(SystemUpdateFieldVisitor visitor) throws Exception {
                visitor.visitVmIsNew();
            }
        },
        /** Whether a voicemail is deleted. */
        VM_IS_DELETED {
            @Override
            public void visit(SystemUpdateFieldVisitor visitor) throws Exception {
                visitor.visitVmIsDeleted();
            }
        },
        ;

        /**
         * Each constant overrides this to call the one visitor method that matches it, so code
         * handling fields implements the visitor instead of switching on the constant.
         */
        public abstract void visit(SystemUpdateFieldVisitor visitor) throws Exception;
    }

    /**
     * One method per field a script may change.
     */
    public interface SystemUpdateFieldVisitor {

        void visitUserPin() throws Exception;

        void visitVmIsNew() throws Exception;

        void visitVmIsDeleted() throws Exception;
    }

    /**
     * Written to XML as an ID reference, so the XML holds the referred module's ID rather than a
     * copy of the module.
     */
    @XmlIDREF
    private Module module;

    /**
     * A linked map keeps fields in the order they were put, which toString and getVariablesInUse
     * follow; each field appears at most once.
     */
    public Map<SystemUpdateField, ValueHolder> fieldsToModify = new LinkedHashMap<SystemUpdateField, ValueHolder>();

    public SystemUpdateData() {
    }

    public SystemUpdateData(SystemUpdateData other) {
        super(other);
        this.module = other.module;
        this.fieldsToModify = new LinkedHashMap<SystemUpdateField, ValueHolder>(other.fieldsToModify);
    }

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    @Override
    public boolean isModuleInUse(Module used) {
        // Compares by identity; null never matches, even when no module is set.
        return used != null && used == module;
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        super.validate(owner);
        // These two checks run before the variable check, so a module missing its source reports
        // that first.
        if (module == null) {
            throw new DataSourceNotSpecifiedException();
        }
        if (fieldsToModify.isEmpty()) {
            throw new NoFieldsToModifyException();
        }
        // With no owner script, variable names are not checked at all.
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
        // Starts from the prompt variables; no duplicates are removed, so a name used by a prompt
        // and a field appears twice.
        Collection<String> result = new ArrayList<String>(getVariablesInPrompts());
        for (ValueHolder vh : fieldsToModify.values()) {
            // Only holders switched to a variable that has a name count; null holders and literal
            // values add nothing.
            if (vh != null && vh.isVariableSelected() && vh.getVariableName() != null) {
                result.add(vh.getVariableName());
            }
        }
        return result;
    }

    public static class DataSourceNotSpecifiedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    public static class NoFieldsToModifyException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    @Override
    public String toString() {
        // Prints only the referred module's name, or null when none is set.
        return "module=" + (module == null ? null : module.getModuleName()) + " fieldsToModify=" + fieldsToModify;
    }
}
