/*
 * Evaluates the module's conditions against the session variables and returns the IF or ELSE
 * branch, recording the chosen name in the executor state. A condition that cannot be evaluated is
 * turned into an IvrExecutionException.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.modules.IfElse;
import com.syratec.ivr.modules.data.IfElseModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.state.IfElseExecutorState;
import com.syratec.ivr.variables.VariableException;

import java.util.regex.PatternSyntaxException;

/**
 * This module implements IF-ELSE flow control logic.
 */
public class IfElseExecutor extends SyncModuleExecutorBase{

    public IfElseExecutor(IfElse ifElse, IvrExecutor owner) {
        super(ifElse, owner);
    }

    @Override
    public IfElse getModule() {
        return (IfElse)module;
    }

    @Override
    public Branch next(IvrFSM fsm) throws Exception {
        IfElseModuleData data = getModule().getData();
        try {
            // The executor state must be an IfElseExecutorState. It is passed to the condition
            // evaluation and also receives the branch name.
            IfElseExecutorState state = (IfElseExecutorState) fsm.getExecutorState();
            // The conditions, their grouping and any custom condition are combined by
            // VariableUtils.calculateCondition into one true or false result.
            if (VariableUtils.calculateCondition(fsm.getVariables(),  data.getConditions() , data.getConditionGrouping(), data.getCustomCondition(), state)) {
                state.setBranch("IF");
                return getModule().getBranch ("IF");
            } else {
                // Only the ELSE path reports a no-match to the flow listener.
                fsm.getFlowListener().onNoMatch();
                state.setBranch("ELSE");
                return getModule().getBranch ("ELSE");
            }
        } catch (VariableException | PatternSyntaxException ve) {
            fsm.getLogger().warn("Condition cannot be calculated in module " + this + " due to error: " + ve.getMessage(), ve);
            // Variable and regular-expression errors are logged and become
            // INVALID_VALUE_IN_CONDITION, with "ELSE" passed along with the error.
            throw new IvrExecutionException(IvrModuleSystemError.INVALID_VALUE_IN_CONDITION, IvrModuleSystemError.INVALID_VALUE_IN_CONDITION.getDescription(), "ELSE");
        }
    }
    
    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit (this);
    }

}
