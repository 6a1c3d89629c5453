/*
 * Date operator for a weekly schedule on one weekday. set moves the calendar to that weekday, and
 * setNext moves it forward one week.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.inf.fileTransfer.core.interfaces.DateOperator;

import java.util.Calendar;

public class DayOfWeek implements DateOperator {
	private int dayIndex;

	DayOfWeek(int dayIndex) {
		this.dayIndex = dayIndex;
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.fileTransfer.core.interfaces.DateOperator#set(java.util.Calendar)
	 */
	@Override
	public void set(Calendar cal) {
		// dayIndex is a Calendar DAY_OF_WEEK value, for example Calendar.MONDAY.
		cal.set(Calendar.DAY_OF_WEEK, dayIndex);
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.fileTransfer.core.interfaces.DateOperator#setNext(java.util.Calendar)
	 */
	@Override
	public void setNext(Calendar cal) {
		// One week ahead keeps the same weekday and time of day.
		cal.add(Calendar.WEEK_OF_YEAR,1);
	}

}
