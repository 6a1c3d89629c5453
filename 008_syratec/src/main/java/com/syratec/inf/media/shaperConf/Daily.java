package com.syratec.inf.media.shaperConf;

import java.util.Calendar;

/**
 * applies date to "daily" keyword
 *
 */
class Daily implements DateOperator {

  /**don't do nothing. Let the current date do everything  */
  public void set(Calendar cal) {
  }

  /**add day   */
  public void setNext(Calendar cal) {
	// Advancing one day repeats the period every day.
	cal.add(Calendar.DAY_OF_YEAR, 1);
  }
}
