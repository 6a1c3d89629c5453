/*
 * Orders records by list position data through ListPositionDataComparator.compareTo, passing
 * downgradeEmptyData along; the no-argument constructor sets it to false.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.interfaces.ListPositionDataComparator;
import com.syratec.cc.campaign.nlm.NlmRecord;

import java.util.Comparator;

public class NlmRecordsByUploadComparator implements Comparator<NlmRecord> {

    private final boolean downgradeEmptyData;

    public NlmRecordsByUploadComparator(){
        this(false);
    }

    public NlmRecordsByUploadComparator(boolean downgradeEmptyData){
        this.downgradeEmptyData = downgradeEmptyData;
    }

    @Override
    public int compare(NlmRecord a, NlmRecord b) {
        return ListPositionDataComparator.compareTo(a, b, downgradeEmptyData);
    }
}
