package com.syratec.ivr.scheduler;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The hours of a schedule entry: every day, from the begin time (inclusive) to the end time
 * (exclusive), read as hour and minute in the interval's time zone, or the whole day. An end at
 * or before the begin reaches past midnight. Subclasses restrict the days.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class TimeInterval implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * While true, every moment of a matching day is inside and begin and end are never read.
     */
    private boolean allDay = true;
    /**
     * Begin and end at the same instant give equal minutes, which the past-midnight branch takes
     * as the whole day.
     */
    private Date beginTime = new Date(0L);
    private Date endTime = new Date(0L);
    /**
     * This is not written to the XML, so an unmarshalled interval uses the server's zone until one
     * is set.
     */
    @XmlTransient
    private TimeZone timeZone = TimeZone.getDefault();

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setTimeInterval(Date beginTime, Date endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * @return true when the current moment falls in the interval
     */
    public boolean isNowInside() {
        return isInside(Calendar.getInstance(timeZone).getTime());
    }

    /**
     * @return true when the moment falls on a day of the interval and within its hours
     */
    public boolean isInside(Date moment) {
        Calendar now = Calendar.getInstance(timeZone);
        now.setTime(moment);
        // The day is the moment's own date. With 22:00 to 06:00, a specific date therefore also
        // matches its own hours from 00:00 to 05:59.
        if (!isDayInside(now)) {
            return false;
        }
        if (allDay) {
            return true;
        }
        int minute = minuteOfDay(now);
        int begin = minuteOfDay(beginTime);
        int end = minuteOfDay(endTime);
        // For 09:00 to 17:00, begin is 540 and end is 1020: 16:59 (1019) is inside and 17:00 is
        // not.
        if (begin < end) {
            return minute >= begin && minute < end;
        }
        // past midnight
        return minute >= begin || minute < end;
    }

    /**
     * @param day the moment in the interval's time zone
     * @return true when the day belongs to the interval; every day does here
     */
    protected boolean isDayInside(Calendar day) {
        return true;
    }

    private int minuteOfDay(Date time) {
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTime(time);
        return minuteOfDay(cal);
    }

    private static int minuteOfDay(Calendar cal) {
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }
}
