/*
 * Expression function that validates its operands for this function name and returns a new
 * non-secure NumericValue from Math.random, which lies from 0 inclusive up to but excluding 1.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.math.BigDecimal;
import java.util.Collection;

class RandomFunc extends Function {

	protected RandomFunc(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn,
			IvrFSM fsm) throws VariableException {
		try {
			FunctionValidator.getFunctionValidator(getUniqueName())
					.validateAllParameters(operands);
		} catch (FunctionArgsException fae) {
			// Unlike the sibling functions, this one chains the validation failure as the cause.
			throw new OperationException("Validation of "
					+ getClass().getSimpleName() + " function arguments failed", fae);
		}
        return new NumericValue(false, BigDecimal.valueOf(Math.random()));
	}

}
