package com.syratec.cti.calabrio.data;

/**
 * A party is either a user or a bare device; LinkMap uses it as a map key, so it needs value
 * equality.
 */
public interface Party {

  /**
   * Checks whether party is a user or device
   * @return <code>true</code> when party is a user
   */
  boolean isUser();

  /**
   * Gets party's device, if party is a user - this is xfer or login device.
   * @return
   */
  Device getDevice();
}
