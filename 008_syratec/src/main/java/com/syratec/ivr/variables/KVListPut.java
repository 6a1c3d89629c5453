/*
 * Stores a key and value into a key-value list operand and returns the string that put hands back.
 * It needs three operands in order: the KVListValue, a StringValue key and a StringValue value.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

import java.util.Collection;
import java.util.Iterator;

class KVListPut extends Function{

	protected KVListPut(UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		if (operands.size()!=3)
			throw new OperationException("Function KVListPut must have three arguments, size="+operands.size());
		Iterator<Value> iterator = operands.iterator();
		Value arg1 = iterator.next();
		if (null == arg1 || !(arg1 instanceof KVListValue))
			throw new OperationException("Function KVListPut first argument must be KVListValue, arg="+arg1);
		Value arg2 = iterator.next();
		if (null == arg2 || !(arg2 instanceof StringValue))
			throw new OperationException("Function KVListPut second argument must be StringValue, arg="+arg2);
		// Both key and value must hold non-null text. KVListGet and KVListRemove do not check the
		// key's content this way.
		if (null == ((StringValue)arg2).getValue())
			throw new OperationException("Function KVListPut second argument value mustn't be null");
		Value arg3 = iterator.next();
		if (null == arg3 || !(arg3 instanceof StringValue))
			throw new OperationException("Function KVListPut third argument must be StringValue, arg="+arg3);
		if (null == ((StringValue)arg3).getValue())
			throw new OperationException("Function KVListPut third argument value mustn't be null");
		// put is called on the operand object itself, so whatever it changes is seen by every
		// holder of that KVListValue. A null from put yields a null result; anything else becomes
		// a StringValue with secure false.
		String value = ((KVListValue)arg1).put(((StringValue)arg2).getValue(),((StringValue)arg3).getValue());
		return (null != value) ? new StringValue(false, value) : null;
	}

}
