/*
 * Expression function that turns a single NumericValue into a currency value of the type fixed at
 * construction, through FunctionUtils.createCurrencyValue.
 */
package com.syratec.ivr.variables;

import com.syratec.cc.interfaces.CurrencyType;
import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class ToCurNum extends Function {

	/**
	 * Currency type fixed for each instance and passed on every conversion.
	 */
	private final CurrencyType type;

	ToCurNum(FunctionUtils.UniqueFunctionName uniqueFunctionName, CurrencyType type) {
		super(uniqueFunctionName);
		this.type = type;
	}

	@Override
	public Value calculate(Collection<Value> operands,
                               Variable varToAssignIn,
                               IvrFSM fsm) throws VariableException {
		if (operands.size() == 1) {
			Value arg = operands.iterator().next();
			if (arg instanceof NumericValue) {
				// The number is passed on as a BigDecimal along with its secure flag.
				return FunctionUtils.createCurrencyValue(type, arg.isSecure(), arg.toBigDecimal());
			}
		}
        // A wrong operand count or type ends here, and the message lists the operands received.
        throw new OperationException("Cannot convert NUMBER to CURRENCY. Params passed: " + operands);
    }
}
