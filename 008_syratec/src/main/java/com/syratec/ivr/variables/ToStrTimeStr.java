/*
 * Formats a TIME operand as a STRING, using a format code taken from the second operand and
 * passing both to timeToString.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;
import java.util.Iterator;

class ToStrTimeStr extends ToStrTimeBase {

    protected ToStrTimeStr(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 2) {
            Iterator<Value> iter = operands.iterator();
            Value arg1 = iter.next();
            // The second operand's type is not checked; its convertToString text is used as the
            // code. Only "hm24" and "hm12" succeed, and any other code yields null and then the
            // exception.
            Value res = timeToString(arg1, iter.next().convertToString());
            if (res != null) {
                return res;
            }
        }

        throw new OperationException("Cannot convert TIME, STRING to STRING. Params passed: "
                + operands);
    }
}
