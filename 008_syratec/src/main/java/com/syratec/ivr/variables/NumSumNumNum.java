/*
 * Expression function that passes every operand, with no count check here, to NumericValue.getSum
 * with 5 as the extra argument.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class NumSumNumNum extends Function {

    protected NumSumNumNum(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn,
			IvrFSM fsm) throws VariableException {
        return NumericValue.getSum(operands, 5);
	}

}
