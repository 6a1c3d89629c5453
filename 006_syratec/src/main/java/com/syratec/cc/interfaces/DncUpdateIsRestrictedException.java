/*
 * Checked exception reporting that a DNC import larger than safeBundleSize was refused outside the
 * allowed hours. It precomputes today's window start in the given time zone and the window's
 * length in hours.
 */
package com.syratec.cc.interfaces;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DncUpdateIsRestrictedException extends Exception{	
	
	private final int startHour;
	private final int endHour;
	private Date startInterval;
	private int lengthIntervalHrs;
	private int safeBundleSize;

	public DncUpdateIsRestrictedException(int startHour, int endHour, String timeZoneId, int safeBundleSize){
		// The message shows endHour + 1, so endHour is taken as the last allowed hour; for 9 and
		// 17 it reads "between 9 and 18".
		super("Importing numbers > " + safeBundleSize + " numbers into your DNC list is disabled. This function is only enabled between " +
			  startHour + " and " + (endHour + 1) + ". Time zone: "+timeZoneId);
		
		this.startHour = startHour; 
		this.endHour = endHour; 		
		// Plain difference, so 9 and 17 give 8. A window crossing midnight, such as 22 to 2, gives
		// -20.
		this.lengthIntervalHrs = endHour - startHour;
		
		// Uses the current date in that zone with the time set to startHour:00:00.000. An unknown
		// zone id makes TimeZone fall back to GMT.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
		cal.set(Calendar.HOUR_OF_DAY, startHour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		this.startInterval = cal.getTime();
		
		this.safeBundleSize = safeBundleSize;
	}

	public int getStartHour() {
		return startHour;
	}

	public int getEndHour() {
		return endHour;
	}

	public Date getStartInterval() {
		return startInterval;
	}
	
	public int getLengthIntervalHrs() {
		return lengthIntervalHrs;
	}

	public int getSafeBundleSize() {
		return safeBundleSize;
	}
}
