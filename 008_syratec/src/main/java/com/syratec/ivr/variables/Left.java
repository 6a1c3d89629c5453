/*
 * Expression function for the leading part of a string; it hands work to
 * LeftRight.internalCalculate with left set to true.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class Left extends LeftRight {

	protected Left(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn,
			IvrFSM fsm) throws VariableException {
		return internalCalculate(operands, varToAssignIn, true);
	}
}
