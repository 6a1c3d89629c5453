/*
 * Holds the partition and domain identity of one customer together with its database description,
 * and builds two ID generators when constructed. The generators come from IdFactory: one scoped to
 * the partition and one to the database. They are transient, so Java serialization leaves them
 * out, and cloneForSend produces a copy that has them set to null. Each table getter builds a new
 * table object from the partition ID and DBInfo on every call. onDomainUndeploy closes the
 * partition-scoped factory through IdFactory.
 */
package com.syratec.datamodel.impl;

import com.syratec.datamodel.CallbackTable;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.RecordingReplicationQueue;
import com.syratec.datamodel.RecordingTable;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdGen;

public class CustomerInfoImpl implements CustomerInfo {

    private final Long partitionId;
    private final String partitionName;
    private final Long domainId;
    private final String domainName;

    private final DBInfo dbInfo;

    private transient IdGen idFactory;
    private transient IdGen customerDBIdFactory;

    public CustomerInfoImpl(Long partitionId, String partitionName, Long domainId, String domainName, DBInfo dbInfo) {
        this.partitionId = partitionId;
        this.partitionName = partitionName;
        this.domainId = domainId;
        this.domainName = domainName;
        this.dbInfo = dbInfo;
        // Both generators are obtained eagerly, so constructing an instance already contacts
        // IdFactory for this partition and database.
        idFactory = IdFactory.getFactoryForPartition(partitionId, dbInfo);
        customerDBIdFactory = IdFactory.getFactoryForDB(dbInfo);
    }

    /**
     * The copy shares the other field references and has null generators, so getIdFactory and
     * getCustomerDBIdFactory return null on the result.
     */
    public CustomerInfoImpl cloneForSend() {
        CustomerInfoImpl ci = new CustomerInfoImpl(this);
        ci.idFactory = null;
        ci.customerDBIdFactory = null;
        return ci;
    }

    /**
     * Shallow copy: the generators and DBInfo are the same objects as in the source, not new ones.
     */
    public CustomerInfoImpl(CustomerInfoImpl copy) {
        this.partitionId = copy.partitionId;
        this.partitionName = copy.partitionName;
        this.domainId = copy.domainId;
        this.domainName = copy.domainName;
        this.dbInfo = copy.dbInfo;
        this.idFactory = copy.idFactory;
        this.customerDBIdFactory = copy.customerDBIdFactory;
    }

    @Override
    public IdGen getIdFactory() {
        return idFactory;
    }

    @Override
    public IdGen getCustomerDBIdFactory() {
        return customerDBIdFactory;
    }

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public RecordingReplicationQueue getRecordingReplicationQueue() {
        // Nothing is cached; two calls return two distinct queue objects bound to the same
        // partition and DBInfo.
        return new RecordingReplicationQueueImpl(partitionId, dbInfo);
    }

    @Override
    public RecordingTable getRecordingTable() {
        return new RecordingTableImpl(partitionId, dbInfo);
    }

    @Override
    public CallbackTable getCallbackTable() {
        return new CallbackTableImpl(partitionId, dbInfo);
    }

    @Override
    public Long getPartitionId() {
        return partitionId;
    }

    @Override
    public String getPartitionName() {
        return partitionName;
    }

    @Override
    public Long getDomainId() {
        return domainId;
    }

    @Override
    public String getDomainName() {
        return domainName;
    }

    @Override
    public void onDomainUndeploy() {
        // Closes the factory by partition ID in IdFactory, while this instance's idFactory field
        // still refers to the factory it obtained at construction.
        IdFactory.closeFactoryForPartition(partitionId);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("CustomerInfo{domain: id=").append(domainId).append(", name='").append(domainName).append("'; ");
        buf.append("partition: id='").append(partitionId).append(", name='").append(partitionName).append("', ");
        buf.append("dbInfo=").append(dbInfo).append("}");
        return buf.toString();
    }
}
