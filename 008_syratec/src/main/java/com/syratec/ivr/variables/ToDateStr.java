/*
 * Converts a single STRING operand to a DATE value, leaving the parsing to the operand's toDate
 * and copying its secure flag onto the result.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class ToDateStr extends Function {

    protected ToDateStr (FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 1) {
            Value arg = operands.iterator().next();

            if (arg instanceof StringValue) {
                return new DateValue(arg.isSecure(), arg.toDate());
            }
        }

        // Reached when the operand count is not one or the operand is not a StringValue; the
        // message lists the whole operand collection.
        throw new OperationException("Cannot convert STRING to DATE. Params passed: " + operands);
    }
}
