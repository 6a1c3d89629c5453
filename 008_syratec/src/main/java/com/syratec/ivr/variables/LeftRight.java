/*
 * Shared base for Left and Right: it checks operands with the validator registered under this
 * function's unique name, then cuts the string operand to the integer length from the chosen end
 * using StrUtils.
 */
package com.syratec.ivr.variables;

import com.syratec.util.StrUtils;

import java.util.Collection;
import java.util.Iterator;

abstract class LeftRight extends Function {

	protected LeftRight(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	protected Value internalCalculate(Collection<Value> operands, Variable varToAssignIn,
			boolean left) throws VariableException {
		try {
			FunctionValidator.getFunctionValidator(getUniqueName())
					.validateAllParameters(operands);
		} catch (FunctionArgsException fae) {
			// The validator's exception is not chained, so the message carries only the concrete
			// class name.
			throw new OperationException("Validation of "
					+ getClass().getSimpleName() + " function arguments failed");
		}
		Iterator<Value> valueI = operands.iterator();
		// These casts depend on the validator having enforced string-then-integer order; the
		// result keeps the string's secure flag.
		StringValue expr = (StringValue) valueI.next();
		IntegerValue len = (IntegerValue) valueI.next();
		if (left) {
			return new StringValue(expr.isSecure(), StrUtils.left(expr
					.getValue(), len.getValue()));
		}
		return new StringValue(expr.isSecure(), StrUtils.right(expr.getValue(),
				len.getValue()));
	}

}
