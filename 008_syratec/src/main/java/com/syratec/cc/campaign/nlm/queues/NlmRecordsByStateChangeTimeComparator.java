/*
 * Orders records by state change time, oldest first when asc is true and newest first otherwise;
 * equal times compare as 0.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.nlm.NlmRecord;

import java.util.Comparator;

public class NlmRecordsByStateChangeTimeComparator implements Comparator<NlmRecord>
{
    private final boolean asc;

    public NlmRecordsByStateChangeTimeComparator(boolean asc)
    {
        this.asc = asc;
    }

    public int compare(NlmRecord a, NlmRecord b)
    {
        int result = 0;

        if(a.getStateChangeTime() < b.getStateChangeTime()) {
            result = -1;
        } else if(a.getStateChangeTime() > b.getStateChangeTime()) {
            result = 1;
        }

        return asc ? result : -result;
    }
}
