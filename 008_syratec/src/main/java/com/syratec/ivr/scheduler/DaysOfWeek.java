/*
 * Matches a day when its Calendar DAY_OF_WEEK number is in the days list, which is bound to XML
 * inside a wrapper element.
 */
package com.syratec.ivr.scheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Interval on the chosen days of the week, given as Calendar day numbers (1 Sunday to 7
 * Saturday).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DaysOfWeek extends TimeInterval {

    private static final long serialVersionUID = 1L;

    @XmlElementWrapper
    private List<Integer> days = new ArrayList<Integer>();

    public List<Integer> getDays() {
        return days;
    }

    public void setDays(List<Integer> days) {
        this.days = days;
    }

    @Override
    protected boolean isDayInside(Calendar day) {
        // A null or empty list matches no day, and duplicate numbers are harmless. The weekday is
        // read in the time zone of the Calendar passed in.
        return days != null && days.contains(day.get(Calendar.DAY_OF_WEEK));
    }
}
