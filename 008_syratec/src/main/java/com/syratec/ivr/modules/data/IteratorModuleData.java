/*
 * Holds which module supplies the records an Iterator walks, how it moves, and its index
 * variables, and checks them. The source module is kept as an XML ID reference to a Module object,
 * and isModuleInUse compares against it by identity. validate requires a source, requires
 * indexInput when the operation is WITH_NUMBER_SPECIFIED, and checks each variable from
 * getVariablesInUse against the owner; getVariablesInUse applies the same operation test, so the
 * two agree on which index variables matter.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.modules.Iterator;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of an Iterator module: the module whose records it walks, where it moves, the variable
 * that gives the record number to move to, and the variable it writes the current number to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class IteratorModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    /**
     * XmlIDREF stores only the referenced module's ID; when read back it resolves to the module
     * carrying that ID.
     */
    @XmlIDREF
    private Module dataSetOriginatorModule;

    /**
     * Moves to the next record unless set otherwise.
     */
    public Iterator.IteratorOperation operation = Iterator.IteratorOperation.NEXT;

    public String indexInput;

    public String indexOutput;

    public IteratorModuleData() {
    }

    public IteratorModuleData(IteratorModuleData other) {
        super(other);
        // The copy points at the same source module object, not a copy of it, so isModuleInUse
        // still matches that module.
        this.dataSetOriginatorModule = other.dataSetOriginatorModule;
        this.operation = other.operation;
        this.indexInput = other.indexInput;
        this.indexOutput = other.indexOutput;
    }

    public Module getDataSetOriginatorModule() {
        return dataSetOriginatorModule;
    }

    public void setDataSetOriginatorModule(Module module) {
        this.dataSetOriginatorModule = module;
    }

    @Override
    public boolean isModuleInUse(Module module) {
        // Identity, not equals; a null argument gives false even when no source is set.
        return module != null && module == dataSetOriginatorModule;
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        super.validate(owner);
        if (dataSetOriginatorModule == null) {
            throw new DataSourceNotSpecifiedException();
        }
        // indexInput is required only for WITH_NUMBER_SPECIFIED; under any other operation a null
        // is accepted.
        if (operation == Iterator.IteratorOperation.WITH_NUMBER_SPECIFIED && indexInput == null) {
            throw new IndexVariableNotSpecifiedException();
        }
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
        // Mirrors validate: with NEXT and indexInput "n", "n" is left out and so is not checked
        // against the owner, while indexOutput is always reported when set.
        if (operation == Iterator.IteratorOperation.WITH_NUMBER_SPECIFIED && indexInput != null) {
            result.add(indexInput);
        }
        if (indexOutput != null) {
            result.add(indexOutput);
        }
        return result;
    }

    public static class DataSourceNotSpecifiedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    public static class IndexVariableNotSpecifiedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    @Override
    public String toString() {
        // A missing source prints as "source=null" instead of failing on getModuleName.
        return "source=" + (dataSetOriginatorModule == null ? null : dataSetOriginatorModule.getModuleName())
                + " operation=" + operation + " indexInput=" + indexInput + " indexOutput=" + indexOutput;
    }
}
