/*
 * Renders any of the three currency types as a STRING through the value's own convertToString,
 * keeping its secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class ToStrCur extends Function {

    protected ToStrCur(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 1) {
            Value arg = operands.iterator().next();

            if (arg instanceof CurrencyValue || arg instanceof CurrencyEuroValue ||
                    arg instanceof CurrencyPoundValue) {
                // The symbol and the decimals are whatever the currency value's convertToString
                // produces; this code does no reformatting.
                return new StringValue(arg.isSecure(), arg.convertToString());
            }
        }

        throw new OperationException("Cannot convert CURRENCY to STRING. Params passed: "
                + operands);
    }
}
