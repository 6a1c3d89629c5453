/*
 * Converts an INTEGER to a NUMBER whose scale matches the precision of the variable being
 * assigned.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

class ToNumInt extends Function {

    protected ToNumInt (FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 1) {
            Value  arg = operands.iterator().next();
            if (arg instanceof IntegerValue) {
                // The integer goes through its string form into BigDecimal, and setScale then pads
                // with zeros, so 42 at precision 2 becomes 42.00; with a non-negative precision
                // nothing is rounded.
                return new NumericValue(arg.isSecure(),
                        new BigDecimal(arg.convertToString()).setScale(NumericValue.getPrecisionFromVariable(varToAssignIn), RoundingMode.HALF_UP));
            }
        }

        throw new OperationException("Cannot convert INTEGER to NUMBER. Params passed: " + operands);
    }
}
