/*
 * Expression function that joins the string form of every operand in iteration order; there is no
 * validation, so non-string values are accepted too.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;
import java.util.Iterator;

class StrConcatStrStr extends Function {

	protected StrConcatStrStr(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm)
			throws VariableException {
		StringBuffer res = new StringBuffer();
		boolean secure = false;
		for (Iterator<Value> oi = operands.iterator(); oi.hasNext();) {
			Value o = oi.next();
			res.append(o.convertToString());
			// The result is secure if any operand is; with no operands it is an empty, non-secure
			// string.
			secure |= o.isSecure();
		}
		return new StringValue(secure, res.toString());
	}

}
