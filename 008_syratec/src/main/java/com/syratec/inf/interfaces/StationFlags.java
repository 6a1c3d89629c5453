/*
 * Adds two station-specific flag values to those inherited from StationCommonFlags.
 */
package com.syratec.inf.interfaces;

public interface StationFlags extends StationCommonFlags {
  public static final int ALLOW_USER_PASSWORD_CHANGE = 0x00000020;
  public static final int EMBEDDED_SOFTPHONE_ALLOWED = 0x00000021;
}
