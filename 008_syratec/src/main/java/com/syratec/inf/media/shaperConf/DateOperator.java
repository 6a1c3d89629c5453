package com.syratec.inf.media.shaperConf;

import java.util.Calendar;

/**
 * Places a calendar on its first day and steps it to the next occurrence.
 */
interface DateOperator extends DateSetter {

  /**
   * change the given Calendar according to action requested
   */
  public void setNext(Calendar cal);
}
