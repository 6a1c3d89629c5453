/*
 * Pairs a source object with a Calendar day for day-change listeners and renders both in toString
 * between the bracket constants.
 */
package com.syratec.ui.schedule.event;

import com.syratec.constants.client.nt.GenericConstants;

import java.util.Calendar;

public class DayChangeEvent {

    Object source;
    /**
     * Stored as passed, not copied, so later changes to the caller's Calendar show through getDay.
     */
    Calendar day;

    public DayChangeEvent(Object source, Calendar day) {
        this.source = source;
        this.day = day;
    }

    public Object getSource() {
        return source;
    }

    public Calendar getDay() {
        return day;
    }

    protected String paramString() {
        StringBuffer buf = new StringBuffer();
        buf.append(GenericConstants.CON_SOURCE_EQL);
        buf.append(source);
        buf.append(GenericConstants.CON_DAY_EQL);
        // Appends Calendar.toString, a long dump of its fields rather than a formatted date.
        buf.append(day);

        return buf.toString();
    }

    public String toString() {
        return getClass().getName() + GenericConstants.CON_OPEN_CURLY_BRACKET + paramString()
                + GenericConstants.CON_CLOSE_CURLY_BRACKET;
    }
}
