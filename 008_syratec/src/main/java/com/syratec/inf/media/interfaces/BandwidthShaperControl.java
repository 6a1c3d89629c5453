package com.syratec.inf.media.interfaces;

import com.syratec.inf.media.shaperConf.ParseConfigException;

/**
 * interface of a Bandwidth manager for control of the access
 * for shaaping connections to internet
 *
 */
public interface BandwidthShaperControl {
  /**
   * sets the ability to shapping on the connection to the file with the given file-ID
   */
  void setShaping(long fileId, boolean shape);

  /**
   * configure the bandwidth shaper 
   * accodring to the given configuration
   */
  void configure(long fileId, String config) throws ParseConfigException;

  /**
   * Called when the configuration changes for the given time stamp part.
   */
  void onChange(Long timeStampPart);
}
