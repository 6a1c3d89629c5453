/*
 * Serializable snapshot of a queued call, built either field by field or from an
 * AgentTaskSnapshotValue, with the customer number rendered in a chosen format.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.AgentTaskSnapshotValue;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor
public class FdmQueuedCallValue implements Serializable {

    String customer;
    String customerName;
    Long campaignId;
    int callType;
    boolean isCallback;
    int priority;
    long queueTimeMillis;

    public FdmQueuedCallValue(AgentTaskSnapshotValue value, PhoneUtils.NumberFormat nf){
        // A null value throws NullPointerException here, before any field is set.
        customer = value.getCustomer().getCustomerNumber(nf);
        customerName = value.getCustomer().getCustomerName();
        campaignId = value.getCampaignId();
        callType = value.getType();
        isCallback = value.isCallback();
        priority = value.getPriority();
        queueTimeMillis = value.getQueueTime();
    }

}
