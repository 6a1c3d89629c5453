/*
 * Builds the informers a ReplicationWaitress uses to query a slave. ReplicationWaitress holds one
 * instance in a static field that setRepInfFact can replace. Only the ODS variant declares
 * ReplicationException, and getStubInformer takes no arguments.
 */
package com.syratec.db.replication;

import com.syratec.inf.interfaces.DBOdsReplPropsFullValue;

import javax.sql.DataSource;

import org.jboss.logging.Logger;

public interface ReplicationInformerFact {
    MySqlReplicationInformer getMySqlReplicationInformer(DataSource slaveDS, String slaveDataSourceName, Logger log);

    KuznetsovReplicationInformer getKuznetsovReplicationInformer(DataSource slaveDS, String slaveDataSourceName,
            Logger log);

    MySqlOdsReplicationInformer getMySqlOdsReplicationInformer(String odsDataSourceName,
            DBOdsReplPropsFullValue props, Logger log) throws ReplicationException;

    ZeroDelayInformer getStubInformer();
}
