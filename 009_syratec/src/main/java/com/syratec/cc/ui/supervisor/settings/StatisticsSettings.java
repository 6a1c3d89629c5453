/*
 * Value object that bundles the statistics settings SettingsManager loads and saves: time shift,
 * time zone, range type, 12- or 24-hour format, whether sleeping campaigns show in the outbound
 * campaign manager, and rolling period. Only the time range and the rolling period can change
 * after construction. getDateFormat turns the time format into a formatter on demand.
 */
package com.syratec.cc.ui.supervisor.settings;

import com.syratec.cc.interfaces.Time;
import com.syratec.cc.interfaces.TimeRange;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class StatisticsSettings {
  private Time timeShift;
  private TimeZone timeZone;
  private TimeRange timeRange;
  private TimeFormat timeFormat;
  private boolean showSleepingCampaignsInOutboundCampaignMgr;
  private RollingTimePeriod rollingTimePeriod;

  /**
   * Holds the statistics settings
   * 
   * @see SettingsManager
   * 
   */
  public StatisticsSettings(Time timeShift, TimeZone timeZone, TimeRange timeRange, TimeFormat timeFormat,
      boolean showSleepingCampaignsInOutboundCampaignMgr, RollingTimePeriod rollingTimePeriod) {
    this.timeShift = timeShift;
    this.timeZone = timeZone;
    this.timeRange = timeRange;
    this.timeFormat = timeFormat;
    this.showSleepingCampaignsInOutboundCampaignMgr = showSleepingCampaignsInOutboundCampaignMgr;
    this.rollingTimePeriod = rollingTimePeriod;
  }

  public TimeRange getTimeRange() {
    return timeRange;
  }
  
  public void setTimeRange(TimeRange timeRange) {
    this.timeRange = timeRange;
  }

  public Time getTimeShift() {
    return timeShift;
  }

  public TimeZone getTimeZone() {
    return timeZone;
  }

  public TimeFormat getTimeFormat() {
    return timeFormat;
  }

  public boolean getShowSleepingCampaignsInOutboundCampaignMgr() {
    return showSleepingCampaignsInOutboundCampaignMgr;
  }

  public DateFormat getDateFormat() {
    // Each call builds a new SimpleDateFormat, so callers never share one instance of that
    // non-thread-safe class. The formatter is not given this object's timeZone, so it uses the JVM
    // default zone unless the caller sets another.
    DateFormat dateFormat;
    // A null timeFormat makes the switch throw NullPointerException; the default branch gives the
    // 24-hour pattern to any other constant.
    switch (timeFormat) {
    case TF_12_HOUR_BASED:
      // hh with aa yields hours 1 to 12 plus an AM/PM marker, while the HH patterns below yield
      // hours 0 to 23.
      dateFormat = new SimpleDateFormat("EEE MMM dd yyyy hh:mm:ss aa zzz");
      break;
    case TF_24_HOUR_BASED:
      dateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss zzz");
      break;
    default:
      dateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss zzz");
    }
    return dateFormat;
  }

  public RollingTimePeriod getRollingTimePeriod() {
    return rollingTimePeriod;
  }

  public void setRollingTimePeriod(RollingTimePeriod rollingTimePeriod) {
    this.rollingTimePeriod = rollingTimePeriod;
  }

  @Override
  public int hashCode() {
    final int PRIME = 31;
    int result = 1;
    result = PRIME * result + (rollingTimePeriod == null ? 0 : rollingTimePeriod.hashCode());
    result = PRIME * result + (showSleepingCampaignsInOutboundCampaignMgr ? 1231 : 1237);
    result = PRIME * result + (timeRange == null ? 0 : timeRange.hashCode());
    result = PRIME * result + (timeShift == null ? 0 : timeShift.hashCode());
    result = PRIME * result + (timeZone == null ? 0 : timeZone.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    StatisticsSettings other = (StatisticsSettings) obj;
    if (rollingTimePeriod == null) {
      if (other.rollingTimePeriod != null) {
        return false;
      }
    } else if (!rollingTimePeriod.equals(other.rollingTimePeriod)) {
      return false;
    }
    if (showSleepingCampaignsInOutboundCampaignMgr != other.showSleepingCampaignsInOutboundCampaignMgr) {
      return false;
    }
    if (timeRange == null) {
      if (other.timeRange != null) {
        return false;
      }
    } else if (!timeRange.equals(other.timeRange)) {
      return false;
    }
    if (timeShift == null) {
      if (other.timeShift != null) {
        return false;
      }
    } else if (!timeShift.equals(other.timeShift)) {
      return false;
    }
    if (timeZone == null) {
      if (other.timeZone != null) {
        return false;
      }
    } else if (!timeZone.equals(other.timeZone)) {
      return false;
    }
    return true;
  }
}
