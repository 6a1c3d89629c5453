/*
 * Renders an INTEGER as a STRING through its convertToString, carrying over the secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class ToStrInt extends Function {

    protected ToStrInt (FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 1) {
            Value arg = operands.iterator().next();

            if (arg instanceof IntegerValue) {
                 return new StringValue(arg.isSecure(), arg.convertToString());
            }
        }

        // Reached when the operand count is not one or the operand is not an IntegerValue, so a
        // NUMERIC operand is rejected here.
        throw new OperationException("Cannot convert INTEGER to STRING. Params passed: "
                + operands);
    }
}
