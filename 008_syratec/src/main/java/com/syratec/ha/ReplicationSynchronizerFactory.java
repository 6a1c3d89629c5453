/*
 * Creates a ReplicationSynchronizer for a data source, given the master data center id and this
 * data center's id; failures are reported as ReplicationSynchronizerException.
 */
package com.syratec.ha;

import com.syratec.db.replication.ReplicationSynchronizer;
import com.syratec.inf.DSInfo;

public interface ReplicationSynchronizerFactory {
  ReplicationSynchronizer instantiate(DSInfo dsInfo, Long masterDataCenterId, Long thisDataCenterId) throws ReplicationSynchronizerException;
  String RCSID = "$Id: //releases/8.1.2/mainframe/zion/source/java/com/syratec/ha/ReplicationSynchronizerFactory.java#1 $";
}
