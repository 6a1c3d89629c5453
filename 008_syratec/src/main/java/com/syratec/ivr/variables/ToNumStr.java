/*
 * Parses a STRING operand into a NUMBER, capping its scale at five decimal places.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

class ToNumStr extends Function {

    protected ToNumStr(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 1) {
            Value arg = operands.iterator().next();

            if (arg instanceof StringValue) {
                try {
                    BigDecimal decimal = new BigDecimal(arg.convertToString());
                    // A scale is reduced only when it is above five, using HALF_UP: "1.234567"
                    // becomes 1.23457, while "2.5" keeps scale 1. Unlike the currency and integer
                    // conversions, this one does not consult the target variable's precision.
                    if (decimal.scale() > 5) {
                        decimal = decimal.setScale(5, RoundingMode.HALF_UP);
                    }
                    return new NumericValue(arg.isSecure(), decimal);
                } catch (NumberFormatException e) {
                    throw new OperationException("Cannot convert STRING to NUMBER. " +
                            "Illegal number format. Params: " + operands);
                }
            }
        }

        throw new OperationException("Cannot convert STRING to NUMBER. Params passed: " + operands);
    }
}
