/*
 * Informer whose wait returns at once and whose reported replication delay is always zero.
 */
package com.syratec.db.replication;

class ZeroDelayInformer implements ReplicationInformer {

  public ZeroDelayInformer() {
  }

  @Override
  public void waitForReplication(String file, long pos, int timeout) throws ReplicationException {

  }
  @Override
  public long getReplicationDelay() throws ReplicationException {
    return 0L;
  }


}
