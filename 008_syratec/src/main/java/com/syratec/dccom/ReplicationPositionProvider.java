/*
 * Supplier of a replication position whose lookup may throw replication or naming errors;
 * DCComReplicationDependedMessage accepts one.
 */
package com.syratec.dccom;

import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication2.ReplicationPosition;

import javax.naming.NamingException;

public interface ReplicationPositionProvider {

  ReplicationPosition get() throws ReplicationException, NamingException;

}
