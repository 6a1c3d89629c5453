/*
 * Renders a single TIME operand as a 24-hour "HH:MM" STRING by calling the shared timeToString
 * with the fixed code "hm24".
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;

class ToStrTime extends ToStrTimeBase {

    protected ToStrTime(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 1) {
            Value res = timeToString(operands.iterator().next(), "hm24");
            // A null result means the operand was not a TimeValue, and the code below then throws.
            if (res != null) {
                return res;
            }
        }

        throw new OperationException("Cannot convert TIME to STRING. Params passed: " + operands);
    }
}
