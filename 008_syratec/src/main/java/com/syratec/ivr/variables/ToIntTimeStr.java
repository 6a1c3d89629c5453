/*
 * Extracts the hour or the minute of a TIME operand as an INTEGER, chosen by a second STRING
 * operand: "h" for hours, "m" for minutes. Matching is exact and case-sensitive; any other format,
 * operand count or operand type ends in OperationException.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Collection;
import java.util.Iterator;

class ToIntTimeStr extends Function {

    protected ToIntTimeStr (FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 2) {
            Iterator<Value> iter = operands.iterator();

            Value arg1 = iter.next();
            Value arg2 = iter.next();

            if (arg1 instanceof TimeValue && arg2 instanceof StringValue) {

                String format = arg2.convertToString();

                // Hours come straight from TimeValue.getHours with no 12-hour conversion, and the
                // result copies the time's secure flag.
                if (format.equals("h")) {
                    return new IntegerValue(arg1.isSecure(), ((TimeValue) arg1).getHours());
                }
                if (format.equals("m")) {
                    return new IntegerValue(arg1.isSecure(), ((TimeValue) arg1).getMinute());
                }
            }
        }

        throw new OperationException("Cannot convert TIME, STRING to INTEGER. Params passed: "
                    + operands);
    }
}
