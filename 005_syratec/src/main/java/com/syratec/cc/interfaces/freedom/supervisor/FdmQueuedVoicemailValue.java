/*
 * Serializable snapshot of a queued voicemail, like FdmQueuedCallValue but carrying audio duration
 * instead of call type, callback flag and priority.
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
public class FdmQueuedVoicemailValue implements Serializable {

    String customer;
    String customerName;
    Long campaignId;
    long queueTimeMillis;
    long audioDurationMillis;

    public FdmQueuedVoicemailValue(AgentTaskSnapshotValue value, PhoneUtils.NumberFormat nf){
        // The number format nf decides how getCustomerNumber renders the stored customer string.
        customer = value.getCustomer().getCustomerNumber(nf);
        customerName = value.getCustomer().getCustomerName();
        campaignId = value.getCampaignId();
        queueTimeMillis = value.getQueueTime();
        audioDurationMillis = value.getAudioDuration();
    }

}
