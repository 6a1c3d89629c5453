/*
 * Maps the three RTCP-XR settings to Long ids.
 */
package com.syratec.inf.interfaces;

import java.util.Arrays;

public enum RTCPXRConfig {
  DISABLED(0L),
  ENABLED(1L),
  INHERITED(2L);

  private final Long id;

  RTCPXRConfig(Long id) {
    this.id = id;
  }

  public Long getId() {
    return id;
  }

  /**
   * Returns null for any unmatched id, including null, because equals(null) is always false.
   */
  public static RTCPXRConfig get(Long id) {
    return Arrays.stream(values())
      .filter(c -> c.id.equals(id))
      .findAny()
      .orElse(null);
  }
}
