/*
 * Default informer factory installed in ReplicationWaitress.factory. Every method directly
 * constructs the concrete informer from its arguments, with no caching or lookups.
 */
package com.syratec.db.replication;

import com.syratec.inf.interfaces.DBOdsReplPropsFullValue;

import javax.sql.DataSource;

import org.jboss.logging.Logger;

public class ReplicationInformerFactImpl implements ReplicationInformerFact {

    @Override
    public MySqlReplicationInformer getMySqlReplicationInformer(DataSource slaveDS, String slaveDataSourceName,
            Logger log) {
        return new MySqlReplicationInformer(slaveDS, slaveDataSourceName, log);
    }

    @Override
    public KuznetsovReplicationInformer getKuznetsovReplicationInformer(DataSource slaveDS, String slaveDataSourceName,
            Logger log) {
        return new KuznetsovReplicationInformer(slaveDS, slaveDataSourceName, log);
    }

    @Override
    public MySqlOdsReplicationInformer getMySqlOdsReplicationInformer(String odsDataSourceName,
            DBOdsReplPropsFullValue props, Logger log) throws ReplicationException {
        // Only this constructor can throw ReplicationException, and the exception reaches the
        // caller unchanged.
        return new MySqlOdsReplicationInformer(odsDataSourceName, props, log);
    }

    @Override
    public ZeroDelayInformer getStubInformer() {
        // A new ZeroDelayInformer is created on each call instead of being shared.
        return new ZeroDelayInformer();
    }

}
