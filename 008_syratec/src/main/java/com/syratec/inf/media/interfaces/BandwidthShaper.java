package com.syratec.inf.media.interfaces;

/**
 * Grants and withdraws bandwidth access for configurable parties.
 */
public interface BandwidthShaper {
  /**
   * @param id - unique ID. Should NOT be 0 or negative numbers
   */
  void requestAccess(long id, BandwidthShaperConfigurable shaperConfigurable);
  void revokeAccess(BandwidthShaperConfigurable shaperConfigurable);
}
