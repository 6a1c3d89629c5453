package com.syratec.inf.stats;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.IdGen;

/**
 * What the statistics need to know about the tenant and domain they belong to.
 */
public interface CustomerInfo {

    DBInfo getDBInfo();

    /**
     * Ids are boxed Longs, so an implementation may return null; callers should check.
     */
    Long getPartitionId();

    String getPartitionName();

    Long getDomainId();

    String getDomainName();

    /** Id generator of the tenant's tables. */
    IdGen getIdFactory();

    /** Id generator of the customer database. */
    IdGen getCustomerDBIdFactory();
}
