/*
 * Converts a NUMERIC value to INTEGER by truncation, keeping its secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class ToIntNum extends Function {

    protected ToIntNum (FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 1) {
            Value arg = operands.iterator().next();

            if (arg instanceof NumericValue) {
                 // longValue drops the fraction toward zero, so 7.9 gives 7; a magnitude beyond
                 // the long range keeps only its low-order bits.
                 return new IntegerValue(arg.isSecure(), arg.toBigDecimal().longValue());
            }
        }

        throw new OperationException("Cannot convert NUMERIC to INTEGER. Params passed: " + operands);
    }
}
