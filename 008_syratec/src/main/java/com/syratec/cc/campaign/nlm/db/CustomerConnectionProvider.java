/*
 * Supplies customer database connections by handing every request to one
 * OnFailRetryingConnectionProvider, built once in the constructor around the given master
 * provider, time source and logger.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.util.interfaces.Logger;

public class CustomerConnectionProvider implements DbConnectionProvider {

    private final OnFailRetryingConnectionProvider master;

    public CustomerConnectionProvider(DbConnectionProvider masterProvider,
                                      CurrentTimeProvider currTimeProvider,
                                      Logger logger) {

        this.master = new OnFailRetryingConnectionProvider(masterProvider, currTimeProvider, logger);
    }

    @Override
    public ExtConnection getExtConnection() {
        // The connection and any exception come straight from the wrapper, with no handling added
        // here.
        return this.master.getExtConnection();
    }
}
