package com.syratec.cc.campaign.lf;

import java.io.Serializable;

import lombok.Builder;
import lombok.Builder.Default;
import lombok.Value;

/** Contains the list filtering request state */
@Value
@Builder
public final class RequestState implements Serializable {
  public enum Status {
    /** Initial state of request */
    IN_PROGRESS,
    /** Request is ready to provide data */
    READY,
    /** Request was cancelled */
    CANCELED,
    /** Request failed */
    ERROR
  }

  /**
   * Sentinel for createdAtMs and expiredAtMs when no time has been set; a builder that omits
   * either field gets this value.
   */
  public static final long UNDEFINED_TIME = -1L;

  String requestId;

  @Default long createdAtMs = UNDEFINED_TIME;

  @Default long expiredAtMs = UNDEFINED_TIME;

  Status status;
}
