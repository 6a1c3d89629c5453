/*
 * Tracks the set of active CRM ids, each in one of two states: FULLED when the full NlmRecord is
 * held, POOR when only the id is known. Each record placed in fullStateRecords takes one reference
 * through incRefs, and remove or clear releases it through decRefs. Ids enter through either add
 * overload, move from POOR to FULLED through update, and leave through remove or clear.
 */
package com.syratec.cc.campaign.nlm;

import java.util.HashMap;
import java.util.Set;

public class ActiveNlmRecordsSet
{
    public static enum Status
    {
        FULLED,
        POOR
    }

    /**
     * Holds only the FULLED ids, so its keys are always a subset of activeSet's keys.
     */
    private final HashMap<Long, NlmRecord> fullStateRecords = new HashMap<>();

    /**
     * The key set here is the whole membership; size and getKeySet read only this map.
     */
    private final HashMap<Long, Status> activeSet = new HashMap<>();

    /**
     * Returns false and takes no reference when the id is already present in either state, so a
     * POOR id is not upgraded here; update does that.
     */
    boolean add(NlmRecord nlmRec)
    {
        if(!activeSet.containsKey(nlmRec.getCrmFk()))
        {
            // if record does not contained in set then add it as fulled state
            activeSet.put(nlmRec.getCrmFk(), Status.FULLED);
            fullStateRecords.put(nlmRec.getCrmFk(), nlmRec);
            nlmRec.incRefs();
            return true;
        }
        return false;
    }

    boolean add(long crmId)
    {
        if(!activeSet.containsKey(crmId))
        {
            activeSet.put(crmId, Status.POOR);
            return true;
        }
        return false;
    }

    boolean update(NlmRecord nlmRec)
    {
        // change poor state to fulled state
        Status status = activeSet.get(nlmRec.getCrmFk());
        // Only a POOR id changes; an absent or already FULLED id returns false, so this set never
        // references the same record twice.
        if(status==Status.POOR)
        {
            activeSet.put(nlmRec.getCrmFk(), Status.FULLED);
            fullStateRecords.put(nlmRec.getCrmFk(), nlmRec);
            nlmRec.incRefs();
            return true;
        }

        return false;
    }

    void clear()
    {
        for(NlmRecord rec: fullStateRecords.values())
            rec.decRefs();

        fullStateRecords.clear();
        activeSet.clear();
    }

    boolean contains(Long crmId)
    {
        return activeSet.containsKey(crmId);
    }

    boolean remove(Long crmId)
    {
        Status status = activeSet.remove(crmId);
        if(status!=null)
        {
            NlmRecord record = fullStateRecords.remove(crmId);
            // A POOR id has no held record, so decRefs runs only when the removed id was FULLED.
            if(record!=null)
                record.decRefs();
            return true;
        }
        return false;
    }

    public int size()
    {
        return activeSet.size();
    }

    public Set<Long> getKeySet()
    {
        // The live key set of activeSet, so it reflects later add and remove calls.
        return activeSet.keySet();
    }
}
