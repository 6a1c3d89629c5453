/*
 * Computes the difference of two dates through DateValue.getDifference and accepts only exactly
 * two operands that are both DateValue.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;
import java.util.Iterator;

class IntDiffDateDate extends Function {
	protected IntDiffDateDate(UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		if (2 == operands.size()) {
			Iterator<Value> i = operands.iterator();
			Value a1 = i.next();
			Value a2 = i.next();
			// The operands are passed on in collection order. Any other count or type throws
			// below.
			if ((a1 instanceof DateValue) && (a2 instanceof DateValue)) {
				return DateValue.getDifference((DateValue)a1, (DateValue)a2);
			}
		}
		throw new OperationException("Date difference operation needs two operands of Date");
	}
	

}
