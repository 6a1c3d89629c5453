/*
 * Millisecond GMT offset of a named zone at an instant; Integer.MAX_VALUE means unknown.
 */
package com.syratec.cc.campaign.services;

public interface GmtOffsetCalculator {
  int UNKNOWN_GMT_OFFSET = Integer.MAX_VALUE;

  int getGmtOffset(String tzName, long currentTimeInMillis);
}
