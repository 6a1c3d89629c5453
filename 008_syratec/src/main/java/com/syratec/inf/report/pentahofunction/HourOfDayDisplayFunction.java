/*
 * Shows an hour value from the current row as text, either as two-digit 24-hour time or as 12-hour
 * time with AM or PM. The choice follows use24HoursClock, which starts as true.
 */
package com.syratec.inf.report.pentahofunction;

import java.math.BigDecimal;

public class HourOfDayDisplayFunction extends TimeDisplayFunction {
    private static final long serialVersionUID = -6536676372335698545L;

    private boolean use24HoursClock = true;

    public boolean isUse24HoursClock() {
        return use24HoursClock;
    }

    public void setUse24HoursClock(boolean use24HoursClock) {
        this.use24HoursClock = use24HoursClock;
    }

    /**
     * Hours 0 and 12 become "12 AM" and "12 PM", 7 gives "7 AM" and 15 gives "3 PM". Any value
     * outside 0 to 23 gives "-".
     */
    public static String format12HourClock(int hours) {
        if (hours == 0) {
            return "12 AM";
        }
        if (hours == 12) {
            return "12 PM";
        }
        if (hours >= 1 && hours < 12) {
            return hours + " AM";
        }
        if (hours >= 13 && hours < 24) {
            return hours - 12 + " PM";
        }

        return "-";
    }
    
    /**
     * Only values below 10 get a leading zero, so 5 gives "05" and 17 gives "17".
     */
    public static String format24HourClock(int hours) {
        if(hours < 10){
            return "0" + String.valueOf(hours);
        }

        return String.valueOf(hours);
    }

    @Override
    public Object getValue() {
        Object value = super.getDataRow().get(getTimeStamp());
        if (value == null) {
            return null;
        }

        if (use24HoursClock) {
            // Parsing through BigDecimal accepts text such as "9.0". intValue drops the fraction,
            // so 9.7 shows as hour 9.
            return format24HourClock(new BigDecimal(value.toString()).intValue());
        }

        return format12HourClock(new BigDecimal(value.toString()).intValue());
    }
}
