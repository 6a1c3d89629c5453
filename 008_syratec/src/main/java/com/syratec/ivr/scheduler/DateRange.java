/*
 * Matches the days from beginDate through endDate, both included, by turning each date into one
 * comparable integer. With either end unset, no day matches, and a begin after the end matches
 * nothing.
 */
package com.syratec.ivr.scheduler;

import com.syratec.ivr.variables.DateValue;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Interval on the dates from the begin date to the end date, both included.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DateRange extends TimeInterval {

    private static final long serialVersionUID = 1L;

    @XmlElement
    private DateValue beginDate;
    @XmlElement
    private DateValue endDate;

    public DateValue getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(DateValue beginDate) {
        this.beginDate = beginDate;
    }

    public DateValue getEndDate() {
        return endDate;
    }

    public void setEndDate(DateValue endDate) {
        this.endDate = endDate;
    }

    @Override
    protected boolean isDayInside(Calendar day) {
        if (beginDate == null || endDate == null) {
            return false;
        }
        // Calendar months count from 0, so adding 1 puts the day on the same scale as the
        // DateValue months it is compared with.
        int date = dateKey(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        return date >= dateKey(beginDate.getYear(), beginDate.getMonth(), beginDate.getDay())
                && date <= dateKey(endDate.getYear(), endDate.getMonth(), endDate.getDay());
    }

    private static int dateKey(int year, int month, int day) {
        // Packs a date as yyyymmdd so that integer order is date order: year Y, month 3, day 7
        // gives Y*10000 + 307.
        return (year * 100 + month) * 100 + day;
    }
}
