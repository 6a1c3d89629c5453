/*
 * Expression function for the trailing part of a string; it hands work to
 * LeftRight.internalCalculate with left set to false.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class Right extends LeftRight {

	protected Right(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn,
			IvrFSM fsm) throws VariableException {
		return internalCalculate(operands, varToAssignIn, false);
	}
}
