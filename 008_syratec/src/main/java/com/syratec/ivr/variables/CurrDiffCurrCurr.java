/*
 * Subtracts two currency operands by running the numeric difference function on them, then rewraps
 * the result as a currency value of the type fixed at construction, keeping the result's secure
 * flag.
 */
package com.syratec.ivr.variables;

import com.syratec.cc.interfaces.CurrencyType;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;

class CurrDiffCurrCurr extends Function{
	private final CurrencyType type;
	CurrDiffCurrCurr(UniqueFunctionName uniqueFunctionName, CurrencyType type) {
		super(uniqueFunctionName);
		this.type = type;
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		// A new delegate is built on every call, and it is given this function's own unique name.
		NumDiffNumNum numDiff = new NumDiffNumNum(this.getUniqueName());
		Value v = numDiff.calculate(operands, varToAssignIn, fsm);
		return FunctionUtils.createCurrencyValue(this.type, v.isSecure(), v.toBigDecimal());
	}
	
}
