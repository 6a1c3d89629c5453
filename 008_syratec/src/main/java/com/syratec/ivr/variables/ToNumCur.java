/*
 * Converts any of the three currency types to NUMBER, rescaled to the precision that the target
 * variable requires.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.math.RoundingMode;
import java.util.Collection;

class ToNumCur extends Function {

    protected ToNumCur(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 1) {
            Value arg = operands.iterator().next();

            if (arg instanceof CurrencyValue || arg instanceof CurrencyEuroValue ||
                    arg instanceof CurrencyPoundValue) {
                // The scale comes from NumericValue.getPrecisionFromVariable on the variable being
                // assigned. With HALF_UP, 10.005 at precision 2 becomes 10.01, while a larger
                // precision only pads with zeros.
                return new NumericValue(arg.isSecure(), arg.toBigDecimal().
                        setScale(NumericValue.getPrecisionFromVariable(varToAssignIn), RoundingMode.HALF_UP));
            }
        }

        throw new OperationException("Cannot convert CURRENCY to NUMBER. Params passed: " + operands);
    }
}
