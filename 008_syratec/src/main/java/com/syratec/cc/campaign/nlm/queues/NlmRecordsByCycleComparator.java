/*
 * Orders records by their cycle number on one list, lower cycles first, so records from earlier
 * cycles sort ahead. setListId lets the queue re-point it when lists are removed.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.nlm.NlmRecord;

import java.util.Comparator;

public class NlmRecordsByCycleComparator implements Comparator<NlmRecord> {
    private long listId;

    public NlmRecordsByCycleComparator(long listId){
        this.listId = listId;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    @Override
    public int compare(NlmRecord a, NlmRecord b) {
        // Stays 1 only when a's cycle number is greater than b's.
        int result = 1;
        if (a.getCycleNumber(listId) < b.getCycleNumber(listId))
            result = -1;
        else if (a.getCycleNumber(listId) == b.getCycleNumber(listId))
            result = 0;
        return result;
    }
}
