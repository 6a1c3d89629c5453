/*
 * Returns a zone's offset from GMT in milliseconds at the given instant, daylight saving included,
 * or UNKNOWN_GMT_OFFSET when the repository lacks the name.
 */
package com.syratec.cc.campaign.services;

import com.google.common.base.Preconditions;

import java.util.TimeZone;

public class DefaultGmtOffsetCalculator implements GmtOffsetCalculator {

  private final TimeZoneRepository tzRepository;

  public DefaultGmtOffsetCalculator(TimeZoneRepository tzRepository) {
    this.tzRepository = Preconditions.checkNotNull(tzRepository);
  }

  @Override
  public int getGmtOffset(String tzName, long currentTimeInMillis) {
    // This check is needed because TimeZone.getTimeZone returns GMT for an unknown id instead of
    // failing.
    if (!tzRepository.contains(tzName)) {
      return GmtOffsetCalculator.UNKNOWN_GMT_OFFSET;
    }
    TimeZone timeZone = TimeZone.getTimeZone(tzName);
    return timeZone.getOffset(currentTimeInMillis);
  }
}
