/*
 * Carries one month navigation step from a source: the increment flag plus the previously selected
 * day and the month's last day, both as strings, so listeners can ask whether the selection sat on
 * the first or last day. toString lists source, flag and selected day between the bracket
 * constants.
 */
package com.syratec.ui.event;

import com.syratec.constants.client.nt.GenericConstants;

public class MonthChangeEvent {

    Object source;
    boolean increment;
    String lastSelectedDay;
    String lastDayOfMonth;

    public MonthChangeEvent(Object source, boolean increment, String lastSelectedDay, String lastDayOfMonth) {
        this.source = source;
        this.increment = increment;
        this.lastSelectedDay = lastSelectedDay;
        this.lastDayOfMonth = lastDayOfMonth;
    }

    public Object getSource() {
        return source;
    }

    public boolean getIncrement() {
        return increment;
    }

    public String getLastSelectedDay() {
        return lastSelectedDay;
    }

    public boolean wasFirstDayOfMonth() {
        // Plain string comparison, so the day must be formatted exactly like
        // GenericConstants.CON_ONE; a null lastSelectedDay throws NullPointerException.
        return lastSelectedDay.equals(GenericConstants.CON_ONE);
    }

    public boolean wasLastDayOfMonth() {
        // Also text equality: "31" and "31" gives true; a null lastDayOfMonth gives false, a null
        // lastSelectedDay throws.
        return lastSelectedDay.equals(lastDayOfMonth);
    }

    protected String paramString() {
        StringBuffer buf = new StringBuffer();

        buf.append(GenericConstants.CON_SOURCE_EQL);
        buf.append(source);
        buf.append(GenericConstants.CON_INCREMENT_EQUAL);
        buf.append(increment);
        buf.append(GenericConstants.CON_LASTDAY_EQUAL);
        buf.append(lastSelectedDay);

        return buf.toString();
    }

    public String toString() {
        return getClass().getName() + GenericConstants.CON_OPEN_CURLY_BRACKET + paramString()
                + GenericConstants.CON_CLOSE_CURLY_BRACKET;
    }
}
