/*
 * Runs a SystemUpdate module. It looks up the cursor stored for the module named in the data. For
 * every field to modify, it resolves the value from the FSM variables and applies it through
 * SystemUpdateFieldVisitorImpl. Fields are processed in the key order of fieldsToModify, and the
 * first failure stops the loop with an IvrExecutionException: VARIABLE_ERROR for value resolution,
 * INCORRECT_DATA_TO_UPDATE for the update itself. When every field succeeds, execution branches to
 * the module's descendant.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.common.util.systeminfo.Cursor;
import com.syratec.ivr.modules.SystemUpdate;
import com.syratec.ivr.modules.data.SystemUpdateData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.VariableException;

public class SystemUpdateExecutor extends SyncModuleExecutorBase {

    public SystemUpdateExecutor(SystemUpdate systemUpdate, IvrExecutor owner) {
        super(systemUpdate, owner);
    }

    @Override
    public SystemUpdate getModule() {
        return (SystemUpdate) module;
    }

    @Override
    public Branch next(IvrFSM context) throws IvrExecutionException {
        SystemUpdateData data = getModule().getData();
        // The cursor is looked up under the name of the module referenced by the data, not this
        // module's own name.
        Cursor cursor = context.getModulesDataStorage().getCursor(data.getModule().getModuleName());
        context.getLogger().debug("Retrieved cursor with size " + ((cursor == null) ? "NULL" : cursor.size()));

        // A negative position is handled like a missing cursor, so nothing is updated and
        // ARRAY_IS_EMPTY_OR_DOES_NOT_EXIST is thrown.
        if (cursor != null && cursor.getPosition() >= 0) {
            for (SystemUpdateData.SystemUpdateField fieldToUpdate : data.fieldsToModify.keySet()) {
                ValueHolder valueHolder = data.fieldsToModify.get(fieldToUpdate);
                Value value;
                try {
                    value = VariableUtils.getValueFromHolder(context.getVariables(), valueHolder);
                } catch (VariableException e) {
                    context.getLogger().error("Unexpected exception occurred when trying to get value for update", e);
                    throw new IvrExecutionException(IvrModuleSystemError.VARIABLE_ERROR, e);
                }
                context.getLogger().debug("Executing update: " + fieldToUpdate + " with value " + value);
                try {
                    // A new visitor is created per field and bound to that field's resolved value.
                    // The field's visit call selects the matching visit method, and any exception
                    // from it becomes INCORRECT_DATA_TO_UPDATE.
                    fieldToUpdate.visit(new SystemUpdateFieldVisitorImpl(context, cursor, value));
                } catch (Exception e) {
                    context.getLogger().warn("System update failed", e);
                    throw new IvrExecutionException(IvrModuleSystemError.INCORRECT_DATA_TO_UPDATE, e);
                }
                context.getLogger().debug("Update executed");
            }
            context.getLogger().info("All updates were successfully executed");
            return new Branch(null, getModule().getDescendant());
        } else {
            throw new IvrExecutionException(IvrModuleSystemError.ARRAY_IS_EMPTY_OR_DOES_NOT_EXIST);
        }
    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit(this);
    }
}
