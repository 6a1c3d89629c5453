package com.syratec.db.replication2.impl;

import com.syratec.db.replication2.ReplicationPosition;

/**
 * A replication position of {@link ReplicationProviderImpl}: the value written to the
 * replication_positions table.
 */
public class ReplicationPositionImpl implements ReplicationPosition {

  private static final long serialVersionUID = 1L;

  /**
   * An opaque text, stored exactly as given; it is not parsed here.
   */
  private final String pos;

  public ReplicationPositionImpl(String pos) {
    this.pos = pos;
  }

  public String getPos() {
    return pos;
  }

  @Override
  public String toString() {
    // The bare position, the same text as getPos().
    return pos;
  }
}
