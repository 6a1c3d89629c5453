/*
 * Expression function that builds a new, non-secure KVListValue from one StringValue holding JSON
 * object text; a wrong operand count, a non-string operand or a null string raises
 * OperationException.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;
import java.util.Iterator;

class KVListToKVList extends Function {

    protected KVListToKVList(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
        if (operands.size() != 1) {
            throw new OperationException("Function KVListToKVList must have one argument, size=" + operands.size());
        }
        Iterator<Value> iterator = operands.iterator();
        Value arg1 = iterator.next();
        if (null != arg1 && arg1 instanceof StringValue) {
            // Checked here because KVListValue.assign would throw IllegalArgumentException for
            // null instead of the OperationException callers get from this function.
            if (null == ((StringValue) arg1).getValue()) {
                throw new OperationException("Function KVListToKVList argument mustn't be null");
            }
            // parse the string as a JSON object into a new KVList
            KVListValue result = new KVListValue(false);
            // Passing false keeps the result non-secure even for a secure source string; malformed
            // JSON, or valid JSON that is not an object such as [1,2], comes back as
            // VariableException from assign.
            result.assign(false, ((StringValue) arg1).getValue());
            return result;
        } else {
            throw new OperationException("Function KVListToKVList argument must be StringValue, arg=" + arg1);
        }
    }

}
