/*
 * Expression function that renders one KVListValue operand as its JSON object text in a non-secure
 * StringValue; any other operand count or type raises OperationException.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;
import java.util.Iterator;

class KVListToString extends Function {

    protected KVListToString(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
        if (operands.size() != 1) {
            throw new OperationException("Function KVListToString must have one argument, size=" + operands.size());
        }
        Iterator<Value> iterator = operands.iterator();
        Value arg1 = iterator.next();
        if (null != arg1 && arg1 instanceof KVListValue) {
            // convertToString decodes the Base64 storage and reserializes the object, so the text
            // is compact, such as {"a":"1"}, and the list's secure flag is not carried over.
            return new StringValue(false, ((KVListValue)arg1).convertToString());
        } else {
            throw new OperationException("Function KVListToString argument must be KVListValue, arg="+arg1);
        }
    }

}
