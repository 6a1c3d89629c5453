/*
 * Converts a value of any of the three currency types to INTEGER, dropping the fractional part and
 * keeping the secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class ToIntCur extends Function {

    protected ToIntCur (FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 1) {
            Value arg = operands.iterator().next();

            if (arg instanceof CurrencyValue || arg instanceof CurrencyEuroValue ||
                    arg instanceof CurrencyPoundValue) {
                // BigDecimal.longValue discards the fraction toward zero, so 12.99 gives 12 and
                // -3.7 gives -3; a value beyond the long range keeps only its low-order bits.
                return new IntegerValue(arg.isSecure(), arg.toBigDecimal().longValue());
            }
        }

        throw new OperationException("Cannot convert CURRENCY to INTEGER. Params passed: " + operands);
    }
}
