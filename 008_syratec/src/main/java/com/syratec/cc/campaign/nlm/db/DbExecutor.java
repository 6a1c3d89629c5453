package com.syratec.cc.campaign.nlm.db;

import java.io.IOException;
import java.sql.SQLException;

public interface DbExecutor {

    /**
     * Appends query task to the batch.
     *
     * @param type
     * @param params
     * @throws java.io.IOException
     */
    void addQueryToBatch(QueryType type, Object... params) throws IOException;

    /**
     * Sets how execute() waits for replication before running.
     */
    void setupReplicationPositionWaiter(DbReplicationWaitress dbReplicationWaitress, boolean temporalWayOfWaiting);

    void execute() throws SQLException;

    void cancel();

}
