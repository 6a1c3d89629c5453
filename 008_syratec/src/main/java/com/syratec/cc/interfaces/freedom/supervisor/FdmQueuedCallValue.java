/*
 * Serializable snapshot of a queued call, built either from an agent task snapshot or from
 * explicit values. @Data supplies getters, equals, hashCode and toString over the final fields.
 * The snapshot constructor formats the customer number with the given number format and copies the
 * rest one field at a time.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.AgentTaskSnapshotValue;
import lombok.Data;

import java.io.Serializable;

@Data
public class FdmQueuedCallValue implements Serializable {

    private final String customer;

    private final String customerName;

    private final Long campaignId;

    private final int callType;

    private final boolean isCallback;

    private final int priority;

    private final long queueTimeMillis;

    /**
     * Dereferences value and its customer, so both must be non-null; the number is rendered
     * through nf while the name is copied unformatted.
     */
    public FdmQueuedCallValue(AgentTaskSnapshotValue value, PhoneUtils.NumberFormat nf) {
        this.customer = value.getCustomer().getCustomerNumber(nf);
        this.customerName = value.getCustomer().getCustomerName();
        this.campaignId = value.getCampaignId();
        this.callType = value.getType();
        this.isCallback = value.isCallback();
        this.priority = value.getPriority();
        this.queueTimeMillis = value.getQueueTime();
    }

    /**
     * Stores the arguments with no checks, so the caller must pass an already formatted customer
     * string.
     */
    public FdmQueuedCallValue(String customer, String customerName, Long campaignId, int callType, boolean isCallback,
                              int priority, long queueTimeMillis) {
        this.customer = customer;
        this.customerName = customerName;
        this.campaignId = campaignId;
        this.callType = callType;
        this.isCallback = isCallback;
        this.priority = priority;
        this.queueTimeMillis = queueTimeMillis;
    }
}
