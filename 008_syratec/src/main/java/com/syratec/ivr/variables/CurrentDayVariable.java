package com.syratec.ivr.variables;

import java.util.Calendar;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * System variable __DAY__: the current day of the week in the time zone of the run (the server's until one is set), computed
 * on each read; it cannot be assigned.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class CurrentDayVariable extends ClockVariable {

    private static final long serialVersionUID = 1L;

    public CurrentDayVariable() {
        super("__DAY__", "the current day of the week", Type.STRING, 1);
    }

    @Override
    public Value getValueRef() {
        // Locale.US makes %tA the English day name, such as Monday, whatever the server's locale.
        // The day is the one in the zone.
        return new StringValue(false, String.format(Locale.US, "%tA", Calendar.getInstance(getTimeZone())));
    }
}
