/*
 * Expression function that requires exactly two operands and passes them in iteration order, with
 * 5 as the last argument, to NumericValue.getDifference; any other count raises
 * OperationException.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;
import java.util.Iterator;

class NumDiffNumNum extends Function {

    protected NumDiffNumNum(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn,
			IvrFSM fsm) throws VariableException {
		if (operands.size() != 2) {
			throw new OperationException(
					"Difference operation needs two operands");
		}
		Iterator<Value> i = operands.iterator();
		// Taking a1 in its own statement fixes the order: the first operand is always the first
		// argument.
		Value a1 = i.next();
        return NumericValue.getDifference(a1, i.next(), 5);
	}

}
