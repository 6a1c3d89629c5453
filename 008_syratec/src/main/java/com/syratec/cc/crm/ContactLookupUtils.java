package com.syratec.cc.crm;

import com.syratec.inf.interfaces.CRMCursorImpl;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.SessionCrmId;

import java.util.Arrays;
import java.util.Collections;

public final class ContactLookupUtils {
    private ContactLookupUtils() {
    }
    public static CRMLookupResult lookupById(CCCrmManager crmMgr, Long crmRecordId) throws InfException {
        return lookupByIdOrNumber(crmMgr, crmRecordId, null);
    }
    public static CRMLookupResult lookupByIdOrNumber(CCCrmManager crmMgr, Long crmRecordId, String number) throws InfException {
        // An id of 0 is treated the same as no id, and the lookup falls back to the number.
        if (crmRecordId != null && crmRecordId != 0) {
            final CRMRecordValue crmV = crmMgr.readCrmRecord(crmRecordId);
            // The cursor is null here because an id lookup yields one record and cannot be paged.
            return new CRMLookupResult(Arrays.asList(crmV), null);
        } else if(number != null && number.length() != 0) {
            return lookupByNumber(crmMgr, number);
        }
        // With neither an id nor a number the result is empty and carries a fresh cursor.
        return new CRMLookupResult(Collections.emptyList(), new CRMCursorImpl());
    }

    /**
     * Find CRM record by the sessionCrmId and number.
     *
     * First of all check if session has CRM id associated with this session.
     * If it has then find and return this CRM record by this ID.
     *
     * If session does not have CRM id then checks if number is empty.
     * If it is then return empty list.
     * If it is not empty then search CRM records by number.
     *
     * @param crmMgr Crm manager for current partition
     * @param sessionCrmId sessionId
     * @param number number to search
     * @return lookup result with the found CRM records
     * @throws InfException in case of error
     */
    public static CRMLookupResult getBySessionIdOrNumber(CCCrmManager crmMgr, SessionCrmId sessionCrmId, String number) throws InfException {
        // sessionCrmId must not be null; only its stored id is checked.
        if (sessionCrmId.getCrmId() != null) {
            final CRMRecordValue crmV = crmMgr.getSessionCrmRecord(sessionCrmId);
            return new CRMLookupResult(Arrays.asList(crmV), null);
        } else {
           if(number != null && number.length() != 0) {
                return lookupByNumber(crmMgr, number);
            }
           return new CRMLookupResult(Collections.emptyList(), new CRMCursorImpl());
        }
    }
    public static CRMLookupResult lookupByNumber(CCCrmManager crmMgr, String number) throws InfException {
        // The result is capped at 20 records, and no cursor is passed.
        return crmMgr.lookupCustomers(number, null, 20);
    }

}
