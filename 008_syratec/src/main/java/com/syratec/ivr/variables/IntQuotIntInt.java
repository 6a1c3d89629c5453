/*
 * Divides integers via IntegerValue.getQuotation after confirming there are exactly two operands,
 * which are passed in collection order.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;
import java.util.Iterator;

class IntQuotIntInt extends Function {

	protected IntQuotIntInt(UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		if (2 == operands.size()) {
			Iterator<Value> i = operands.iterator();
			Value a1 = i.next();
			Value a2 = i.next();
			// Type checks and any handling of a zero divisor belong to getQuotation, since this
			// method checks only the count.
			return IntegerValue.getQuotation(a1, a2);
		}
		throw new OperationException("Quotation operation needs two operands");
	}

}
