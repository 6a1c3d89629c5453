/*
 * Fetches the key stored at a numeric position in a key-value list operand and returns it as a
 * string value. It needs exactly two operands: the KVListValue, then an IntegerValue index.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;
import java.util.Iterator;

class KVListGetKey extends Function{

	protected KVListGetKey(UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		if (operands.size()!=2)
			throw new OperationException("Function KVListGetKey must have two arguments, size="+operands.size());
		Iterator<Value> iterator = operands.iterator();
		Value arg1 = iterator.next();
		if (null == arg1 || !(arg1 instanceof KVListValue))
			throw new OperationException("Function KVListGetKey first argument must be KVListValue, arg="+arg1);
		Value arg2 = iterator.next();
		if (null == arg2 || !(arg2 instanceof IntegerValue))
			throw new OperationException("Function KVListGetKey second argument must be IntegerValue, arg="+arg2);
		// The index goes to getKeyByIndex unchecked, so its range rule lives there. The key comes
		// back with secure set to false and is wrapped even if getKeyByIndex returns null.
		String value = ((KVListValue)arg1).getKeyByIndex(((IntegerValue)arg2).getValue());
		return new StringValue(false, value);
	}

}
