/*
 * Serializable per-customer context that hands out the customer's database info, its partition and
 * domain identity, its recording and callback tables and two IdGen factories, and declares
 * onDomainUndeploy.
 */
package com.syratec.datamodel;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.IdGen;

import java.io.Serializable;

public interface CustomerInfo extends Serializable {

    public DBInfo getDBInfo();
    public Long getPartitionId();
    public String getPartitionName();
    public Long getDomainId();
    public String getDomainName();
    public RecordingReplicationQueue getRecordingReplicationQueue();
    public RecordingTable getRecordingTable();
    public CallbackTable getCallbackTable();
    public IdGen getIdFactory();
    public IdGen getCustomerDBIdFactory();
    public void onDomainUndeploy();
}
