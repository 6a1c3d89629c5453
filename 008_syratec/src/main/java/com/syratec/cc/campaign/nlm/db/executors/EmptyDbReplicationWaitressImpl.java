/*
 * Meets the replication-wait contract without waiting by returning the provider's extended
 * connection at once.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;
import com.syratec.cc.campaign.nlm.db.DbReplicationWaitress;

public class EmptyDbReplicationWaitressImpl implements DbReplicationWaitress {

    @Override public DbConnectionProvider.ExtConnection waitForReplication(DbConnectionProvider provider) {
        return provider.getExtConnection();
    }
}
