/*
 * Adds two currency operands via NumericValue.getSum and returns the total as a currency value of
 * the type fixed at construction, keeping the sum's secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.cc.interfaces.CurrencyType;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;

class CurrSumCurrCurr extends Function{
	private final CurrencyType type;
	CurrSumCurrCurr(UniqueFunctionName uniqueFunctionName, CurrencyType type) {
		super(uniqueFunctionName);
		this.type = type;
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		Value v = NumericValue.getSum(operands, 2);
		// Only the BigDecimal amount and the secure flag carry over, because the result's currency
		// always comes from this.type.
		return FunctionUtils.createCurrencyValue(this.type, v.isSecure(), v.toBigDecimal());
	}

}
