/*
 * Expression function that validates a single string operand and returns its length as an
 * IntegerValue carrying that operand's secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class StrLen extends Function {

    protected StrLen(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate(Collection<Value> operands, Variable varToAssignIn,
            IvrFSM fsm) throws VariableException {
        try {
            FunctionValidator.getFunctionValidator(getUniqueName())
                    .validateAllParameters(operands);
        } catch (FunctionArgsException fae) {
            throw new OperationException("Validation of StrLen function arguments failed");
        }
        StringValue arg = (StringValue) operands.iterator().next();
        // String.length counts UTF-16 code units, so a character outside the Basic Multilingual
        // Plane counts as 2.
        return new IntegerValue(arg.isSecure(), arg.getValue().length());
    }

}
