package com.syratec.inf.media.shaperConf;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

class DayTime implements DateSetter {
  /**
   * constructor parse a 'time' using first matched format for the one and then
   * creates an object with immutable state and change a 'time' part of a date by it
   * on {@link #set(Calendar)}
   * @param dFormats possible formats to among them to look for a match
   * @param time representation of time
   * @throws ParseConfigException if it can't found a match
   */
  DayTime(DateFormat[] dFormats, String time) throws ParseConfigException {
	// Formats are tried in order and the first that parses wins, so stricter formats must come
	// first.
	for (DateFormat dFormat : dFormats) {
	  try {
		if ((date = dFormat.parse(time)) != null) {
		  break;
		}
	  }
	  catch (ParseException ex) {
		; // just match the next format
	  }
	}
	if (date == null) {
	  throw new ParseConfigException("can't parse daytime: " + time);
	}
	calendar = ShaperConfParser.getCalendar();
	calendar.setTime(date);
  }

  private Date date = null;
  private Calendar calendar = null;
  private String debug = null;

  /**
   * change a 'time' part of the given Calendar
   */
  public void set(Calendar cal) {
	// Only the time of day is copied; the date of cal is kept. HOUR with AM_PM gives the 12-hour
	// form, so 9:40PM becomes PM and 9.
	cal.set(Calendar.AM_PM, calendar.get(Calendar.AM_PM));
	cal.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
	cal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
	cal.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
	cal.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
  }

  /**
   * return an object reprensentation of that date for debugging
   */
  public String toString() {
	return debug == null ? "<noDebugInfo>" : debug;
  }
}
