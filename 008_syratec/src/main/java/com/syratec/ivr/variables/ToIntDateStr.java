/*
 * Extracts one calendar field of a DATE as an INTEGER, chosen by a one-letter format string in the
 * second operand: "d" for day of month, "m" for month, "y" for year. The date's Calendar is built
 * once, and the result keeps the date's secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

class ToIntDateStr extends Function {

    protected ToIntDateStr(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 2) {
            Iterator<Value> iter = operands.iterator();

            Value arg1 = iter.next();
            Value arg2 = iter.next();

            if (arg1 instanceof DateValue && arg2 instanceof StringValue) {

                // Format matching is exact and case-sensitive, so any other string falls through
                // to the exception below.
                String format = arg2.convertToString();
                Calendar cal = ((DateValue) arg1).toCalendar();

                if (format.equals("d")) {
                    return new IntegerValue(arg1.isSecure(), cal.get(Calendar.DAY_OF_MONTH));
                }
                if (format.equals("m")) {
                    // Calendar.MONTH counts from zero, so March is stored as 2 and returned as 3.
                    return new IntegerValue(arg1.isSecure(), cal.get(Calendar.MONTH) + 1);
                }
                if (format.equals("y")) {
                    return new IntegerValue(arg1.isSecure(), cal.get(Calendar.YEAR));
                }
             }
        }

        throw new OperationException("Cannot convert DATE, STRING to INTEGER. Params passed: "
                    + operands);
    }
}
