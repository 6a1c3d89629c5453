/*
 * Formats a DATE as a STRING in one of six layouts, selected by an exact, case-sensitive format
 * code in the second operand. The date is turned into a Calendar once and passed to String.format
 * date conversions. An unknown code, wrong operand types or a wrong operand count throw
 * OperationException.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

class ToStrDateStr extends Function {

    protected ToStrDateStr(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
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

                String format = arg2.convertToString();
                Calendar cal = ((DateValue) arg1).toCalendar();

                // The literal sits on the left of equals, so a null format string falls through to
                // the exception instead of failing with a NullPointerException.
                if ("d".equals(format)) {
                    // %tA gives the full weekday name, and %tB below gives the full month name,
                    // both in the JVM default locale.
                    return new StringValue(arg1.isSecure(), String.format("%1$tA", cal));
                }
                if ("dmy".equals(format)) {
                    // %td and %tm are zero-padded to two digits and %tY gives at least four
                    // digits, so dmy, mdy and ymd differ only in the order of the fields.
                    return new StringValue(arg1.isSecure(),
                            String.format("%1$td/%1$tm/%1$tY", cal));
                }
                if ("mdy".equals(format)) {
                    return new StringValue(arg1.isSecure(),
                            String.format("%1$tm/%1$td/%1$tY", cal));
                }
                if ("ymd".equals(format)) {
                    return new StringValue(arg1.isSecure(),
                            String.format("%1$tY/%1$tm/%1$td", cal));
                }
                if ("m".equals(format)) {
                    return new StringValue(arg1.isSecure(), String.format("%1$tB", cal));
                }
                if ("md".equals(format)) {
                    // Produces the month name, a comma, then the two-digit day with no space, for
                    // example "March,05".
                    return new StringValue(arg1.isSecure(), String.format("%1$tB,%1$td", cal));
                }
            }
        }

        throw new OperationException("Cannot convert DATE, STRING to STRING. Params passed: "
                + operands);
    }
}
