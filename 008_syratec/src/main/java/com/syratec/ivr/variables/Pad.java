/*
 * Expression function that validates its operands, then right-pads the first string with the third
 * string to the integer length given second, using StrUtils.rightPad.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.util.StrUtils;

import java.util.Collection;
import java.util.Iterator;

class Pad extends Function {

	protected Pad(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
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
		// Operands are read in the order string, length, pad text, relying on the validator for
		// these types.
		StringValue expr = (StringValue) valueI.next();
		String value = expr.getValue();
		long len = ((IntegerValue) valueI.next()).getValue();
		String padStr = ((StringValue) valueI.next()).getValue();
		// Only the first string's secure flag is kept; the pad text's flag is ignored.
		return new StringValue(expr.isSecure(), StrUtils.rightPad(value, len,
				padStr));
	}

}
