package com.syratec.inf.fileTransfer.core;

import com.syratec.inf.fileTransfer.core.interfaces.DateSetter;
import com.syratec.inf.media.shaperConf.ParseConfigException;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DayTime implements DateSetter
{

	/**
	 * @param dFormats date or time formats that are tried in turn to parse the <code> time </code> string
	 * @param time
	 * @throws ParseConfigException if none of the formats can parse <code> time </code>
	 */
	DayTime(DateFormat[] dFormats, String time) throws ParseConfigException
	{
			// The formats are tried in array order, and the first that parses wins.
			for(DateFormat dFormat : dFormats)
			{
					try
					{
						    if((date = dFormat.parse(time)) != null) break;
					}
					catch(ParseException e)
					{                    // try the next format
					}
			}
			
			// An empty format array, or no format matching, ends here.
			if(date == null)
				throw new ParseConfigException("can't parse daytime: " + time);
			
			calendar = FTScheduleParser.getCalendar();
		
			calendar.setTime(date);
	}
	
	/**
	 * Copies only the time of day, with AM_PM and the 12-hour HOUR, leaving the date fields of cal
	 * unchanged.
	 */
	public void set(Calendar cal)
	{
		// set the Calendar accordantly to the obtained date
		
		cal.set(Calendar.AM_PM, calendar.get(Calendar.AM_PM));
		cal.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
		cal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
	}
	
	public String toString()
	{
		// The debug text is never assigned here, so this returns the placeholder.
		return (debug == null) ? "<noDebugInfo>" : debug;
	}
	
	private Date date = null;
	private Calendar calendar = null;
	private String debug = null;

} // class DayTime implements DateSetter
