/*
 * Implements replication positions as GUID marker rows. getReplicationPosition inserts one through
 * DBUtils on the source datasource, and waitPosition polls the target datasource until that row
 * appears or the timeout passes. The polling interval comes from a system property and defaults to
 * 1000 ms.
 */
package com.syratec.db.replication2.impl;

import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication2.ReplicationPosition;
import com.syratec.db.replication2.ReplicationProvider;
import com.syratec.inf.interfaces.PropUtil;

import javax.sql.DataSource;

import org.jboss.logging.Logger;

/**
 * Replication provider that tracks replication positions through the replication_positions table.
 * A position is written to the given datasource and then polled for on the datasource being waited on.
 */
public class ReplicationProviderImpl implements ReplicationProvider {
  
  private static final Logger log = Logger.getLogger(ReplicationProviderImpl.class);
  
  private static int CHECK_INTERVAL_MS =
      PropUtil.getSystemPropertyInt("com.syratec.db.replication2.checkIntervalMs", 1000);
  
  @Override
  public ReplicationPosition getReplicationPosition(DataSource dataSource) throws ReplicationException {
    return new ReplicationPositionImpl(DBUtils.generatePosition(dataSource));
  }
  
  @Override
  public boolean waitPosition(DataSource dataSource, ReplicationPosition position, int timeoutMs)
          throws ReplicationException {
    // Only positions created by this class carry a GUID, so any other implementation is rejected.
    if (!(position instanceof ReplicationPositionImpl)) {
      throw new ReplicationException("Unknown/unsupported replication position instance: " + position.getClass().getName());
    }
    String pos = ((ReplicationPositionImpl) position).getPos();
    // For example, timeoutMs 3000 with a 1000 ms interval gives checks at about 0, 1, 2, 3 and 4
    // s, and false comes after the last one.
    long endTime = System.currentTimeMillis() + timeoutMs;
    do {
      if (DBUtils.checkPosition(dataSource, pos)) {
        if (log.isTraceEnabled()) {
          log.trace("ReplicationPosition.waitPosition(dataSource='" + dataSource +
                  "', position='"+position+"', timeoutMs="+timeoutMs + ")  completed in " +
                (System.currentTimeMillis() - endTime + timeoutMs) + " ms");
        }
        return true;
      }
      // The deadline is tested after the poll, so a row that arrives by the final check still
      // counts.
      if (System.currentTimeMillis() > endTime) {
        log.error("Timeout in ReplicationPosition.waitPosition(dataSource='" + dataSource +
                "', position='"+position+"', timeoutMs="+timeoutMs + ")");
        return false;
      }
      try{
        // An interrupt only ends the current sleep early; polling continues, and the catch leaves
        // the thread's interrupt status cleared.
        Thread.sleep(CHECK_INTERVAL_MS);
      } catch(InterruptedException e) {
        // ignored, keep polling until timeout
      }
    } while (timeoutMs > 0);
    return false;
  }

}
