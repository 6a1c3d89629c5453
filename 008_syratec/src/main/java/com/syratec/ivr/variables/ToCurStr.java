/*
 * Expression function that turns a single StringValue into a currency value of the type fixed at
 * construction, through FunctionUtils.createCurrencyValue.
 */
package com.syratec.ivr.variables;

import com.syratec.cc.interfaces.CurrencyType;
import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class ToCurStr extends Function {

	/**
	 * Currency type fixed for each instance and passed on every conversion.
	 */
	private final CurrencyType type;

	ToCurStr(FunctionUtils.UniqueFunctionName uniqueFunctionName, CurrencyType type) {
		super(uniqueFunctionName);
		this.type = type;
	}

	@Override
	public Value calculate(Collection<Value> operands,
                               Variable varToAssignIn,
                               IvrFSM fsm) throws VariableException {
		if (operands.size() == 1) {
			Value arg = operands.iterator().next();
			if (arg instanceof StringValue) {
				// The string text and its secure flag are passed on unchanged, so
				// FunctionUtils.createCurrencyValue does the parsing.
				String str = arg.convertToString();
				return FunctionUtils.createCurrencyValue(type, arg.isSecure(), str);
			}
		}
        // A wrong operand count or type ends here, and the message lists the operands received.
        throw new OperationException("Cannot convert STRING to CURRENCY. Params passed: " + operands);
    }
}
