/*
 * Static factory that builds a ReplicationSynchronizer for customer-to-customer master replication
 * from data source info.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication.ReplicationSynchronizer;
import com.syratec.db.replication.ReplicationUtils;
import com.syratec.inf.DSInfo;

import org.jboss.logging.Logger;

/**
 * Factory for {@link ReplicationSynchronizer} instances.
 */
public class ReplicationSynchronizerFactory {
    private static Logger logger = Logger.getLogger(DbReplicationHelperFactory.class.getSimpleName());

    public static ReplicationSynchronizer constructCstmMasterToCstmMaster(DSInfo dsInfo) throws ReplicationException {
        // Logs the data source info, then delegates to ReplicationUtils; a ReplicationException
        // from that call reaches the caller.
        logger.info("Going to create ReplicationWaitress with params: dsInfo=" + dsInfo);

        return ReplicationUtils.getCustToCustRepWaitress(dsInfo);
    }
}
