/*
 * Divides a currency operand by an integer by delegating to the numeric quotient function, then
 * turns that quotient into a currency value of the configured type, carrying over its secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.cc.interfaces.CurrencyType;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;

class CurrQuotCurrInt extends Function {
	private final CurrencyType type;

	CurrQuotCurrInt(UniqueFunctionName uniqueFunctionName, CurrencyType type) {
		super(uniqueFunctionName);
		this.type = type;
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		// The delegate is created fresh on each call and receives this currency function's unique
		// name.
		NumQuotNumNum numQuotNumNum = new NumQuotNumNum(this.getUniqueName());
		Value v = numQuotNumNum.calculate(operands, varToAssignIn, fsm);
		return FunctionUtils.createCurrencyValue(this.type, v.isSecure(), v.toBigDecimal());
	}
	

}
