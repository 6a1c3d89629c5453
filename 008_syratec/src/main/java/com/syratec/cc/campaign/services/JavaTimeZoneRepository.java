/*
 * Enum singleton that answers zone questions from the JVM's zone ids, copied once into an
 * immutable set at class initialization; getTimeZone delegates straight to TimeZone.getTimeZone.
 */
package com.syratec.cc.campaign.services;

import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.TimeZone;

public enum JavaTimeZoneRepository implements TimeZoneRepository {
  INSTANCE;

  private static final ImmutableSet<String> timeZones = new ImmutableSet.Builder<String>()
          .addAll(Arrays.asList(TimeZone.getAvailableIDs()))
          .build();

  @Override
  public boolean contains(String tzName) {
    return timeZones.contains(tzName);
  }

  @Override
  public ImmutableSet<String> getAvailableTzIds() {
    return timeZones;
  }

  @Override
  public TimeZone getTimeZone(String tzId) {
    return TimeZone.getTimeZone(tzId);
  }

}
