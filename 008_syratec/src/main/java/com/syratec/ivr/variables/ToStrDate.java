/*
 * Renders a DATE operand as a STRING through its convertToString, and the result keeps the date's
 * secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class ToStrDate extends Function {

    protected ToStrDate(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 1) {
            Value arg = operands.iterator().next();

            if (arg instanceof DateValue) {
                return new StringValue(arg.isSecure(), arg.convertToString());
            }
        }

        // Thrown when the operand count is not one or the operand is not a DateValue.
        throw new OperationException("Cannot convert DATE to STRING. Params passed: " + operands);
    }
}
