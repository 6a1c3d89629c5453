/*
 * Implements ReplicationSynchronizerFactory by delegating to
 * ReplicationUtils.getCustToCustRepWaitress with the data source and both data center ids
 * unchanged. A checked ReplicationException is rethrown as ReplicationSynchronizerException, with
 * the original as its cause. The class holds no instance state, so one instance can serve every
 * call.
 */
package com.syratec.ha;

import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication.ReplicationSynchronizer;
import com.syratec.db.replication.ReplicationUtils;
import com.syratec.inf.DSInfo;

final class ReplicationWaitressFactory implements ReplicationSynchronizerFactory {
  private static final String RCSID = "$Id: //releases/8.1.2/mainframe/zion/source/java/com/syratec/ha/ReplicationWaitressFactory.java#1 $";

  @Override
  public ReplicationSynchronizer instantiate(DSInfo dsInfo, Long masterDataCenterId, Long thisDataCenterId) throws ReplicationSynchronizerException {
    try {
      return ReplicationUtils.getCustToCustRepWaitress(dsInfo, masterDataCenterId, thisDataCenterId);
    } catch (ReplicationException e) {
      throw new ReplicationSynchronizerException(e);
    }
  }
}
