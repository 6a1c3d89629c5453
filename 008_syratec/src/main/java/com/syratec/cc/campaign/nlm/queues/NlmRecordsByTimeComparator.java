/*
 * Orders records by consideration time, ascending or descending. It can also place records with no
 * stored state before or after all others; the default ANY mode skips that check.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.nlm.NlmRecord;

import java.util.Comparator;

public class NlmRecordsByTimeComparator implements Comparator<NlmRecord> {

    private enum EmptyDataOrder {ANY, EMPTY_DATA_FIRST, EMPTY_DATA_LAST}

    private final boolean asc;
    private final EmptyDataOrder emptyDataOrder;

    private NlmRecordsByTimeComparator(boolean asc, EmptyDataOrder emptyDataOrder) {
        this.asc = asc;
        this.emptyDataOrder = emptyDataOrder;
    }

    public NlmRecordsByTimeComparator(boolean asc) {
        this(asc, EmptyDataOrder.ANY);
    }

    /**
     * Chooses where records with no stored state go: emptyDataFirst true puts them ahead of the
     * rest, false puts them behind.
     */
    public NlmRecordsByTimeComparator(boolean asc, boolean emptyDataFirst) {
        this(asc, emptyDataFirst ? EmptyDataOrder.EMPTY_DATA_FIRST : EmptyDataOrder.EMPTY_DATA_LAST);
    }

    @Override
    public int compare(NlmRecord a, NlmRecord b)
    {
        int result = 0;

        // Two records without stored state compare equal; when only one lacks it, that one goes
        // first or last whatever the direction, and consideration time is not compared.
        if(!emptyDataOrder.equals(EmptyDataOrder.ANY)){
            boolean isEmptyA = a.hasNoStoredState();
            boolean isEmptyB = b.hasNoStoredState();

            if(isEmptyA && isEmptyB){
                return result;
            }else if(isEmptyA){
                return emptyDataOrder.equals(EmptyDataOrder.EMPTY_DATA_FIRST) ? -1 : 1;
            }else if(isEmptyB){
                return emptyDataOrder.equals(EmptyDataOrder.EMPTY_DATA_FIRST) ? 1 : -1;
            }
        }

        long consTimeA = a.getConsiderationTime();
        long consTimeB = b.getConsiderationTime();
        // Long.compare avoids the overflow a subtraction could cause; descending order swaps the
        // arguments.
        return asc ? Long.compare(consTimeA, consTimeB) : Long.compare(consTimeB, consTimeA);
    }
}
