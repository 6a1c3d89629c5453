/*
 * Integer codes naming kinds of host, from UNKNOWN_TYPE at 0 up to JMS_HOST at 8, each value
 * distinct.
 */
package com.syratec.discovery;

public interface DiscoveryHostType {

  static final String RCSID = "$Id$";
  static final int UNKNOWN_TYPE = 0;
  static final int CS_HOST = 1;
  static final int TS_HOST = 2;
  static final int MEDIA_FILE_HOST = 3;
  static final int AUDIO_ENCODER_HOST = 4;
  static final int BANDWIDTH_SHAPER_HOST = 5;
  static final int SUM_HOST = 6;
  static final int SUM_HOST_ALL = 7;
  static final int JMS_HOST = 8;

}
