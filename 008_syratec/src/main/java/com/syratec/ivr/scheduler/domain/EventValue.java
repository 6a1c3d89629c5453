/*
 * Holds a scheduler event as a time interval plus an optional tag, serialised by JAXB from its
 * fields. copy() builds a new event whose interval is a fresh object of the same kind, with its
 * dates rebuilt field by field. It then carries over the time zone and either the all-day flag or
 * the begin and end times.
 */
package com.syratec.ivr.scheduler.domain;

import com.syratec.ivr.scheduler.DateRange;
import com.syratec.ivr.scheduler.DaysOfWeek;
import com.syratec.ivr.scheduler.SpecificDate;
import com.syratec.ivr.scheduler.TimeInterval;
import com.syratec.ivr.variables.DateValue;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class EventValue implements Serializable {
    @XmlElementRef
    private TimeInterval interval;
    private String tag;

    /**
     * A new event defaults to a DaysOfWeek interval with no tag, so interval is set as soon as the
     * object is constructed.
     */
    public EventValue() {
        this.interval = new DaysOfWeek();
        this.tag = null;
    }

    public EventValue copy(){
        EventValue result;
        try {
            result = new EventValue();
            result.setTag(this.tag);
            if(interval instanceof SpecificDate) {
                SpecificDate specificDate = new SpecificDate();
                DateValue fromDate = ((SpecificDate)interval).getDate();
                // Each DateValue is rebuilt from its secure flag, year, month and day, so the copy
                // holds its own date objects rather than this event's.
                DateValue toDate = new DateValue(fromDate.isSecure(), fromDate.getYear(), fromDate.getMonth(), fromDate.getDay());
                specificDate.setDate(toDate);
                result.interval = specificDate;
            }else if(interval instanceof DateRange) {
                DateRange dateRange = new DateRange();
                DateValue fromBeginDate = ((DateRange)interval).getBeginDate();
                dateRange.setBeginDate(new DateValue(fromBeginDate.isSecure(), fromBeginDate.getYear(), fromBeginDate.getMonth(), fromBeginDate.getDay()));
                DateValue fromEndDate = ((DateRange)interval).getEndDate();
                dateRange.setEndDate(new DateValue(fromEndDate.isSecure(), fromEndDate.getYear(), fromEndDate.getMonth(), fromEndDate.getDay()));
                result.interval = dateRange;
            }else if(interval instanceof DaysOfWeek) {
                DaysOfWeek daysOfWeek = new DaysOfWeek();
                // The days are passed on exactly as getDays returns them; whether the copy gets a
                // separate collection depends on DaysOfWeek.
                daysOfWeek.setDays(((DaysOfWeek)interval).getDays());
                result.interval = daysOfWeek;
            }
            // The time zone and time-of-day settings are copied after the branch because they go
            // through the common TimeInterval methods, whatever the subtype.
            result.interval.setTimeZone(interval.getTimeZone());
            if(interval.isAllDay()) {
                result.interval.setAllDay(true);
            }else{
                // Begin and end times are copied only for intervals that are not all day.
                result.interval.setAllDay(false);
                result.interval.setTimeInterval(interval.getBeginTime(), interval.getEndTime());
            }
        }catch (Exception ex){
            throw ex;
        }
        return result;
    }

}
