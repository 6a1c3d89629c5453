/*
 * Computes the difference of two times through TimeValue.getDifference and accepts only exactly
 * two operands that are both TimeValue.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;
import java.util.Iterator;

class IntDiffTimeTime extends Function {

	protected IntDiffTimeTime(UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		if (2 == operands.size()) {
			Iterator<Value> i = operands.iterator();
			Value a1 = i.next();
			Value a2 = i.next();
			// The operands are passed on in collection order. Any other count, or any operand that
			// is not a TimeValue, throws below.
			if ((a1 instanceof TimeValue) && (a2 instanceof TimeValue)) {
				return TimeValue.getDifference((TimeValue)a1, (TimeValue)a2);
			}
		}
		throw new OperationException("Time difference operation needs two operands of Time");
	}

}
