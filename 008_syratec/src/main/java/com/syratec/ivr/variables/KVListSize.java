/*
 * Expression function that returns the number of top-level entries in a KVList as a non-secure
 * IntegerValue; any call without exactly one KVListValue operand raises OperationException.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;
import java.util.Iterator;

class KVListSize extends Function {

    protected KVListSize(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}

	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn,
			IvrFSM fsm) throws VariableException {
            if (operands.size() != 1) {
                throw new OperationException("Function KVListSize must have one argument, size=" + operands.size());
            }
            Iterator<Value> iterator = operands.iterator();
            Value arg1 = iterator.next();
            if (null != arg1 && arg1 instanceof KVListValue) {
                // The count is found by decoding and reparsing the stored JSON, and the result is
                // not marked secure even when the list is.
                return new IntegerValue(false, ((KVListValue)arg1).size());
            } else {
                throw new OperationException("Function KVListSize argument must be KVListValue, arg="+arg1);
            }
	}

}
