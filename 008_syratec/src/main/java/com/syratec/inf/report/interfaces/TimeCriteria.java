package com.syratec.inf.report.interfaces;

import java.io.Serializable;
import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The time range of a report, in milliseconds. A SPECIFIED range keeps the given start and end;
 * a relative one (today, yesterday...) is recomputed by updateRange each time the report runs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TimeCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	private final TimeCriteriaType type;
	private Long start;
	private Long end;

	/** For XML reading. */
	private TimeCriteria() {
		this.type = null;
	}

	public TimeCriteria(TimeCriteriaType type, Long start, Long end) {
		this.type = type;
		this.start = start;
		this.end = end;
	}

	public TimeCriteriaType getType() {
		return type;
	}

	public Long getStart() {
		return start;
	}

	public void setStart(Long start) {
		this.start = start;
	}

	public Long getEnd() {
		return end;
	}

	public void setEnd(Long end) {
		this.end = end;
	}

	/**
	 * Sets start and end of a relative range from the calendar's time and zone: a day runs from
	 * its midnight to the next. A SPECIFIED range is left as it is.
	 */
	public void updateRange(Calendar calendar) {
		// Works on a clone, so the caller's calendar keeps its time.
		Calendar c = (Calendar) calendar.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Example: at 14:30, TODAY runs from that day's midnight to the next midnight. YESTERDAY
		// covers the day before and ends at this day's midnight.
		switch (type) {
		case TODAY:
			break;
		case YESTERDAY:
			c.add(Calendar.DAY_OF_MONTH, -1);
			break;
		default:
			return;
		}
		start = c.getTimeInMillis();
		// Adding a calendar day rather than 24 hours keeps end at midnight on days with a
		// daylight-saving change.
		c.add(Calendar.DAY_OF_MONTH, 1);
		end = c.getTimeInMillis();
	}
}
