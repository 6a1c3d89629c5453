/*
 * Expression function that validates a single string operand and returns the Base64 encoding of
 * its UTF-8 bytes, keeping that operand's secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

class ToBase64 extends Function {

	protected ToBase64(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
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
		StringValue expr = (StringValue) operands.iterator().next();
		String value = expr.getValue();
		String result;
		try {
			// Every Java platform must support UTF-8, so the catch below only satisfies the
			// checked exception that getBytes(String) declares.
			result = Base64.encode(value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException uee) {
			throw new OperationException("Cannot complete function "
					+ getClass().getSimpleName() + ": " + "UTF-8"
					+ " charset is not supported");
		}
		return new StringValue(expr.isSecure(), result);
	}
}
