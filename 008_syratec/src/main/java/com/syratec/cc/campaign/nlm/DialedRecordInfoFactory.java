/*
 * Builds the DialedRecordInfo returned to callers, either from a record's virtual-list entry or
 * from the record's current state.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.nlm.interfaces.DialedRecordInfo;
import com.syratec.cc.campaign.nlm.queues.MultiListQueue;

/**
 * Factory to create dialed contact record info to be returned to caller.
 */
public final class DialedRecordInfoFactory
{
    private DialedRecordInfoFactory() {}

    public static DialedRecordInfo create(
            long recordId, NlmRecord.VirtualListInfo vli) {
        // Copies the list id, time added, cycle number, cyclic flag and source from the
        // virtual-list entry.
        return new DialedRecordInfo(
            recordId, vli.listId, vli.addedToListTime, vli.cycleNumber,
            vli.isCyclic, vli.source
        );
    }

    public static DialedRecordInfo create(NlmRecord nlmRecord) {
        MultiListQueue.MultiListQueueType queueType;
        // States ASAP and REDIAL map to the queue types of the same name; every other state maps
        // to NORMAL.
        switch(nlmRecord.getState()) {
            case ASAP:
                queueType = MultiListQueue.MultiListQueueType.ASAP;
                break;
            case REDIAL:
                queueType = MultiListQueue.MultiListQueueType.REDIAL;
                break;
            default:
                queueType = MultiListQueue.MultiListQueueType.NORMAL;
        }
        // The list time is the current time, the cycle number is 0 and the entry is marked not
        // cyclic.
        return new DialedRecordInfo(
            nlmRecord.getCrmFk(),
            nlmRecord.getActiveListId(), System.currentTimeMillis(),
            0L, false, queueType
        );
    }
}
