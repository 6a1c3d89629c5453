/*
 * Date operator for a daily schedule: set leaves the calendar untouched and setNext moves it
 * forward one day.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.inf.fileTransfer.core.interfaces.DateOperator;

import java.util.Calendar;

public class Daily implements DateOperator {

	/* (non-Javadoc)
	 * @see com.syratec.inf.fileTransfer.core.interfaces.DateOperator#set(java.util.Calendar)
	 */
	@Override
	public void set(Calendar cal) {
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.fileTransfer.core.interfaces.DateOperator#setNext(java.util.Calendar)
	 */
	@Override
	public void setNext(Calendar cal) {
		// Adding to DAY_OF_YEAR carries into month and year, so Dec 31 becomes Jan 1.
		cal.add(Calendar.DAY_OF_YEAR,1);
	}

}
