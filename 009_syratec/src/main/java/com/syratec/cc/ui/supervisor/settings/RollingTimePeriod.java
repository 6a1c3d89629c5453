/*
 * Fixed rolling windows for statistics, each holding its length in minutes; RTP_TODAY holds 1440,
 * one full day.
 */
package com.syratec.cc.ui.supervisor.settings;

public enum RollingTimePeriod {
  RTP_5_MIN(5), RTP_10_MIN(10), RTP_15_MIN(15), RTP_30_MIN(30), RTP_1_HOUR(60), RTP_2_HOURS(120), RTP_3_HOURS(180), 
  RTP_TODAY(1440);
  
  private long time;
  
  RollingTimePeriod(long t) {
    this.time = t;
  }
  
  public long getTime() {
    return time != 0 ? time : System.currentTimeMillis() / 1000;
  }
}
