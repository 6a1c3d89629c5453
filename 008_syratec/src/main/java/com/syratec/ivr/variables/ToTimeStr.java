/*
 * Parses a STRING operand into a TIME value through the operand's toTime, copying its secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class ToTimeStr extends Function {

    protected ToTimeStr(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 1) {
            Value arg = operands.iterator().next();

            if (arg instanceof StringValue) {
                return new TimeValue(arg.isSecure(), arg.toTime());
            }
        }

        // Thrown when the operand count is not one or the operand is not a StringValue; parse
        // failures inside toTime are left to that method.
        throw new OperationException("Cannot convert STRING to TIME. Params passed: " + operands);
    }
}
