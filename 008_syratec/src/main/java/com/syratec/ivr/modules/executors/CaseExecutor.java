/*
 * Chooses the outgoing branch of a Case module by testing each named branch's conditions against
 * the flow variables, in getBranchNames order, and taking the first that holds. The conditions of
 * every tested branch are recorded in the executor state together with the chosen branch name, and
 * the reserved "No Match" branch is used when none matches.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.modules.Case;
import com.syratec.ivr.modules.executors.state.CaseExecutorState;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.variables.VariableException;

import java.util.regex.PatternSyntaxException;

public class CaseExecutor extends SyncModuleExecutorBase {

	public CaseExecutor(Case _module, IvrExecutor _owner) {
		super (_module, _owner);
	}

	@Override
	public Case getModule(){
		return (Case)module;
	}

	@Override
	protected Branch next(IvrFSM fsm) throws Exception {
		// The FSM's current executor state must be a CaseExecutorState; anything else fails the
		// cast.
		CaseExecutorState state = (CaseExecutorState)fsm.getExecutorState();
		for (String s : getModule().getBranchNames()) {
			// "No Match" has no condition to test and is only taken as the fallback below.
			if (s.equals("No Match"))
				continue;
			try {
				Branch b = getModule().getBranch(s);
				// Recorded before evaluation, so the state lists every branch tried up to and
				// including the one that matched or failed.
				state.add(b.conditions, s);
				if (VariableUtils.calculateCondition( fsm.getVariables(), b.conditions )) {					
					state.setSelectedBranch(s);
					return b;
				}
			} catch (VariableException ve) {
				fsm.getLogger().warn("Condition cannot be calculated in module " + this + " due to error: " + ve.getMessage(), ve);
				throw new IvrExecutionException(IvrModuleSystemError.INVALID_VALUE_IN_CONDITION,
						IvrModuleSystemError.INVALID_VALUE_IN_CONDITION.getDescription(), "No Match");
			} catch (PatternSyntaxException pe) {
				fsm.getLogger().warn("Condition cannot be calculated in module " + this + " due to error: " + pe.getMessage(), pe);
				throw new IvrExecutionException(IvrModuleSystemError.INVALID_VALUE_IN_CONDITION,
						IvrModuleSystemError.INVALID_VALUE_IN_CONDITION.getDescription(), "No Match");
			}
		}
        // no match
		fsm.getFlowListener().onNoMatch();
		state.setSelectedBranch("No Match");
		return getModule().getBranch("No Match");
	}

	@Override
	public void accept(ExecutorVisitor visitor) {
		visitor.visit(this);
	}

}
