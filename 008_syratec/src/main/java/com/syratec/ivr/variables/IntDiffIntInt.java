/*
 * Computes the integer difference of exactly two operands via IntegerValue.getDifference, passing
 * them in collection order.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;
import java.util.Iterator;

class IntDiffIntInt extends Function {

	protected IntDiffIntInt(UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		// Only the count is checked here, and operand types are left to getDifference.
		if (2 == operands.size()) {
			Iterator<Value> i = operands.iterator();
			Value a1 = i.next();
			Value a2 = i.next();
			return IntegerValue.getDifference(a1, a2);
		}
		throw new OperationException("Difference operation needs two operands");
	}

}
