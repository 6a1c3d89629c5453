/*
 * Expression function that passes every operand, with no count check here, to
 * NumericValue.getProduct with 5 as the extra argument.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class NumProdNumNum extends Function {

    protected NumProdNumNum(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn,
			IvrFSM fsm) throws VariableException {
        return NumericValue.getProduct(operands, 5);
	}
}
