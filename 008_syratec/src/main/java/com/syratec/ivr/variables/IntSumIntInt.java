/*
 * Adds integer operands by passing the whole collection to IntegerValue.getSum. This class checks
 * neither operand count nor types and leaves both to that method.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;

class IntSumIntInt extends Function {

	protected IntSumIntInt(UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		return IntegerValue.getSum(operands);
	}

}
