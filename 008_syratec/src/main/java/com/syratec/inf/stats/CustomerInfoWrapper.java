/*
 * Adapts the datamodel CustomerInfo to the stats package's own CustomerInfo interface by passing
 * every getter straight through to the wrapped object. StatsManagerImpl builds one from the call
 * center service's customer info and hands it to the statistics base class.
 */
package com.syratec.inf.stats;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.IdGen;

public class CustomerInfoWrapper implements CustomerInfo {

    /**
     * Wrapped source of all returned values; no result is cached or transformed here.
     */
    private final com.syratec.datamodel.CustomerInfo info;

    public CustomerInfoWrapper(final com.syratec.datamodel.CustomerInfo info) {
        this.info = info;
    }

    @Override
    public DBInfo getDBInfo() {
        return info.getDBInfo();
    }

    @Override
    public Long getPartitionId() {
        return info.getPartitionId();
    }

    @Override
    public String getPartitionName() {
        return info.getPartitionName();
    }

    @Override
    public Long getDomainId() {
        return info.getDomainId();
    }

    @Override
    public String getDomainName() {
        return info.getDomainName();
    }

    @Override
    public IdGen getIdFactory() {
        return info.getIdFactory();
    }

    @Override
    public IdGen getCustomerDBIdFactory() {
        return info.getCustomerDBIdFactory();
    }
}
