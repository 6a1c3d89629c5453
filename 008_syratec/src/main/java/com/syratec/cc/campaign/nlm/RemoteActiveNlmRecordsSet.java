/*
 * Tracks actively dialed records by id, pairing each DialedRecordInfo with an NlmRecord that is
 * attached only when loaded on request. Attaching calls incRefs; remove and clear call decRefs on
 * loaded records, balancing the count.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.nlm.interfaces.DialedRecordInfo;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class RemoteActiveNlmRecordsSet {
    /**
     * NlmRecord are loaded only if requested
     */
    private final HashMap<Long, Pair<DialedRecordInfo, NlmRecord>> activeMap = new HashMap<>();

    /**
     * A new entry starts with no record; put replaces any existing entry for the same id.
     */
    void add(DialedRecordInfo recordInfo) {
        activeMap.put(recordInfo.id, makePair(recordInfo, null));
    }

    boolean isLoaded(Long recordId) {
        Pair<DialedRecordInfo, NlmRecord> value = activeMap.get(recordId);
        return value != null && value.getB() != null;
    }

    /**
     * Precondition: add was called for this id first, otherwise value is null and getA throws
     * NullPointerException.
     */
    void addLoadedRecord(Long recordId, NlmRecord record) {
        Pair<DialedRecordInfo, NlmRecord> value = activeMap.get(recordId);
        value = makePair(value.getA(), record);
        activeMap.put(recordId, value);
        record.incRefs();
    }

    /**
     * Returns the ids of all entries, loaded or not, then empties the map.
     */
    Collection<Long> clear() {
        Collection<Long> lostRecords = new ArrayList<>(activeMap.keySet().size());
        for (Pair<DialedRecordInfo, NlmRecord> value : activeMap.values()) {
            if (value.getB() != null) {
                value.getB().decRefs();
            }
            lostRecords.add(value.getA().id);
        }
        activeMap.clear();
        return lostRecords;
    }

    boolean contains(Long crmFk) {
        return activeMap.containsKey(crmFk);
    }

    /**
     * The id must be present or getB throws NullPointerException; returns true only if a loaded
     * record was released.
     */
    boolean remove(Long crmFk) {
        Pair<DialedRecordInfo, NlmRecord> value = activeMap.remove(crmFk);
        if (value.getB() != null) {
            value.getB().decRefs();
            return true;
        }
        return false;
    }

    public int size() {
        return activeMap.size();
    }

    /**
     * Returns the map's live key view, which reflects later changes to the set.
     */
    public Set<Long> getKeySet() {
        return activeMap.keySet();
    }

    DialedRecordInfo getRemoteDialedRecordInfo(long recordId) {
        final Pair<DialedRecordInfo, NlmRecord> value = activeMap.get(recordId);
        // Returns null for an unknown id.
        return value == null ? null : value.getA();
    }

    private Pair<DialedRecordInfo, NlmRecord> makePair(DialedRecordInfo recordInfo, NlmRecord nlmRecord) {
        return new Pair<>(recordInfo, nlmRecord);
    }
}
