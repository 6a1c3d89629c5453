/*
 * Converts a STRING operand to INTEGER by handing its text to IntegerValue.assign.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class ToIntStr extends Function {

    protected ToIntStr(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 1) {
            Value arg = operands.iterator().next();

            if (arg instanceof StringValue) {
                // A new non-secure IntegerValue is created and then assigned with the argument's
                // secure flag, so the parsing, and what happens on non-numeric text, are left to
                // assign.
                return new IntegerValue(false).assign(arg.isSecure(),
                        arg.convertToString());
            }
        }

        throw new OperationException("Cannot convert to INTEGER. Params passed: " + operands);
    }
}
