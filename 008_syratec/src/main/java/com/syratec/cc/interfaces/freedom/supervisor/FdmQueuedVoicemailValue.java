/*
 * Serializable snapshot of a queued voicemail: customer number and name, campaign id, queue time
 * and audio duration. It is built from an agent task snapshot or from explicit values, and @Data
 * adds getters, equals, hashCode and toString.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.AgentTaskSnapshotValue;
import lombok.Data;

import java.io.Serializable;

@Data
public class FdmQueuedVoicemailValue implements Serializable {

    private final String customer;

    private final String customerName;

    private final Long campaignId;

    private final long queueTimeMillis;

    private final long audioDurationMillis;

    /**
     * Same mapping as the queued-call snapshot constructor, without call type, callback and
     * priority and with the audio duration added; value and its customer must be non-null.
     */
    public FdmQueuedVoicemailValue(AgentTaskSnapshotValue value, PhoneUtils.NumberFormat nf) {
        this.customer = value.getCustomer().getCustomerNumber(nf);
        this.customerName = value.getCustomer().getCustomerName();
        this.campaignId = value.getCampaignId();
        this.queueTimeMillis = value.getQueueTime();
        this.audioDurationMillis = value.getAudioDuration();
    }

    /**
     * Stores the arguments unchanged; campaignId is boxed and may be null.
     */
    public FdmQueuedVoicemailValue(String customer, String customerName, Long campaignId, long queueTimeMillis, long audioDurationMillis) {
        this.customer = customer;
        this.customerName = customerName;
        this.campaignId = campaignId;
        this.queueTimeMillis = queueTimeMillis;
        this.audioDurationMillis = audioDurationMillis;
    }
}
