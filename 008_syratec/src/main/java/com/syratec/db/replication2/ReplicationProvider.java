package com.syratec.db.replication2;

import com.syratec.db.replication.ReplicationException;

import javax.sql.DataSource;

/**
 * Provider to get replication position and wait when it is applied to another node
 * 
 * Instance of the provider should be got from {@link ReplicationUtils#getProvider()}
 * {@link ReplicationPosition} object is opaque.
 * After {@link #getReplicationPosition(DataSource)} call the object can be serialized with java 
 * standard api.
 * 
 * Current implementation looks like the next way:
 * In {@link #getReplicationPosition(DataSource)} into replication_positions table the row 
 * with some generated UUID is added.
 * Generated UUID is stored to special implementation object and returned.
 * In {@link #waitPosition(DataSource, ReplicationPosition, int)}
 * rows from replication_positions table are periodically checked for row with corresponding uuid.
 */
public interface ReplicationProvider {

  /**
   * Get current replication position for dataSource. 
   * Each call of this method returns a unique position
   * 
   * @param dataSource
   * @return position
   * @throws ReplicationException on any error
   */
  ReplicationPosition getReplicationPosition(DataSource dataSource) throws ReplicationException;

  /**
   * Wait until dataSource is up to position
   * 
   * @param dataSource
   * @param position
   * @param timeoutMs
   * @return true if everything is ok. False when timeout occurred
   * @throws ReplicationException on any error
   */
  boolean waitPosition(DataSource dataSource, ReplicationPosition position, int timeoutMs) throws ReplicationException;
}
