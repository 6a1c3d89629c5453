/*
 * Removes a key from a key-value list operand and returns what remove hands back as a string
 * value. It needs exactly two operands: the KVListValue, then a StringValue key.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;
import java.util.Iterator;

class KVListRemove extends Function{

	protected KVListRemove(UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		if (operands.size()!=2)
			throw new OperationException("Function KVListRemove must have two arguments, size="+operands.size());
		Iterator<Value> iterator = operands.iterator();
		Value arg1 = iterator.next();
		if (null == arg1 || !(arg1 instanceof KVListValue))
			throw new OperationException("Function KVListRemove first argument must be KVListValue, arg="+arg1);
		Value arg2 = iterator.next();
		// The key's text is not checked for null here, unlike in KVListPut, and is passed
		// unchanged to remove.
		if (null == arg2 || !(arg2 instanceof StringValue))
			throw new OperationException("Function KVListRemove second argument must be StringValue, arg="+arg2);
		String value = ((KVListValue)arg1).remove(((StringValue)arg2).getValue());
		// As with KVListGet, a null from remove produces a null result instead of a value.
		// Otherwise the text is returned with secure set to false.
		return (null != value) ? new StringValue(false, value) : null;
	}

}
