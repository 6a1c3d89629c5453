/*
 * Base for protobuf message factories. It records the organization id, the current data center id
 * and the host name once, when the factory is built.
 */
package com.syratec.dataservices.publisher;

import com.syratec.dataservices.DataservicesUtils;
import com.syratec.inf.interfaces.EJBUtils;

abstract class ADataservicesMessageFactory<T, M> implements IDataservicesProtobufMessageFactory<T, M> {

    /**
     * Shared with subclasses in this package so each message they build carries the same identity
     * fields.
     */
    final long orgId;
    final long dataCenterId;
    final String hostName;

    public ADataservicesMessageFactory(long orgId) {
        dataCenterId = EJBUtils.getCurrentDataCenterId();
        this.orgId = orgId;
        this.hostName = DataservicesUtils.getHostName();
    }

}
