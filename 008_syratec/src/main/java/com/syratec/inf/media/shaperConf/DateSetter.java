package com.syratec.inf.media.shaperConf;

import java.util.Calendar;

/**
 * Changes one part of a calendar, such as day or time.
 */
interface DateSetter {
  /**
   * change the given Calendar according to action requested
   */
  public void set(Calendar cal);
}
