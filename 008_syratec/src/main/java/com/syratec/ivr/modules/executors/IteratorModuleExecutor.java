/*
 * Moves a row cursor over another module's data set and stores the chosen position. next() looks
 * up the executor of the originating module, which must be a ModuleDataSource. It asks that
 * executor to select a row for the configured operation, starting from the row kept in
 * IteratorExecutorState. The selected position is saved back in that state and, if configured, in
 * an output variable. Iterator errors are mapped to system errors and thrown as
 * IvrExecutionException; otherwise the flow goes to the descendant.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.iterable.IvrIteratorDataEmptyException;
import com.syratec.ivr.common.iterable.IvrIteratorDoesNotExistException;
import com.syratec.ivr.common.iterable.IvrIteratorException;
import com.syratec.ivr.common.iterable.IvrIteratorOutOfRangeException;
import com.syratec.ivr.common.iterable.ModuleDataSource;
import com.syratec.ivr.modules.Iterator;
import com.syratec.ivr.modules.data.IteratorModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.state.IteratorExecutorState;
import com.syratec.ivr.variables.IntegerValue;

/**
 * This module will return the requested record in the current IvrData
 *
 */
public class IteratorModuleExecutor extends SyncModuleExecutorBase {

    public IteratorModuleExecutor(Iterator module, IvrExecutor owner) {
        super(module, owner);
    }

    @Override
    public Iterator getModule() {
        return (Iterator) module;
    }

    @Override
    public Branch next(IvrFSM fsm) throws Exception {
        IteratorModuleData data = getModule().getData();
        IteratorExecutorState state = (IteratorExecutorState) fsm.getExecutorState();
        Module source = data.getDataSetOriginatorModule();
        state.setModuleDataSource(source.getModuleName());
        
        // The executor that owns the data set is found through the owning IvrExecutor and cast to
        // ModuleDataSource.
        ModuleDataSource<?,?> dataSource = (ModuleDataSource<?,?>) owner.findExecutorForModule(source);
        
        IvrModuleSystemError error = null;

        try {
            if (data.operation == Iterator.IteratorOperation.WITH_NUMBER_SPECIFIED) {
                // take the association from variable and set current row 
                IntegerValue idxToSelectValue = (IntegerValue) fsm.getVariables().getValue(data.indexInput);
                if (null == idxToSelectValue) {
                    throw new IvrIteratorOutOfRangeException("Invalid index: variable " + data.indexInput + " is NULL");
                }
                // The 1-based index from the variable is stored 0-based, so an index of 3 selects
                // data-store row 2.
                state.setRow((int) idxToSelectValue.getValue() - 1);
            }

            dataSource.selectNext(fsm, data.operation, state.getRow());
            //here the ROW index is set as an index of row in DATA STORE (starts with 0)

            //here the ROW index is set in FSM as seq number of row in ITERATOR (starts with 1)
            state.setRow(dataSource.getSelectedIndex(fsm) + 1);

            // Wrote back index value
            if (data.indexOutput != null) {
                // The 1-based position is written back, so after selecting data-store row 2 the
                // output variable holds 3.
                fsm.getVariables().setValue(data.indexOutput, new IntegerValue(false, state.getRow()));
            }
            //and now FSM is conscious about current row
        } catch (IvrIteratorDoesNotExistException e) {
            // Not-found, empty-data and other iterator failures all map to
            // ARRAY_IS_EMPTY_OR_DOES_NOT_EXIST. Only an out-of-range index maps to
            // ITERATOR_INDEX_OUT_OF_RANGE.
            fsm.getLogger().info("Iterator not found exception occured", e);
            error = IvrModuleSystemError.ARRAY_IS_EMPTY_OR_DOES_NOT_EXIST;
        } catch (IvrIteratorDataEmptyException e) {
            fsm.getLogger().info(e.getMessage());
            error = IvrModuleSystemError.ARRAY_IS_EMPTY_OR_DOES_NOT_EXIST;
        } catch (IvrIteratorOutOfRangeException e) {
            fsm.getLogger().info("Iterator out of range exception occured", e);
            error = IvrModuleSystemError.ITERATOR_INDEX_OUT_OF_RANGE;
        } catch (IvrIteratorException e) {
            fsm.getLogger().warn("Unexpected iterator exception occured", e);
            error = IvrModuleSystemError.ARRAY_IS_EMPTY_OR_DOES_NOT_EXIST;
        }

        // The error is thrown after the try block, so every mapped failure leaves through the same
        // IvrExecutionException.
        if (error != null) {
            throw new IvrExecutionException(error);
        }
        return new Branch(null, getModule().getDescendant());

    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit(this);
    }
}
