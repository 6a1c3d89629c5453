package com.syratec.inf.media.shaperConf;

import java.util.Calendar;

class DayOfWeek implements DateOperator {

  /**
   * constructor initialize an object by index of the day of week
   */
  DayOfWeek(int dayIndex) {
	this.dayIndex = dayIndex;
  }

  private int dayIndex;

  /**set corresponded day of week  */
  public void set(Calendar cal) {
	// Moves to the given weekday within the current week, which can be earlier than the start
	// time.
	cal.set(Calendar.DAY_OF_WEEK, dayIndex);
  }

  /** add the Week */
  public void setNext(Calendar cal) {
	// Weekday periods repeat weekly.
	cal.add(Calendar.WEEK_OF_YEAR, 1);
  }
}
