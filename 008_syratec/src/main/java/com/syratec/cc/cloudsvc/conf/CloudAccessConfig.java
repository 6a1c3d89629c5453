package com.syratec.cc.cloudsvc.conf;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.Value;

/**
 * Contains access credentials to cloud environment.
 * Provides ability to compare instances and detect which version is newer.
 */
@Value
@Builder(toBuilder = true, builderClassName = "CloudAccessConfigBuilder")
public class CloudAccessConfig {
  /**
   * Versions built by readConfiguration start at 0, so any of them counts as newer than EMPTY,
   * which keeps this minimum.
   */
  private static final long NO_VERSION = Long.MIN_VALUE;
  public static final CloudAccessConfig EMPTY = builder().build();

  public boolean isNewerThan(CloudAccessConfig other) {
    // Plain comparison of counters, so equal versions are never newer; credential fields play no
    // part.
    return this.version > other.version;
  }

  /** authEndpoint for get/refresh tokens */
  String authHost;
  String serviceApiHost;
  String clientId;
  /**
   * Kept out of toString so logged configs do not carry the secret.
   */
  @ToString.Exclude
  String clientSecret;

  // not part of equality; versions are compared via isNewerThan
  @Builder.Default
  @Getter(AccessLevel.PACKAGE)
  @EqualsAndHashCode.Exclude
  long version = NO_VERSION;

}
