/*
 * Looks up a key in a key-value list operand and returns the stored text as a string value. It
 * needs exactly two operands: the KVListValue first, then the StringValue key.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;
import java.util.Iterator;

class KVListGet extends Function{

	protected KVListGet(UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		if (operands.size()!=2)
			throw new OperationException("Function KVListGet must have two arguments, size="+operands.size());
		Iterator<Value> iterator = operands.iterator();
		Value arg1 = iterator.next();
		if (null == arg1 || !(arg1 instanceof KVListValue))
			throw new OperationException("Function KVListGet first argument must be KVListValue, arg="+arg1);
		Value arg2 = iterator.next();
		if (null == arg2 || !(arg2 instanceof StringValue))
			throw new OperationException("Function KVListGet second argument must be StringValue, arg="+arg2);
		String value = ((KVListValue)arg1).get(((StringValue)arg2).getValue());
		// When get returns null, the function itself returns null rather than a string value.
		// Otherwise the text is wrapped with secure set to false, whatever the operands' flags.
		return (null != value) ? new StringValue(false, value) : null;
	}

}
