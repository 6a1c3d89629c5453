/*
 * Expression function that turns a single IntegerValue into a currency value of the type fixed at
 * construction, through FunctionUtils.createCurrencyValue.
 */
package com.syratec.ivr.variables;

import com.syratec.cc.interfaces.CurrencyType;
import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class ToCurInt extends Function {

	/**
	 * Currency type fixed for each instance and passed on every conversion.
	 */
	private final CurrencyType type;

	ToCurInt(FunctionUtils.UniqueFunctionName uniqueFunctionName, CurrencyType type) {
		super(uniqueFunctionName);
		this.type = type;
	}

	@Override
	public Value calculate(Collection<Value> operands,
                               Variable varToAssignIn,
                               IvrFSM fsm) throws VariableException {
		if (operands.size() == 1) {
			Value arg = operands.iterator().next();
			if (arg instanceof IntegerValue) {
				// The integer is passed on as its text form along with its secure flag.
				return FunctionUtils.createCurrencyValue(type, arg.isSecure(), arg.convertToString());
			}
		}
        // A wrong operand count or type ends here, and the message lists the operands received.
        throw new OperationException("Cannot convert INTEGER to CURRENCY. Params passed: " + operands);
    }
}
