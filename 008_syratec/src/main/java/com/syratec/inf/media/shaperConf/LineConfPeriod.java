/*
 * A span of milliseconds from begin to end, with both ends inclusive in includes, carrying a speed
 * and optionally the text it came from.
 */
package com.syratec.inf.media.shaperConf;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LineConfPeriod implements Comparable {
  public LineConfPeriod(long begin, long end, float speed) {
	this.begin = begin;
	this.end = end;
	this.speed = speed;
  }

  public LineConfPeriod(long begin, long end, float speed, String orig) {
	this.begin = begin;
	this.end = end;
	this.speed = speed;
	this.orig = orig;
  }

  public long getBegin() {
	return begin;
  }

  public long getEnd() {
	return end;
  }

  public float getSpeed() {
	return speed;
  }

  public boolean includes(long time) {
	return time >= begin && time <= end;
  }

  /**
   * Example: begin 10, end 20 and speed 1.5 give (int)(30 * 1.5) = 45.
   */
  public int hashCode() {
	return (int) ((begin + end) * speed);
  }

  public String toString() {
	if (orig == null) {
	  return "[" + ascTime(begin) + ", " + ascTime(end) + " : " + speed + "]";
	} else {
	  return "[" + ascTime(begin) + ", " + ascTime(end) + " : " + speed + ", orig'" + orig + "']";
	}
  }

  /**
   * Formats with the default locale's short date and time style. The English locale only chooses
   * the calendar.
   */
  public static String ascTime(long ms) {
	Calendar cal = Calendar.getInstance(Locale.ENGLISH);
	DateFormat dFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	cal.setTimeInMillis(ms);
	return dFormat.format(cal.getTime());
  }

  public static String getDayTimeWithMS(long ms) {
	return fmtTimeWithMS.format(new Date(ms));
  }

  /**
   * Orders by begin, then by end. Speed and orig are ignored, so a sorted set treats two periods
   * with equal bounds as one and keeps the first one added.
   */
  public int compareTo(Object arg0) {
	LineConfPeriod other = (LineConfPeriod) arg0;
	if (begin != other.begin) {
	  return begin > other.begin ? 1 : -1;
	}
	if (end != other.end) {
	  return end > other.end ? 1 : -1;
	}
	return 0;
  }

  private long begin = 0;
  private long end = 0;
  private float speed = 0;
  private String orig = null;
  private static final DateFormat fmtTimeWithMS = new SimpleDateFormat("H:mm:ss.SSS");
}
