package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.CRMRecordValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What restricts dialing each number of a contact record in preview, with the record as the server
 * checked it (null when the agent's copy is current).
 */
public class CRMRecordDialingRestriction implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<NumberDialingRestriction> restrictions;
    private final CRMRecordValue crmRecord;

    public CRMRecordDialingRestriction(List<NumberDialingRestriction> restrictions, CRMRecordValue crmRecord) {
        // A null list becomes an empty one, so getRestrictions never returns null. A given list is
        // kept, not copied, so later changes to it show through.
        this.restrictions = restrictions == null ? new ArrayList<NumberDialingRestriction>() : restrictions;
        this.crmRecord = crmRecord;
    }

    public List<NumberDialingRestriction> getRestrictions() {
        return restrictions;
    }

    public CRMRecordValue getCrmRecord() {
        return crmRecord;
    }

    @Override
    public String toString() {
        return "{restrictions=" + restrictions + " crmRecord=" + crmRecord + '}';
    }
}
