/*
 * Expression function that validates two strings and returns the zero-based position of the first
 * inside the second as an IntegerValue.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;
import java.util.Iterator;

class Locate extends Function {

	protected Locate(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn,
			IvrFSM fsm) throws VariableException {
		try {
			FunctionValidator.getFunctionValidator(getUniqueName())
					.validateAllParameters(operands);
		} catch (FunctionArgsException fae) {
			throw new OperationException("Validation of "
					+ getClass().getSimpleName() + " function arguments failed");
		}
		Iterator<Value> valueI = operands.iterator();
		StringValue expr  = (StringValue) valueI.next();
		String what = expr.getValue();
		StringValue expr2 = (StringValue) valueI.next();
		String where = expr2.getValue();
		// indexOf gives -1 when absent and 0 for an empty search text; "lo" in "hello" gives 3,
		// and the result is secure if either operand is.
		return new IntegerValue(expr.isSecure() || expr2.isSecure(), where
				.indexOf(what));
	}

}
