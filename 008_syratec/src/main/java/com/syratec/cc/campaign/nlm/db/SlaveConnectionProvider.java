/*
 * Gives out connections that prefer the slave database and fall back to the master, plus direct
 * master connections. Two OnFailRetryingConnectionProvider wrappers are built. One wraps the
 * master provider and serves getMasterExtConnection. The other wraps the private method
 * getSlaveConnection and serves getExtConnection.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.util.interfaces.Logger;

import java.util.Objects;

public class SlaveConnectionProvider  implements SlaveDbConnectionProvider {

    private final OnFailRetryingConnectionProvider master;
    private final OnFailRetryingConnectionProvider slave;
    private final DbConnectionProvider masterProvider;
    private final DbConnectionProvider slaveProvider;

    public SlaveConnectionProvider(DbConnectionProvider masterProvider,
                                   DbConnectionProvider slaveProvider,
                                   CurrentTimeProvider currTimeProvider,
                                   Logger logger) {

        this.masterProvider = masterProvider;
        this.slaveProvider = slaveProvider;
        this.master = new OnFailRetryingConnectionProvider(masterProvider, currTimeProvider, logger);
        this.slave = new OnFailRetryingConnectionProvider(this::getSlaveConnection, currTimeProvider, logger);
    }

    /**
     * Both a RuntimeException and a null result from the slave provider lead to a master
     * connection. An exception from the master call reaches the caller.
     */
    private ExtConnection getSlaveConnection() {
        ExtConnection conn = null;
        try {
            conn = this.slaveProvider.getExtConnection();
        } catch (RuntimeException e) {
            // slave unavailable, master is used below
        } finally {
            // Running this in finally covers both the caught exception and a null return.
            if (Objects.isNull( conn )) {
                conn = this.masterProvider.getExtConnection();
            }
        }
        return conn;
    }

    @Override
    public ExtConnection getExtConnection() {
        return this.slave.getExtConnection();
    }

    @Override
    public ExtConnection getMasterExtConnection() {
        return this.master.getExtConnection();
    }
}
