/*
 * Decodes a Base64 string operand, reads the resulting bytes as UTF-8 text and returns that text
 * as a string value that keeps the input's secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;
import com.syratec.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

class FromBase64 extends Function{

	protected FromBase64(UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		try{
			// Validation runs first, so the StringValue cast below relies on it for the first
			// operand's type.
			FunctionValidator.getFunctionValidator(this.getUniqueName()).validateAllParameters(operands);
		} catch (FunctionArgsException fae){
			throw new OperationException("Validation of " + this.getClass().getSimpleName() + " function arguments failed");
		}
		StringValue expr = (StringValue)operands.iterator().next();
		final String value = expr.getValue();
		final String result;
		try {
			// Any RuntimeException thrown while decoding or while building the string is wrapped,
			// with its cause, in an OperationException, so callers only ever catch one exception
			// type from this step.
			final byte[] decoded = Base64.decode(value);
			result = new String(decoded, UTF8);
		} catch (final UnsupportedEncodingException | RuntimeException e) {
			throw new OperationException("Cannot complete function " + getClass().getSimpleName(), e);
		}
		return new StringValue(expr.isSecure(), result);
	}

}
