package com.syratec.cc.campaign.statistics.interfaces;

import com.syratec.cc.campaign.interfaces.DialedRecord;

import java.util.Collection;

/**
 * Receives per-list campaign events. Implementations gather counts and publish them on sync or
 * periodically.
 */
public interface Statistic {

    /**
     * Counts a dial attempt together with the queue it came from. Any source other than redial or
     * ASAP is counted as a list-cycle dial.
     */
    public void onNewCall(Long sourceListId, DialedRecord.Source sourceQueue);

    /**
     * The method is called when the call is connected with an agent
     */
    public void onCallAssignedToAgent(Long sourceListId);

    /**
     * The method can be called on finally disposition, on abandoned disposition
     * or when no party contact
     */
    public void onDisposition(Collection<Long>listIds, DispositionType type);

    /**
     * @param immediately if true send statistic immediately
     */
    public void sync(boolean immediately);

    /**
     * Each value increments its own counter on every list passed to onDisposition.
     */
    public static enum DispositionType{

        SKIPPED_IN_PREVIEW,//only in preview
        FINAL,
        ABANDON,

        NO_PARTY_CONTACT

    }
}
