/*
 * Expression function that validates a string, a start and a length, then extracts part of the
 * string; a negative start is handled here, and any other start goes to StrUtils.subString.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.util.StrUtils;

import java.util.Collection;
import java.util.Iterator;

class SubString extends Function {

	protected SubString(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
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
		StringValue expr = (StringValue) valueI.next();
		String value = expr.getValue();
		long start = ((IntegerValue) valueI.next()).getValue();
		long len = ((IntegerValue) valueI.next()).getValue();
		// A negative start shortens the length and takes from the front: on "abcdef", start -2
		// with length 5 gives length 3 and "abc", while start -7 with length 5 clamps to 0 and
		// gives "".
		if (start < 0) {
			len = Math.max(len + start, 0);
			// Clamping to the int range stops the (int) cast below from wrapping a very large
			// long.
			if (len >= Integer.MAX_VALUE) {
				len = Integer.MAX_VALUE;
			} else if (len <= Integer.MIN_VALUE) {
				len = Integer.MIN_VALUE;
			}
			// Limiting to value.length() lets a length longer than the string return the whole
			// string instead of throwing.
			return new StringValue(expr.isSecure(), value.substring(0,(int)Math.min(len, value.length())));
		}

		return new StringValue(expr.isSecure(), StrUtils.subString(value, start, len));

	}

}
