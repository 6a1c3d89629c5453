/*
 * Renders a NUMERIC value as a STRING through its convertToString, carrying over the secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class ToStrNum extends Function {

    protected ToStrNum (FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 1) {
            Value arg = operands.iterator().next();

            if (arg instanceof NumericValue) {
                // The digits after the point are whatever convertToString produces; this code does
                // no rounding or rescaling.
                return new StringValue(arg.isSecure(), arg.convertToString());
            }
        }

        throw new OperationException("Cannot convert NUMBER to STRING. Params passed: "
                + operands);
    }
}
