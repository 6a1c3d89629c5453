/*
 * Looks up a java.util.TimeZone for a given timezone String.
 */
package com.syratec.cc.campaign.interfaces;

import java.util.TimeZone;

public interface TimeZoneProvider {

  TimeZone getTimeZone(String timezone);
}
