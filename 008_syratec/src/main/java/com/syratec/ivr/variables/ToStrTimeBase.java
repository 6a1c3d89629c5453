/*
 * Shared helper for the time-to-string functions. It formats a TimeValue's hour and minute in
 * 24-hour "hm24" or 12-hour "hm12" form, and returns null for a non-time value or an unknown code
 * so that each caller raises its own exception.
 */
package com.syratec.ivr.variables;

import java.util.Calendar;

abstract class ToStrTimeBase extends Function {

    protected ToStrTimeBase(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }

    protected Value timeToString(Value time, String format) {

        if (time instanceof TimeValue) {
            // Only the hour and minute are set on a Calendar holding the current time; its other
            // fields keep their values but are not printed.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, ((TimeValue) time).getHours());
            cal.set(Calendar.MINUTE, ((TimeValue) time).getMinute());

            if ("hm24".equals(format)) {
                return new StringValue(time.isSecure(), String.format("%1$tH:%1$tM", cal));
            }
            if ("hm12".equals(format)) {
                // %tl is the unpadded 12-hour hour and %Tp the upper-case AM/PM marker, so 14:05
                // gives "2:05 PM" here and "14:05" for hm24.
                return new StringValue(time.isSecure(), String.format("%1$tl:%1$tM %1$Tp", cal));
            }
        }

        return null;
    }
}
