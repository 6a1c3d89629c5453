/*
 * Adds an integer to a date by handing both operands to DateValue.getAdditon once their count and
 * types are confirmed.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;
import java.util.Iterator;

class DateAddDateInt extends Function {
	protected DateAddDateInt(UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		// Order matters here: the date must come first and the integer second. A pair given as
		// (IntegerValue, DateValue), or any count other than two, falls through to the exception
		// below.
		if (2 == operands.size()) {
			Iterator<Value> i = operands.iterator();
			Value a1 = i.next();
			Value a2 = i.next();
			if ((a1 instanceof DateValue) && (a2 instanceof IntegerValue)) {
				return DateValue.getAdditon((DateValue)a1, (IntegerValue)a2);
			}
		}
		throw new OperationException("Date difference operation needs two operands of Date");
	}

}
