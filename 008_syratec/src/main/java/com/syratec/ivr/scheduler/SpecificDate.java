/*
 * Matches only the single day whose year, month and day equal the stored DateValue; with no date
 * set, it matches none.
 */
package com.syratec.ivr.scheduler;

import com.syratec.ivr.variables.DateValue;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Interval on one date.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SpecificDate extends TimeInterval {

    private static final long serialVersionUID = 1L;

    @XmlElement
    private DateValue date;

    public DateValue getDate() {
        return date;
    }

    public void setDate(DateValue date) {
        this.date = date;
    }

    @Override
    protected boolean isDayInside(Calendar day) {
        // Calendar months count from 0, hence the +1 before comparing with the DateValue month.
        // All three fields are read in the calendar's time zone.
        return date != null && date.getYear() == day.get(Calendar.YEAR)
                && date.getMonth() == day.get(Calendar.MONTH) + 1
                && date.getDay() == day.get(Calendar.DAY_OF_MONTH);
    }
}
